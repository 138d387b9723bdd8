package com.galvemex.phonak.dsapp.views.discovery;

/**
 * What {@link DiscoveryFragment} asks of its host activity.
 */
public interface DiscoveryContract {

    interface Activity {
        void setDiscoverFound(boolean discoverFound);

        void selectDevice(Device device);

        String getVersionDetails();
    }
}
