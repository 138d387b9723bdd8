/*
 * Holds the settings used to open a device connection, with defaults for everything except the
 * connection object. `includes` compares only the two security flags. `union` merges two option
 * sets: flags are ORed, timeouts take the larger value, and the mode keeps HighThroughput from
 * this set.
 */
package com.galvemex.mobilecore

data class OpenOptions @JvmOverloads constructor(
    var connectionMode: ConnectionMode? = ConnectionMode.Standard,
    val totalTimeout: Int = 28,
    val perConnectTimeout: Int = 11,
    val forceEncryption: Boolean = false,
    val connectionObject: ConnectionObject,
    val exclusiveConnection: Boolean = true,
    var exclusiveClient : Boolean = false,
    var autoReconnect: Boolean = true
){
    @Suppress("unused")
    fun includes(other: OpenOptions): Boolean {
        return (!other.forceEncryption || this.forceEncryption) &&
                (!other.exclusiveConnection || this.exclusiveConnection)
    }

    @Suppress("unused")
    fun union(other: OpenOptions): OpenOptions {
        return OpenOptions(
            if (this.connectionMode == ConnectionMode.HighThroughput) {
                this.connectionMode
            } else {
                other.connectionMode
            },
            maxOf(this.totalTimeout, other.totalTimeout),
            maxOf(this.perConnectTimeout, other.perConnectTimeout),
            this.forceEncryption || other.forceEncryption,
            other.connectionObject,
            this.exclusiveConnection || other.exclusiveConnection,
            this.exclusiveClient || other.exclusiveClient,
            this.autoReconnect || other.autoReconnect
        )
    }

    data class ConnectionObject(
        val clientId: Int,
        val serverLockTimeOut: Short,
        val atomicAccessTimeOut: Short,
        val confidentialityLevel: ConfidentialityLevel,
        val integrityLevel: IntegrityLevel
    )

    enum class ConnectionMode {
        Standard,
        HighThroughput
    }

    enum class ConfidentialityLevel {
        NotConfidential,
        DeviceIdentifiableInformation,
        PersonallyIdentifiableInformation,
        HealthData,
        CryptoSecretOrIp
    }

    enum class IntegrityLevel {
        NothingCritical,
        NonPersistentDenialOfService,
        PersistentDenialOfService,
        BreachOfMedicalSafety,
        SubversionOfSecurityMechanisms
    }
}
