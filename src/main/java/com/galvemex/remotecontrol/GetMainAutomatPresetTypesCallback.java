package com.galvemex.remotecontrol;

/** Receives the program types of the main automatic presets. */
public interface GetMainAutomatPresetTypesCallback {

}
