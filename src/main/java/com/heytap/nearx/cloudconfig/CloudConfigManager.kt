/*
 * Acts as a ConfigProvider that prepares a CloudConfigCtrl by adding a ConfigOptions data source
 * and a ConfigStrategy call adapter factory, then passes the controller on to a DynamicAreaHost,
 * which also supplies the URL.
 */
package com.heytap.nearx.cloudconfig

import com.heytap.nearx.cloudconfig.a.ConfigProvider
import com.heytap.nearx.cloudconfig.f.ConfigOptions
import com.heytap.nearx.cloudconfig.f.ConfigStrategy

class CloudConfigManager : ConfigProvider {

    /**
     * One host instance serves both configure and getUrl, so the URL comes from the same host that
     * received the controller.
     */
    private val delegate = DynamicAreaHost()

    override fun configure(cloudConfig: CloudConfigCtrl) {
        cloudConfig.addDataSource(ConfigOptions.get())
        cloudConfig.insertCallAdapterFactory(0, ConfigStrategy.get())
        delegate.configure(cloudConfig)

    }

    override fun getUrl(): String {
        return delegate.getUrl()
    }


    companion object {
        private val brandBytes = byteArrayOf(111, 112, 112, 111)

        // System property keys for the device region, built from the brand bytes
        val sysRegionKey = "persist.sys.${String(brandBytes)}.region"
        val regionMarkKey = "ro.${String(brandBytes)}.regionmark"

    }

}
