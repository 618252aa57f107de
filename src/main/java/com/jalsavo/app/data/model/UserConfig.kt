/*
 * Bundles guest, VIP and permission settings, each defaulting to a new instance.
 */
package com.jalsavo.app.data.model

data class UserConfig(
    val guest: GuestConfig = GuestConfig(),
    val vip: VipConfig = VipConfig(),
    val permissions: FeaturePermissions = FeaturePermissions()
)
