/*
 * Keeps up to two rendezvous ids, a left one and a right one, as separate strings in a private
 * preferences file named after the class. Each setter writes only its own side. hasRendedzvousId
 * is true when at least one side is present. getRendezvousIds returns the present ids with left
 * before right. Every method synchronizes on the class, so reading both keys never overlaps one of
 * these setters.
 */
package com.galvemex.distancesupport.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public final class RendezvousIdPreferences {

    private static final String PREFERENCE_KEY = RendezvousIdPreferences.class.getName();

    private static final String PREFERENCE_RENDEZVOUS_ID_LEFT = "PREFERENCE_RENDEZVOUS_ID_LEFT";
    private static final String PREFERENCE_RENDEZVOUS_ID_RIGHT = "PREFERENCE_RENDEZVOUS_ID_RIGHT";

    public static synchronized void setRendezvousIdLeft(final Context context, final String rendezvousIdLeft) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        sharedPreferences.edit()
                .putString(PREFERENCE_RENDEZVOUS_ID_LEFT, rendezvousIdLeft)
                .apply();
    }

    public static synchronized void setRendezvousIdRight(final Context context, final String rendezvousIdRight) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        sharedPreferences.edit()
                .putString(PREFERENCE_RENDEZVOUS_ID_RIGHT, rendezvousIdRight)
                .apply();
    }

    public static synchronized boolean hasRendedzvousId(final Context context) {

        String rendezvousIdLeft = getSharedPreferences(context).getString(PREFERENCE_RENDEZVOUS_ID_LEFT, null);
        String rendezvousIdRight = getSharedPreferences(context).getString(PREFERENCE_RENDEZVOUS_ID_RIGHT, null);

        // Example: left set and right never set gives true; both never set, or both set to null,
        // gives false.
        return (rendezvousIdLeft != null || rendezvousIdRight != null);
    }

    public static synchronized List<String> getRendezvousIds(final Context context) {

        // A new list is built on each call. It holds 0, 1 or 2 ids, so it is empty when neither
        // side is stored.
        List<String> rendezvousIds = new ArrayList<>();

        String rendezvousIdLeft = getSharedPreferences(context).getString(PREFERENCE_RENDEZVOUS_ID_LEFT, null);
        if (rendezvousIdLeft != null) {
            rendezvousIds.add(rendezvousIdLeft);
        }

        String rendezvousIdRight = getSharedPreferences(context).getString(PREFERENCE_RENDEZVOUS_ID_RIGHT, null);
        // If both sides hold the same id, it appears twice, since no duplicates are removed.
        if (rendezvousIdRight != null) {
            rendezvousIds.add(rendezvousIdRight);
        }

        return rendezvousIds;
    }

    private static SharedPreferences getSharedPreferences(final Context context) {
        return context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
    }


}
