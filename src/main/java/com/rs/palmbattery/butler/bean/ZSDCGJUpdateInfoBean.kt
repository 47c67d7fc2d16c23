/*
 * Update offer parsed from the configValue JSON; mustUpdate defaults to false.
 */
package com.rs.palmbattery.butler.bean

class ZSDCGJUpdateInfoBean {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    var mustUpdate: Boolean = false
}
