/*
 * Gathers every setting of one connect attempt: a connection mode, total and per-attempt timeouts
 * as ints, three boolean flags for encryption, bonding and exclusivity, the client's
 * MCConnectionObject and an id string. The constructor stores all eight values without checks, and
 * each getter returns its field unchanged; toString nests the connection object's own string form.
 */
package com.galvemex.mobilecore;

/** Options of one connect attempt, handed to MCBridge.connectDevice. */
public final class MCOpenOptions {
    final MCConnectionMode connectionMode;
    /**
     * The two timeouts are independent ints; nothing here keeps perConnectTimeout at or below
     * totalTimeout, and zero or negative values pass through.
     */
    final int totalTimeout;
    final int perConnectTimeout;
    final boolean forceEncryption;
    final boolean requireBonding;
    final boolean exclusiveConnection;
    /**
     * May be null; toString then prints "null" in its place.
     */
    final MCConnectionObject connectionObject;
    /**
     * Held as given; a null id also prints as "null".
     */
    final String connectionId;

    public MCOpenOptions(MCConnectionMode connectionMode, int totalTimeout, int perConnectTimeout, boolean forceEncryption, boolean requireBonding, boolean exclusiveConnection, MCConnectionObject connectionObject, String connectionId) {
        this.connectionMode = connectionMode;
        this.totalTimeout = totalTimeout;
        this.perConnectTimeout = perConnectTimeout;
        this.forceEncryption = forceEncryption;
        this.requireBonding = requireBonding;
        this.exclusiveConnection = exclusiveConnection;
        this.connectionObject = connectionObject;
        this.connectionId = connectionId;
    }

    public MCConnectionMode getConnectionMode() {
        return connectionMode;
    }

    public int getTotalTimeout() {
        return totalTimeout;
    }

    public int getPerConnectTimeout() {
        return perConnectTimeout;
    }

    public boolean getForceEncryption() {
        return forceEncryption;
    }

    public boolean getRequireBonding() {
        return requireBonding;
    }

    public boolean getExclusiveConnection() {
        return exclusiveConnection;
    }

    public MCConnectionObject getConnectionObject() {
        return connectionObject;
    }

    public String getConnectionId() {
        return connectionId;
    }

    @Override
    public String toString() {
        return "MCOpenOptions{" + "connectionMode=" + connectionMode + ",totalTimeout=" + totalTimeout + ",perConnectTimeout=" + perConnectTimeout + ",forceEncryption=" + forceEncryption + ",requireBonding=" + requireBonding + ",exclusiveConnection=" + exclusiveConnection + ",connectionObject=" + connectionObject + ",connectionId=" + connectionId + "}";
    }
}
