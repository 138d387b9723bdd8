/*
 * Describes a hearing device's identity, branding, firmware version and fitting data as read-only
 * properties. It redeclares equals and hashCode so that implementations define value equality, and
 * hasContra answers whether a contra device is indicated.
 */
package com.galvemex.mobilecore

interface DeviceDescriptor {
	val serialNumber: String

	val mainBrand: Int

	val privateLabel: DevicePrivateLabel

	val deviceLabel: String?

	val deviceOptions: Int

	val productId: String

	val fittingSide: HDSide

	val contraSerialNumber: String?

	val binauralGroupId: Int?

	val samMajorVersion: Int

	val samMinorVersion: Int

	val fittingType: DeviceFittingType

	val distributor: DeviceDistributor

	val hearingSystemType: DeviceHearingSystemType

	override fun equals(other: Any?): Boolean

	override fun hashCode(): Int

	fun hasContra(): Boolean
}
