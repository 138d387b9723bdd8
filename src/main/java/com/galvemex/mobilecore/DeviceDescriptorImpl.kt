/*
 * Holds a device's descriptor values, built either directly or from an MCDiscoveredDevice whose
 * raw integer codes are mapped to enums. Equality compares every field, while the hash uses only
 * the label and serial number. binauralGroupId is the one mutable field, changed through
 * assignBinauralGroupId.
 */
package com.galvemex.mobilecore

/**
 * deviceLabel is non-null here, although the interface allows null.
 */
class DeviceDescriptorImpl(
	override val serialNumber: String,
	override val mainBrand: Int,
	override val privateLabel: DevicePrivateLabel,
	override val deviceLabel: String,
	override val deviceOptions: Int,
	override val productId: String,
	override val fittingSide: HDSide,
	override val contraSerialNumber: String?,
	override var binauralGroupId: Int?,
	override val samMajorVersion: Int,
	override val samMinorVersion: Int,
	override val fittingType: DeviceFittingType,
	override val distributor: DeviceDistributor,
	override val hearingSystemType: DeviceHearingSystemType
) : DeviceDescriptor {
	/**
	 * A fittingSide code of 0 maps to Left and every other value maps to Right. For example, 1 or
	 * -1 both give Right.
	 */
	constructor(device: MCDiscoveredDevice) : this(
		device.serialNumber,
		device.mainBrand,
		DevicePrivateLabel.from(device.privateLabel),
		device.deviceLabel,
		device.deviceOptions,
		device.productId,
		if (device.fittingSide == 0) HDSide.Left else HDSide.Right,
		device.contraSerialNumber,
		device.binauralGroupId,
		device.samMajorVersion,
		device.samMinorVersion,
		DeviceFittingType.from(device.fittingType),
		DeviceDistributor.from(device.distributor),
		DeviceHearingSystemType.from(device.hearingSystemType)
	)

	/**
	 * Because binauralGroupId is part of equals but not hashCode, calling this changes equality
	 * with other descriptors while the hash stays the same.
	 */
	fun assignBinauralGroupId(groupId: Int?) {
		binauralGroupId = groupId
	}

	/**
	 * Device has contra.
	 */
	override fun hasContra(): Boolean {
		// A group id of 0 counts as no group. For example, contraSerialNumber "" with group 0
		// gives false, and null with group 7 gives true.
		return !contraSerialNumber.isNullOrEmpty()
				|| binauralGroupId != null && binauralGroupId != 0
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		// Requires the exact same runtime class, so a subclass instance never equals a
		// DeviceDescriptorImpl.
		if (other == null || javaClass != other.javaClass) return false

		val that = other as DeviceDescriptorImpl

		return serialNumber == that.serialNumber
				&& mainBrand == that.mainBrand
				&& privateLabel == that.privateLabel
				&& deviceLabel == that.deviceLabel
				&& deviceOptions == that.deviceOptions
				&& productId == that.productId
				&& fittingSide == that.fittingSide
				&& contraSerialNumber == that.contraSerialNumber
				&& binauralGroupId == that.binauralGroupId
				&& samMajorVersion == that.samMajorVersion
				&& samMinorVersion == that.samMinorVersion
				&& fittingType == that.fittingType
				&& distributor == that.distributor
				&& hearingSystemType == that.hearingSystemType
	}

	override fun hashCode(): Int {
		// Uses a subset of the fields compared in equals, so equal objects hash alike. Descriptors
		// that differ only in, say, samMinorVersion share a hash but are not equal.
		return deviceLabel.hashCode() * 31 + serialNumber.hashCode()
	}
}
