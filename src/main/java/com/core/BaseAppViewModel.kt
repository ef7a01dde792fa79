package com.core

import app.core.BaseRepository

/**
 * Base of the app's repositories.
 */
open class BaseAppViewModel : BaseRepository()
