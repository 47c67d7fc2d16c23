/*
 * Body of the config request; Gson serializes the private fields directly, leaving out any still
 * null, since there are only setters.
 */
package com.rs.palmbattery.butler.bean

/** The update request's JSON body. */
class ZSDCGJUpdateRequest {
    private var appSource: String? = null
    private var channelName: String? = null
    private var configKey: String? = null

    fun setAppSource(appSource: String) {
        this.appSource = appSource
    }

    fun setChannelName(channelName: String) {
        this.channelName = channelName
    }

    fun setConfigKey(configKey: String) {
        this.configKey = configKey
    }
}
