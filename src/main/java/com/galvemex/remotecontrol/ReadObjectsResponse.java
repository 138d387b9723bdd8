/*
 * Pairs a list of ObjectMessages with a CommunicationFailure. The list reference is kept as given
 * and returned unchanged, so a caller that modifies the list from getObjects also modifies this
 * response.
 */
package com.galvemex.remotecontrol;

import java.util.ArrayList;

/** Objects read from a hearing device; failure is null on success. */
public final class ReadObjectsResponse {
    final ArrayList<ObjectMessage> objects;
    final CommunicationFailure failure;

    public ReadObjectsResponse(ArrayList<ObjectMessage> objects, CommunicationFailure failure) {
        this.objects = objects;
        this.failure = failure;
    }

    public ArrayList<ObjectMessage> getObjects() {
        return objects;
    }

    public CommunicationFailure getFailure() {
        return failure;
    }

    @Override
    public String toString() {
        return "ReadObjectsResponse{" +
                "objects=" + objects +
                ",failure=" + failure +
        "}";
    }
}
