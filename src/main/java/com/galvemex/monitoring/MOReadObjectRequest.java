package com.galvemex.monitoring;

/** One object the monitoring core reads; the context is null for a whole object. */
public final class MOReadObjectRequest {

    final int objectId;
    final MOArrayContext context;

    public MOReadObjectRequest(int objectId, MOArrayContext context) {
        this.objectId = objectId;
        this.context = context;
    }

    public int getObjectId() {
        return objectId;
    }

    public MOArrayContext getContext() {
        return context;
    }

    @Override
    public String toString() {
        return "MOReadObjectRequest{" + "objectId=" + objectId + ",context=" + context + "}";
    }
}
