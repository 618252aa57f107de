package com.jalsavo.app.data.model

// ===== Feature Permissions =====
data class FeaturePerm(
    val guest: Boolean = true,
    val free: Boolean = true,
    val vip: Boolean = true
)
