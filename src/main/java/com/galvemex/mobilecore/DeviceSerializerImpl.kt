/*
 * Converts a Device to and from a JSON string wrapped in DeviceSerializer.SerializedDevice. The
 * top-level JSON object holds the paired handle and the Bluetooth name, and a nested "descriptor"
 * object holds the descriptor fields. get hands out one shared instance and binds the
 * MobileCoreImpl that deserialize passes into each rebuilt DeviceImpl. Enum-like fields are stored
 * as ints, written from their value properties and read back through the matching from functions.
 * serialize signals failure by throwing, while deserialize returns null.
 */
package com.galvemex.mobilecore

import org.json.JSONException
import org.json.JSONObject

internal class DeviceSerializerImpl : DeviceSerializer {

    private lateinit var mobileCoreImpl: MobileCoreImpl

    companion object {
        var instance: DeviceSerializerImpl? = null

        /**
         * Only the first call's mobileCoreImpl is kept; later calls return the same instance
         * whatever argument they pass.
         */
        fun get(mobileCoreImpl: MobileCoreImpl): DeviceSerializerImpl {
            if (instance == null) {
                instance = DeviceSerializerImpl().apply {
                    this.mobileCoreImpl = mobileCoreImpl
                }
            }
            return instance as DeviceSerializerImpl
        }
    }

    override fun deserialize(handle: DeviceSerializer.SerializedDevice): Device? {

        return try {
            val jsonObject = JSONObject(handle.data)

            // Indexing with [] throws JSONException when a key is absent, so a missing required
            // field makes deserialize return null.
            val pairedDeviceHandle = jsonObject["pairedDeviceHandle"] as String
            val bluetoothName = jsonObject["bluetoothName"] as String

            val jsonDeviceDescriptor = jsonObject["descriptor"] as JSONObject

            val serialNumber = jsonDeviceDescriptor["serialNumber"] as String
            val mainBrand = jsonDeviceDescriptor["mainBrand"] as Int
            val privateLabel = DevicePrivateLabel.from(jsonDeviceDescriptor["privateLabel"] as Int)
            val deviceLabel = jsonDeviceDescriptor["deviceLabel"] as String
            val deviceOptions = jsonDeviceDescriptor["deviceOptions"] as Int
            val productId = jsonDeviceDescriptor["productId"] as String

            val fittingSide = jsonDeviceDescriptor["fittingSide"] as Int
            // Only the value equal to Left's ordinal maps to Left; any other stored number maps to
            // Right.
            val hdSide = if(fittingSide == HDSide.Left.ordinal) HDSide.Left else HDSide.Right

            // opt returns null for an absent key. serialize leaves these keys out when the device
            // value is null, because JSONObject.put with a null value removes the key.
            val contraSerialNumber = jsonDeviceDescriptor.opt("contraSerialNumber") as String?
            val binauralGroupId = jsonDeviceDescriptor.opt("binauralGroupId") as Int?
            val samMajorVersion = jsonDeviceDescriptor["samMajorVersion"] as Int
            val samMinorVersion = jsonDeviceDescriptor["samMinorVersion"] as Int
            val fittingType = jsonDeviceDescriptor["fittingType"] as Int
            // optInt yields 0 when the key is absent, so stored data without these fields reaches
            // from as 0.
            val distributor = jsonDeviceDescriptor.optInt("distributor")
            val hearingSystemType = jsonDeviceDescriptor.optInt("hearingSystemType")

            DeviceImpl(mobileCoreImpl,pairedDeviceHandle,bluetoothName,DeviceDescriptorImpl(serialNumber,mainBrand,privateLabel,deviceLabel,deviceOptions,
                productId,hdSide,contraSerialNumber,binauralGroupId,samMajorVersion,samMinorVersion,DeviceFittingType.from(fittingType), DeviceDistributor.from(distributor),
                DeviceHearingSystemType.from(hearingSystemType)))

        }catch(e: JSONException) {
            // Malformed text and missing required keys both arrive here as JSONException.
            null
        }

    }

    override fun serialize(device: Device): DeviceSerializer.SerializedDevice {
        val string =  try {
            val jsonObject = JSONObject()
            jsonObject.put("pairedDeviceHandle",device.pairedDeviceHandle)
            jsonObject.put("bluetoothName",device.bluetoothName)

        val jsonDeviceDescriptor = JSONObject()

            jsonDeviceDescriptor.put("serialNumber",device.descriptor.serialNumber)
            jsonDeviceDescriptor.put("mainBrand",device.descriptor.mainBrand)
            jsonDeviceDescriptor.put("privateLabel",device.descriptor.privateLabel.value)
            jsonDeviceDescriptor.put("deviceLabel",device.descriptor.deviceLabel)
            jsonDeviceDescriptor.put("deviceOptions",device.descriptor.deviceOptions)
            jsonDeviceDescriptor.put("productId",device.descriptor.productId)

            jsonDeviceDescriptor.put("fittingSide",device.descriptor.fittingSide.ordinal)

            jsonDeviceDescriptor.put("contraSerialNumber",device.descriptor.contraSerialNumber)
            jsonDeviceDescriptor.put("binauralGroupId",device.descriptor.binauralGroupId)
            jsonDeviceDescriptor.put("samMajorVersion",device.descriptor.samMajorVersion)
            jsonDeviceDescriptor.put("samMinorVersion",device.descriptor.samMinorVersion)
            jsonDeviceDescriptor.put("fittingType",device.descriptor.fittingType.value)
            jsonDeviceDescriptor.put("distributor",device.descriptor.distributor.value)
            jsonDeviceDescriptor.put("hearingSystemType",device.descriptor.hearingSystemType.value)

            jsonObject.put("descriptor",jsonDeviceDescriptor)

            jsonObject.toString()

        }catch (e:JSONException) {
            // Unlike deserialize, this method raises a failure as an unchecked exception instead
            // of returning a value.
            throw RuntimeException("Could not serialize Device")
        }
        return DeviceSerializer.SerializedDevice(string)
    }

}
