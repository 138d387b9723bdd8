/*
 * Describes a double-tap setting: a boolean for accepting streams and ending calls, the
 * MODoubleTapControlAction to run, and an error flag, all final and set once.
 */
package com.galvemex.monitoring;

/** What a double tap on the device does. */
public final class MODoubleTapControl {

    final boolean acceptStreamAndEndCallEnabled;
    /**
     * The constructor does not reject null here, and toString then prints "null" for the action.
     */
    final MODoubleTapControlAction action;
    final boolean hasError;

    public MODoubleTapControl(boolean acceptStreamAndEndCallEnabled, MODoubleTapControlAction action, boolean hasError) {
        this.acceptStreamAndEndCallEnabled = acceptStreamAndEndCallEnabled;
        this.action = action;
        this.hasError = hasError;
    }

    public boolean getAcceptStreamAndEndCallEnabled() {
        return acceptStreamAndEndCallEnabled;
    }

    public MODoubleTapControlAction getAction() {
        return action;
    }

    public boolean getHasError() {
        return hasError;
    }

    @Override
    public String toString() {
        return "MODoubleTapControl{" + "acceptStreamAndEndCallEnabled=" + acceptStreamAndEndCallEnabled + ",action=" + action + ",hasError=" + hasError + "}";
    }
}
