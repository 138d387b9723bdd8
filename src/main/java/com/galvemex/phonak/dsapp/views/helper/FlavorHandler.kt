package com.galvemex.phonak.dsapp.views.helper

import java.util.Locale

/**
 * Determines whether the current app flavor name contains the given value.
 * @param flavorName full flavor name to be examined
 * @param value substring to be searched in flavorName
 */
@JvmOverloads
fun flavorNameContains(flavorName: String = "myphonakChinaProduction", value: String): Boolean {
    // Only flavorName is lowercased, so value must already be lowercase to match. Locale.ENGLISH
    // keeps case mapping the same on every device locale.
    return flavorName.toLowerCase(Locale.ENGLISH).contains(value)
}

@JvmOverloads
fun isChina(flavorName: String = "myphonakChinaProduction"): Boolean {
    // With the default name, this and isProduction return true and isEasyLine returns false.
    return flavorNameContains(flavorName, "china")
}

@JvmOverloads
fun isProduction(flavorName: String = "myphonakChinaProduction"): Boolean {
    return flavorNameContains(flavorName, "production")
}

@JvmOverloads
fun isEasyLine(flavorName: String = "myphonakChinaProduction"): Boolean {
    return flavorNameContains(flavorName, "easyline")
}
