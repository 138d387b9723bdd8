/*
 * Holds the access settings a client brings to a connection: an int client id, two short timeouts,
 * and the confidentiality and integrity levels. Every field is final and set once by the
 * constructor, and MCOpenOptions embeds an instance as its connection object.
 */
package com.galvemex.mobilecore;

/** Client identity and access levels of a connection. */
public final class MCConnectionObject {
    final int clientId;
    /**
     * As shorts, both timeouts range from -32768 to 32767, and nothing rejects negative values.
     */
    final short serverLockTimeOut;
    final short atomicAccessTimeOut;
    final MCConfidentialityLevel confidentialityLevel;
    final MCIntegrityLevel integrityLevel;

    /**
     * Arguments are stored without validation, so null levels are accepted.
     */
    public MCConnectionObject(int clientId, short serverLockTimeOut, short atomicAccessTimeOut, MCConfidentialityLevel confidentialityLevel, MCIntegrityLevel integrityLevel) {
        this.clientId = clientId;
        this.serverLockTimeOut = serverLockTimeOut;
        this.atomicAccessTimeOut = atomicAccessTimeOut;
        this.confidentialityLevel = confidentialityLevel;
        this.integrityLevel = integrityLevel;
    }

    public int getClientId() {
        return clientId;
    }

    public short getServerLockTimeOut() {
        return serverLockTimeOut;
    }

    public short getAtomicAccessTimeOut() {
        return atomicAccessTimeOut;
    }

    public MCConfidentialityLevel getConfidentialityLevel() {
        return confidentialityLevel;
    }

    public MCIntegrityLevel getIntegrityLevel() {
        return integrityLevel;
    }

    @Override
    public String toString() {
        // Enum levels print by constant name, and null ones print as "null".
        return "MCConnectionObject{" + "clientId=" + clientId + ",serverLockTimeOut=" + serverLockTimeOut + ",atomicAccessTimeOut=" + atomicAccessTimeOut + ",confidentialityLevel=" + confidentialityLevel + ",integrityLevel=" + integrityLevel + "}";
    }
}
