package com.galvemex.mobilecore

/**
 * value is the file name used on the device. FittingBlob has no ".bin" extension, unlike the other
 * names.
 */
enum class FileName(val value: String) {

    // Get/Set SharedFittingData
    SharedClientData("SharedClientData.bin"),

    // Get/Set Data Logging RawData
    FittingBlob("FittingBlob"),

    // Get/Set UserAdjustment
    UserAdjustmentBlob("UserAdjustmentBlob.bin"),

    // Unknown must be the last element of this enumeration
    Unknown("Unknown")
}
