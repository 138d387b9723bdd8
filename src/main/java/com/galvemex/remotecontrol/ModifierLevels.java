/*
 * Bundles eleven Level references, one per modifier, into an immutable value. Each field is final,
 * set once in the constructor and returned unchanged by a matching getter. toString prints all
 * eleven in field order.
 */
package com.galvemex.remotecontrol;

/** The levels of all modifiers of one preset on one side; a modifier the device lacks is null. */
public final class ModifierLevels {
    /**
     * No field is replaced by a default, so any getter can return null, and toString prints that
     * entry as null.
     */
    final Level volume;
    final Level bass;
    final Level middle;
    final Level treble;
    final Level noiseReduction;
    final Level focus;
    final Level softLoudSounds;
    final Level vcVolume;
    final Level mute;
    final Level ambientBalance;
    final Level tinnitusNoiser;

    /**
     * All eleven parameters have type Level, so the compiler cannot catch two swapped arguments.
     * The position of each argument, volume first through tinnitusNoiser last, is the only thing
     * tying it to its modifier.
     */
    public ModifierLevels(Level volume, Level bass, Level middle, Level treble, Level noiseReduction, Level focus, Level softLoudSounds, Level vcVolume, Level mute, Level ambientBalance, Level tinnitusNoiser) {
        this.volume = volume;
        this.bass = bass;
        this.middle = middle;
        this.treble = treble;
        this.noiseReduction = noiseReduction;
        this.focus = focus;
        this.softLoudSounds = softLoudSounds;
        this.vcVolume = vcVolume;
        this.mute = mute;
        this.ambientBalance = ambientBalance;
        this.tinnitusNoiser = tinnitusNoiser;
    }

    public Level getVolume() {
        return volume;
    }

    public Level getBass() {
        return bass;
    }

    public Level getMiddle() {
        return middle;
    }

    public Level getTreble() {
        return treble;
    }

    public Level getNoiseReduction() {
        return noiseReduction;
    }

    public Level getFocus() {
        return focus;
    }

    public Level getSoftLoudSounds() {
        return softLoudSounds;
    }

    public Level getVcVolume() {
        return vcVolume;
    }

    public Level getMute() {
        return mute;
    }

    public Level getAmbientBalance() {
        return ambientBalance;
    }

    public Level getTinnitusNoiser() {
        return tinnitusNoiser;
    }

    @Override
    public String toString() {
        // Each non-null entry is printed through Level.toString, so the output nests a Level{...}
        // block per modifier.
        return "ModifierLevels{" +
                "volume=" + volume +
                ",bass=" + bass +
                ",middle=" + middle +
                ",treble=" + treble +
                ",noiseReduction=" + noiseReduction +
                ",focus=" + focus +
                ",softLoudSounds=" + softLoudSounds +
                ",vcVolume=" + vcVolume +
                ",mute=" + mute +
                ",ambientBalance=" + ambientBalance +
                ",tinnitusNoiser=" + tinnitusNoiser +
        "}";
    }
}
