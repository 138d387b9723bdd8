package com.galvemex.remotecontrol.requiredinterface;

import android.os.Handler;

/** Gives the remote control the handler its callbacks are posted to. */
public interface HandlerAccess {
    Handler getHandler();
}
