/*
 * Lists installed apps with a checkbox each and saves the checked package names under "allow_apps"
 * in the "app_filter" preferences. initViews builds one AppProxyInfo per installed package and
 * preselects each one from the saved set. It drops the entry labelled with this app's name and
 * puts the list into one LiveData, shared by the model as both mutableAppList and appList. The
 * adapter, the observers and the select-all checkbox then work through the model. onDestroy reads
 * the selection back from appList and writes it to preferences, so choices are saved only when the
 * screen is destroyed.
 */
package com.evrarex.proxy.ui

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.widget.CompoundButton
import androidx.annotation.RequiresApi
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.evrarex.proxy.R
import com.evrarex.proxy.model.AppProxyInfo
import app.core.DataBindingActivity
import app.binding.ProxyListBinding
import app.list.adapters.ProxyAppAdapter
import app.proxy.ui.AppListObserver
import app.proxy.ui.ProxySelectAllObserver
import app.proxy.viewmodel.ProxyModel
import java.util.ArrayList
import java.util.HashSet

class ProxyActivity : DataBindingActivity(R.layout.activity_proxy) {

    private lateinit var model: ProxyModel
    /**
     * Starts empty and is handed to the adapter as this same list instance. initViews never adds
     * to it itself.
     */
    private var proxyApps = ArrayList<AppProxyInfo>()
    lateinit var adapter: ProxyAppAdapter
    lateinit var binding: ProxyListBinding
        private set

    @RequiresApi(api = Build.VERSION_CODES.N)
    override fun initViews() {
        binding = dataBinding as ProxyListBinding
        model = ViewModelProvider(this)[ProxyModel::class.java]
        // MATCH_UNINSTALLED_PACKAGES also returns packages uninstalled with their data kept. Any
        // failure gives an empty list, so the screen shows no apps instead of crashing.
        val allApps: List<PackageInfo> = try {
            getPackageManager().getInstalledPackages(PackageManager.MATCH_UNINSTALLED_PACKAGES)
        } catch (e: Exception) {
            ArrayList()
        }
        val appProxyInfos = ArrayList<AppProxyInfo>()
        val preferences = getSharedPreferences("app_filter", Context.MODE_PRIVATE)
        val allowPackages: Set<String> = preferences.getStringSet("allow_apps", HashSet())!!

        allApps.forEach { packageInfo ->
            val appProxyInfo = AppProxyInfo()
            // Throws if a package reports no applicationInfo.
            appProxyInfo.packageInfo = packageInfo.applicationInfo!!
            appProxyInfo.appLabel = getPackageManager().getApplicationLabel(appProxyInfo.packageInfo).toString()
            // An empty saved set means every app starts checked. With saved {a}, only package a is
            // checked.
            appProxyInfo.isSelect = allowPackages.isEmpty() || allowPackages.contains(packageInfo.packageName)
            appProxyInfos.add(appProxyInfo)
        }

        val appsList = ArrayList(appProxyInfos)
        try {
            // Matching is by visible label against app_name, and only the first match is removed.
            val self = appsList.firstOrNull { app -> app.appLabel == getString(R.string.app_name) }
            if (self != null) {
                appsList.remove(self)
            }
        } catch (e: Exception) {
        }

        val mutableLiveData = MutableLiveData<ArrayList<AppProxyInfo>>()
        mutableLiveData.setValue(appsList)
        // Both fields point to one LiveData, so changes made through mutableAppList reach
        // observers of appList.
        model.mutableAppList = mutableLiveData
        model.appList = mutableLiveData

        // A lifecycle owner is needed for LiveData used in the layout's bindings to update the
        // views.
        binding.setLifecycleOwner(this)
        binding.setProxy(model)

        adapter = ProxyAppAdapter().apply {
            this.model = this@ProxyActivity.model
            this.appProxyInfos = proxyApps
            this.manager = this@ProxyActivity.packageManager
        }
        binding.proxyList.layoutManager = LinearLayoutManager(this)
        binding.proxyList.setAdapter(adapter)
        binding.toolbarLayout.titleText.text = getText(R.string.proxy_title)

        model.appList?.observe(this, AppListObserver(this, model))
        model.selectAllState.observe(this, ProxySelectAllObserver(model))

        binding.proxyCheckBox.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                model.selectAll.value = isChecked
            }
        })

        binding.toolbarLayout.backButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    override fun onDestroy() {
        val selectedPackageNames: MutableSet<String> = HashSet()
        // If appList or its value is null, nothing is added and an empty set is saved. Saving an
        // empty set, for example after unchecking every app, makes every app start checked on the
        // next visit because of the isEmpty rule in initViews.
        model.appList?.value?.forEach { appProxyInfo ->
            if (appProxyInfo.isSelect) {
                selectedPackageNames.add(appProxyInfo.packageInfo.packageName)
            }
        }
        // apply writes in the background and is queued before super.onDestroy.
        getSharedPreferences("app_filter", MODE_PRIVATE).edit()
            .putStringSet("allow_apps", selectedPackageNames)
            .apply()
        super.onDestroy()
    }
}
