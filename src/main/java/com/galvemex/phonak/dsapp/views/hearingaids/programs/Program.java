/*
 * Holds one hearing-aid program for display and passes it between Android components as a
 * Parcelable. createFromPreset maps a remote-control Preset into this form, turning the preset
 * type into a Type and the Roger license type into a localized option text. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order, with Type sent by name and
 * booleans as 1 or 0. All fields are final, so an instance does not change after construction.
 */
package com.galvemex.phonak.dsapp.views.hearingaids.programs;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.views.remotecontrol.common.PresetExtensionKt;
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.Preset;
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.PresetType;

public class Program implements Parcelable {
    /**
     * Program kinds as shown in the list; each maps to a string resource for its label.
     */
    enum Type {
        FITTED,
        APP_PRESET,
        MY_CUSTOM_SETTING;

        /**
         * Maps FITTED to FITTED, FACTORY to APP_PRESET and CUSTOM to MY_CUSTOM_SETTING; any other
         * PresetType throws.
         */
        static Type fromPresetType(PresetType presetType) {
            switch (presetType) {
                case FITTED:
                    return FITTED;
                case FACTORY:
                    return APP_PRESET;
                case CUSTOM:
                    return MY_CUSTOM_SETTING;
                default:
                    throw new RuntimeException("Illegal preset type '" + presetType.name() + "'");
            }
        }

        int getDescriptionRes() {
            switch (this) {
                case FITTED: return R.string.ha_program_type_fitted;
                case APP_PRESET: return R.string.ha_program_type_app;
                case MY_CUSTOM_SETTING: return R.string.ha_program_type_custom;
                default:
                    // Unreachable for the three constants, since each has a case above.
                    throw new RuntimeException("Illegal program type '" + name() + "'");
            }
        }
    }

    /**
     * Used by Android to rebuild Program instances from a Parcel, for example when one is passed
     * in an Intent or Bundle.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Program createFromParcel(Parcel in) {
            return new Program(in);
        }

        @Override
        public Program[] newArray(int size) {
            return new Program[size];
        }
    };

    private final Integer id;
    private final String displayName;
    private final String originalName;
    private final Type type;
    private final boolean isDeletable;
    private final boolean hasRogerSection;
    private final String rogerStatusLeft;
    private final String rogerStatusRight;
    /**
     * Localized description of the Roger license type; null when the preset has no Roger license.
     */
    private final String rogerOption;

    public Program(Integer id, String displayName, String originalName, Type type, boolean isDeletable,
                   boolean hasRogerSection, String rogerStatusLeft, String rogerStatusRight, String rogerOption) {
        this.id = id;
        this.displayName = displayName;
        this.originalName = originalName;
        this.type = type;
        this.isDeletable = isDeletable;
        this.hasRogerSection = hasRogerSection;
        this.rogerStatusLeft = rogerStatusLeft;
        this.rogerStatusRight = rogerStatusRight;
        this.rogerOption = rogerOption;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later field.
     */
    public Program(Parcel in) {
        this.id = in.readInt();
        this.displayName = in.readString();
        this.originalName = in.readString();
        // Type is restored by its constant name, so renaming a Type constant breaks parcels
        // written with the old name.
        this.type = Program.Type.valueOf(in.readString());
        this.isDeletable = in.readInt() == 1;
        this.hasRogerSection = in.readInt() == 1;
        this.rogerStatusLeft = in.readString();
        this.rogerStatusRight = in.readString();
        this.rogerOption = in.readString();
    }

    public static Program createFromPreset(Preset preset, boolean isDeletable, Context context) {
        Type type = Type.fromPresetType(preset.getType());

        // A Roger section exists only when the preset carries a license type, while the left and
        // right statuses are copied either way.
        boolean hasRogerSection = preset.getRogerLicenseType() != null;
        String rogerOption = hasRogerSection ?
                PresetExtensionKt.description(preset.getRogerLicenseType(), context) : null;

        return new Program(preset.getId(), preset.getDisplayName(), preset.getOriginalName(), type, isDeletable,
                hasRogerSection, preset.getRogerLicenseStatusLeft(), preset.getRogerLicenseStatusRight(), rogerOption);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(this.id);
        dest.writeString(this.displayName);
        dest.writeString(this.originalName);
        dest.writeString(this.type.name());
        dest.writeInt(this.isDeletable ? 1 : 0);
        dest.writeInt(this.hasRogerSection ? 1 : 0);
        dest.writeString(this.rogerStatusLeft);
        dest.writeString(this.rogerStatusRight);
        dest.writeString(this.rogerOption);
    }

    public Integer getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOriginalName() {
        return originalName;
    }

    public Type getType() {
        return type;
    }

    public boolean isDeletable() {
        return isDeletable;
    }

    public boolean hasRogerSection() {
        return hasRogerSection;
    }

    public String getRogerStatusLeft() {
        return rogerStatusLeft;
    }

    public String getRogerStatusRight() {
        return rogerStatusRight;
    }

    public String getRogerOption() {
        return rogerOption;
    }
}
