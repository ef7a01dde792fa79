package app.proxy.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.BaseRepository
import app.location.BaseViewModel2
import com.base.BaseViewModel
import com.evrarex.proxy.model.AppProxyInfo

/**
 * The per-app proxy list and its select-all box.
 */
class ProxyModel : BaseViewModel<BaseRepository>() {
    lateinit var appList: MutableLiveData<ArrayList<AppProxyInfo>>
    lateinit var mutableAppList: MutableLiveData<ArrayList<AppProxyInfo>>
    val selectAll = MutableLiveData<Boolean>()
    val selectAllState: LiveData<Boolean> = selectAll

    /** Set when a row toggle is about to move the select-all box, so the box doesn't change the rows. */
    var suppressSelectAll = false

    override fun createRepository(): BaseRepository = BaseViewModel2()
}
