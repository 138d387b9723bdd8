package com.galvemex.remotecontrol;

import java.util.ArrayList;

/** Observer of object changes on a hearing device. */
public interface ObjectNotifierObserver {
    void onObjectChanged(Device device, ArrayList<ObjectMessage> objects);
}
