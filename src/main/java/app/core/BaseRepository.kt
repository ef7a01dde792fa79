package app.core

/**
 * Data side of a [com.base.BaseViewModel], made by its createRepository.
 */
open class BaseRepository
