/*
 * Declares a view model that adds nothing to BaseAppViewModel.
 */
package app.location

import com.core.BaseAppViewModel

class BaseViewModel2 : BaseAppViewModel()
