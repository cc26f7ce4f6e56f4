package com.quadetra.boundrys.artemis.services.helper

import android.content.pm.PackageInfo

fun isAppUsingAdLibrary(packageInfo: PackageInfo): Boolean {
    // 1. Check for common ad-related permissions
    val adPermissions = listOf(
        "com.google.android.gms.permission.AD_ID"
    )

    // 2. Check for common ad library class names
    val adClassNames = listOf(
        "com.google.android.gms.ads.AdRequest",
        "com.google.android.gms.ads.MobileAds"
    )

    // 3. Check if any requested permissions match ad-related permissions
    packageInfo.requestedPermissions?.forEach { permission ->
        if (permission in adPermissions) {
            // Returns on the first match; a null permission list is skipped.
            return true
        }
    }

    // 4. Check if the app has components that might be related to ad services
    packageInfo.services?.forEach { serviceInfo ->
        if (adClassNames.any { adClass -> serviceInfo.name.contains(adClass) }) {
            return true
        }
    }

    return false
}
