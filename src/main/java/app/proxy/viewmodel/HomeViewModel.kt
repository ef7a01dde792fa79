/*
 * Sets the home screen's tips visibility from the active config. On a background thread it resets
 * daily counters and flags in PreferenceStore whose stored timestamp falls at or before the start
 * of the current local day. Each of the six checks repeats the same arithmetic with its own
 * timestamp key and its own counter or flag key.
 */
package app.proxy.viewmodel

import android.view.View
import androidx.lifecycle.MutableLiveData
import app.location.AdStartViewModel
import app.config.ConfigManager
import app.core.BaseRepository
import app.core.PreferenceStore
import com.base.BaseViewModel
import java.util.TimeZone

class HomeViewModel : BaseViewModel<BaseRepository>() {
    var tipsVisibility: MutableLiveData<Int>

    override fun createRepository(): BaseRepository {
        return AdStartViewModel()
    }

    init {
        val active = ConfigManager.Holder.instance.getConfig()
        val jsonConf = active?.jsonConf
        // Tips show only when a config and its jsonConf both exist and isLaunchShowTips is true;
        // otherwise they are GONE.
        val isLaunchShowTips = if (active != null && jsonConf != null) jsonConf.isLaunchShowTips else false
        tipsVisibility = MutableLiveData(if (isLaunchShowTips) View.VISIBLE else View.GONE)
        //记录时间早于今天零点时重置对应的计数
        Thread {
            (repository as AdStartViewModel).run {
                val now1 = System.currentTimeMillis()
                // The remainder is the time since local midnight, taken from the raw offset with
                // no daylight saving; subtracting it gives that midnight as epoch millis. For
                // example, with an offset of 28,800,000 (UTC+8) and now = 100,000,000, the
                // remainder is 42,400,000 and midnight is 57,600,000.
                val timeMillis = TimeZone.getDefault().run { this.getRawOffset() + now1 } % (1000 * 3600 * 24)
                //获取两个时间的差
                val time1 = (now1 - timeMillis) - PreferenceStore.Holder.instance.getLong(" VpnUseTime")
                // A non-negative difference means the stored time is at or before that midnight.
                // For example, a stored 50,000,000 gives 7,600,000, so the counter is reset; a
                // time later today keeps it.
                if (time1 >= 0) {
                    PreferenceStore.Holder.instance.putLong(" VpnUseBytes", 0L)
                }
                val now2 = System.currentTimeMillis()
                val timeMillis2 = TimeZone.getDefault().run { this.getRawOffset() + now2 } % (1000 * 3600 * 24)
                //获取两个时间的差
                val time2 = (now2 - timeMillis2) - PreferenceStore.Holder.instance.getLong("AdOnclickTime")
                if (time2 >= 0) {
                    PreferenceStore.Holder.instance.putInt("AdOnclick", 0)
                }
                val now3 = System.currentTimeMillis()
                val timeMillis3 = TimeZone.getDefault().run { this.getRawOffset() + now3 } % (1000 * 3600 * 24)
                //获取两个时间的差
                val time3 = (now3 - timeMillis3) - PreferenceStore.Holder.instance.getLong("AdShowTime")
                if (time3 >= 0) {
                    PreferenceStore.Holder.instance.putInt("AD_SHOW", 0)
                }
                val now4 = System.currentTimeMillis()
                val timeMillis4 = TimeZone.getDefault().run { this.getRawOffset() + now4 } % (1000 * 3600 * 24)
                //获取两个时间的差
                val time4 = (now4 - timeMillis4) - PreferenceStore.Holder.instance.getLong("AdAllShowTime")
                if (time4 >= 0) {
                    PreferenceStore.Holder.instance.putInt("ad_all_show", 0)
                }
                val now5 = System.currentTimeMillis()
                val timeMillis5 = TimeZone.getDefault().run { this.getRawOffset() + now5 } % (1000 * 3600 * 24)
                //获取两个时间的差
                val time5 = (now5 - timeMillis5) - PreferenceStore.Holder.instance.getLong("AdAllOnclickTime")
                if (time5 >= 0) {
                    PreferenceStore.Holder.instance.putInt("ad_all_onclick", 0)
                }
                val now6 = System.currentTimeMillis()
                val timeMillis6 = TimeZone.getDefault().run { this.getRawOffset() + now6 } % (1000 * 3600 * 24)
                //获取两个时间的差
                val time6 = (now6 - timeMillis6) - PreferenceStore.Holder.instance.getLong("lastUpdate")
                // The update timestamp is checked the same way, but a time before today sets the
                // Update flag to true instead of clearing a count.
                if (time6 >= 0) {
                    PreferenceStore.Holder.instance.putBoolean("Update", true)
                }
            }
        }.start()
    }
}
