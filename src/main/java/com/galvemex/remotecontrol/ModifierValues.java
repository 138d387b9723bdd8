package com.galvemex.remotecontrol;

/**
 * Consolidated modifier levels as a unified list of active/persisted modifier/values for preset export
 */
public final class ModifierValues {

    /** Master volume wrt. 0dB nominal working point. */
    final Double volume;

    /** Additional bass offset to program/instance nominal working point. */
    final Double bass;

    /** Additional middle offset to program/instance nominal working point. */
    final Double middle;

    /** Additional treble offset to program/instance nominal working point. */
    final Double treble;

    /** Noise reduction offset to program/instance nominal working point. */
    final Double noiseReduction;

    /** Front/omni balance, going from omni directional (0) to full front beamforming (1). */
    final Double focus;

    /** Soft/loud sounds invariance, giving more compression for 1. */
    final Double softLoudSounds;

    /** Phone call volume control. Master hearing device volume wrt. phone call nominal wp. */
    final Double vcVolume;

    /** Muting parameter, input attenuation for processed signal, between 0 and 1. */
    final Double mute;

    /** Ambient plugin balance value. */
    final Double ambientBalance;

    /** Value for the tinnitus noiser amplification */
    final Double tinnitusNoiser;

    /**
     * All eleven values are kept exactly as passed, with no range check. Any of them may be null,
     * meaning the modifier is not set, and equals, hashCode and toString all accept null.
     */
    public ModifierValues(Double volume, Double bass, Double middle, Double treble, Double noiseReduction, Double focus,
            Double softLoudSounds, Double vcVolume, Double mute, Double ambientBalance, Double tinnitusNoiser) {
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

    /**
     * Master volume wrt. 0dB nominal working point.
     */
    public Double getVolume() {
        return volume;
    }

    /**
     * Additional bass offset to program/instance nominal working point.
     */
    public Double getBass() {
        return bass;
    }

    /**
     * Additional middle offset to program/instance nominal working point.
     */
    public Double getMiddle() {
        return middle;
    }

    /**
     * Additional treble offset to program/instance nominal working point.
     */
    public Double getTreble() {
        return treble;
    }

    /**
     * Noise reduction offset to program/instance nominal working point.
     */
    public Double getNoiseReduction() {
        return noiseReduction;
    }

    /**
     * Front/omni balance, going from omni directional (0) to full front beamforming (1).
     */
    public Double getFocus() {
        return focus;
    }

    /**
     * Soft/loud sounds invariance, giving more compression for 1.
     */
    public Double getSoftLoudSounds() {
        return softLoudSounds;
    }

    /**
     * Phone call volume control. Master hearing device volume wrt. phone call nominal wp.
     */
    public Double getVcVolume() {
        return vcVolume;
    }

    /**
     * Muting parameter, input attenuation for processed signal, between 0 and 1.
     */
    public Double getMute() {
        return mute;
    }

    /**
     * Ambient plugin balance value.
     */
    public Double getAmbientBalance() {
        return ambientBalance;
    }

    /**
     * Value for the tinnitus noiser amplification
     */
    public Double getTinnitusNoiser() {
        return tinnitusNoiser;
    }

    /**
     * Fields are compared one by one, and null matches only null. Double.equals compares bit
     * patterns, so NaN equals NaN while 0.0 and -0.0 differ. A null argument fails the instanceof
     * test and returns false.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ModifierValues))
            return false;
        ModifierValues other = (ModifierValues) o;
        // Each field check must stay in step with the matching line in hashCode. A field added
        // here but left out there breaks hash-based collections.
        if (this.volume == null ? other.volume != null : !this.volume.equals(other.volume))
            return false;
        if (this.bass == null ? other.bass != null : !this.bass.equals(other.bass))
            return false;
        if (this.middle == null ? other.middle != null : !this.middle.equals(other.middle))
            return false;
        if (this.treble == null ? other.treble != null : !this.treble.equals(other.treble))
            return false;
        if (this.noiseReduction == null ? other.noiseReduction != null : !this.noiseReduction.equals(other.noiseReduction))
            return false;
        if (this.focus == null ? other.focus != null : !this.focus.equals(other.focus))
            return false;
        if (this.softLoudSounds == null ? other.softLoudSounds != null : !this.softLoudSounds.equals(other.softLoudSounds))
            return false;
        if (this.vcVolume == null ? other.vcVolume != null : !this.vcVolume.equals(other.vcVolume))
            return false;
        if (this.mute == null ? other.mute != null : !this.mute.equals(other.mute))
            return false;
        if (this.ambientBalance == null ? other.ambientBalance != null : !this.ambientBalance.equals(other.ambientBalance))
            return false;
        if (this.tinnitusNoiser == null ? other.tinnitusNoiser != null : !this.tinnitusNoiser.equals(other.tinnitusNoiser))
            return false;
        return true;
    }

    /**
     * Hashes the same eleven fields that equals compares, so equal objects always give equal
     * hashes. A null field adds 0. Int overflow just wraps, which is harmless for a hash.
     */
    @Override
    public int hashCode() {
        // The seed 17 is multiplied by 31 once per field. For example, after the first step a null
        // volume gives 17 * 31 + 0 = 527.
        int hashCode = 17;
        hashCode = hashCode * 31 + (this.volume == null ? 0 : this.volume.hashCode());
        hashCode = hashCode * 31 + (this.bass == null ? 0 : this.bass.hashCode());
        hashCode = hashCode * 31 + (this.middle == null ? 0 : this.middle.hashCode());
        hashCode = hashCode * 31 + (this.treble == null ? 0 : this.treble.hashCode());
        hashCode = hashCode * 31 + (this.noiseReduction == null ? 0 : this.noiseReduction.hashCode());
        hashCode = hashCode * 31 + (this.focus == null ? 0 : this.focus.hashCode());
        hashCode = hashCode * 31 + (this.softLoudSounds == null ? 0 : this.softLoudSounds.hashCode());
        hashCode = hashCode * 31 + (this.vcVolume == null ? 0 : this.vcVolume.hashCode());
        hashCode = hashCode * 31 + (this.mute == null ? 0 : this.mute.hashCode());
        hashCode = hashCode * 31 + (this.ambientBalance == null ? 0 : this.ambientBalance.hashCode());
        hashCode = hashCode * 31 + (this.tinnitusNoiser == null ? 0 : this.tinnitusNoiser.hashCode());
        return hashCode;
    }

    @Override
    public String toString() {
        // A null field prints as "null", so unset and set fields can be told apart in the text.
        return "ModifierValues{" +
                "volume=" + volume + "," +
                "bass=" + bass + "," +
                "middle=" + middle + "," +
                "treble=" + treble + "," +
                "noiseReduction=" + noiseReduction + "," +
                "focus=" + focus + "," +
                "softLoudSounds=" + softLoudSounds + "," +
                "vcVolume=" + vcVolume + "," +
                "mute=" + mute + "," +
                "ambientBalance=" + ambientBalance + "," +
                "tinnitusNoiser=" + tinnitusNoiser +
                "}";
    }
}
