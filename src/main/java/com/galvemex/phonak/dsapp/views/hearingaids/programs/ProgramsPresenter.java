/*
 * Builds the hearing-aid program list for the Programs screen from the remote control's PresetKit
 * and adds Roger license status to each program. start takes the shared RemoteControl, initializes
 * it and subscribes to its property changes. Each change re-runs initializePresetKit, which, once
 * either side is ready for non-connected operations, reads the PresetKit and Roger features,
 * registers more handlers and rebuilds the presets. updatePresets turns the feature presets into
 * Preset DTOs, updateRogerStatus fills in license status, and notifyView wraps them as Programs
 * for the ProgramsView. stop removes the tracked handlers and tears down the remote control.
 */
package com.galvemex.phonak.dsapp.views.hearingaids.programs;

import android.content.Context;

import com.galvemex.phonak.dsapp.views.remotecontrol.RemoteControlInitializer;
import com.galvemex.phonak.dsapp.views.remotecontrol.common.PresetExtensionKt;
import com.galvemex.phonak.dsapp.views.remotecontrol.common.StreamingSourceTypeExtensionKt;
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.Preset;
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.RogerLicenseType;
import com.galvemex.remotecontrol.interfacemodel.RemoteControl;
import com.galvemex.remotecontrol.interfacemodel.RemoteControlModelState;
import com.galvemex.remotecontrol.interfacemodel.common.EventHandlerToken;
import com.galvemex.remotecontrol.interfacemodel.common.RecurringEvent;
import com.galvemex.remotecontrol.interfacemodel.common.SideRelated;
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.CustomPreset;
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetKitFeature;
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetKitFeatureTrackableProperty;
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetName;
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.StreamingSourceType;
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.PresetCustomizationFeature;
import com.galvemex.remotecontrol.interfacemodel.features.roger.RogerFeature;
import com.galvemex.remotecontrol.interfacemodel.features.roger.RogerLicense;
import com.galvemex.remotecontrol.interfacemodel.features.roger.RogerLicenseCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ProgramsPresenter {
    private Context context;
    private ProgramsView view;
    private PresetKitFeature presetKit;
    /**
     * App-side DTOs built by updatePresets; null until the first build and again after stop.
     */
    private List<Preset> presets;
    /**
     * Holds the Roger feature per side; either side may be null.
     */
    private SideRelated.Individual<RogerFeature> rogerFeature;
    private RemoteControl remoteControl;
    /**
     * Tokens are non-null only while a recurring handler is attached, so registerEvents cannot
     * attach the same handler twice.
     */
    private EventHandlerToken presetKitEventHandlerToken;
    private EventHandlerToken remoteControlEventHandlerToken;

    ProgramsPresenter(Context context, ProgramsView view) {
        this.context = context;
        this.view = view;
    }

    public void start() {
        remoteControl = RemoteControlInitializer.remoteControlInstance;
        // The remote control is initialized with two empty lists before any feature is read.
        remoteControl.initialize(Collections.emptyList(),Collections.emptyList() );

        // If the model is not ready yet, initializePresetKit returns at once, so the explicit
        // registerEvents below is what attaches the remote-control handler that retries later.
        initializePresetKit();
        registerEvents();
    }

    public void resume () {
        // Rebuilds and pushes the list on every resume; with no PresetKit the view gets an empty
        // list.
        updatePresets();
    }

    /**
     * Stop using the Program screen.
     * You must call this method to clean up internal resources.
     */
    void stop() {
        // References are cleared before unregistering; the event tokens are handled separately in
        // unregisterEvents.
        presetKit = null;
        presets = null;
        rogerFeature = null;

        unregisterEvents();

        remoteControl.tearDown();
    }

    // --------------------------------------------------------------------------------------------
    // PRESET KIT & ROGER LICENSE INFO
    // --------------------------------------------------------------------------------------------

    /**
     * Obtains the PresetKit and Roger features once the remote control model is ready for non-connected operations.
     * This method also registers the event handlers on the PresetKit object if it is available and updates the presets.
     */
    private void initializePresetKit() {
        if (remoteControl == null) return;
        // Returns without touching presetKit or rogerFeature, so any values read on an earlier
        // ready state stay in place.
        if (!isReadyForNonConnectedOperations(remoteControl.getModelState())) return;

        SideRelated.Combined<? extends PresetKitFeature> presetKitFeatureCombined = remoteControl.getPresetKit();
        presetKit = presetKitFeatureCombined == null ? null : presetKitFeatureCombined.getValue();
        // The raw cast assumes the Roger value is a per-side Individual, as
        // isReadyForNonConnectedOperations also assumes for the model state.
        rogerFeature = (SideRelated.Individual)remoteControl.getRoger();
        // Called on every remote-control property change; the tokens stop duplicate recurring
        // handlers, but the Roger one-time handlers are added again on each call.
        registerEvents();
        updatePresets();
    }

    /**
     * This method checks the state of the remote control interface model in order to find out
     * if an operation on the remote control model that does not require a connection to the hearing aids can be initiated.
     *
     * @param remoteControlModelState side related RemoteControlModelState to get the corresponding state for left and right
     * @return true if a non-connected operation on an object in the RemoteControl tree can be performed.
     */
    private boolean isReadyForNonConnectedOperations(SideRelated<RemoteControlModelState> remoteControlModelState) {
        SideRelated.Individual<RemoteControlModelState> state = (SideRelated.Individual<RemoteControlModelState>) remoteControlModelState;
        RemoteControlModelState lState = state.getLvalue();
        RemoteControlModelState rState = state.getRvalue();
        // Both sides must report a state, and at least one must be ReadyForNonConnectedOperations.
        // For example, left ready and right in another state gives true, while right null gives
        // false whatever left is.
        return (lState != null && rState != null &&
                (lState.equals(RemoteControlModelState.ReadyForNonConnectedOperations) || rState.equals(RemoteControlModelState.ReadyForNonConnectedOperations)));
    }


    /**
     * Registers event handlers to the RemoteControl, PresetKit and Roger objects.
     */
    private void registerEvents() {
        if (remoteControl != null && remoteControl.getPropertyChanged() != null && remoteControlEventHandlerToken == null) {
            remoteControlEventHandlerToken = ((RecurringEvent)remoteControl.getPropertyChanged()).addRecurringHandler(
                    (Function1<List, Unit>) changedProperties -> {
                        // Any remote-control property change, whatever the list holds, re-reads
                        // the features and rebuilds the presets.
                        initializePresetKit();
                        return Unit.INSTANCE;
                    }
            );
        }
        if (presetKit != null && presetKit.getPropertyChanged() != null && presetKitEventHandlerToken == null) {
            presetKitEventHandlerToken = ((RecurringEvent)presetKit.getPropertyChanged()).addRecurringHandler((Function1<List, Unit>) changedProperties -> {
                // Only a change to the Presets property rebuilds the list; other PresetKit changes
                // are ignored.
                if (changedProperties.contains(PresetKitFeatureTrackableProperty.Presets))
                    updatePresets();
                return Unit.INSTANCE;
            });
        }
        if (rogerFeature != null && rogerFeature.getLvalue() != null) {
            // One-time handler: it fires on the next Roger property change on this side and is not
            // tracked by a token.
            rogerFeature.getLvalue().getPropertyChanged().addOneTimeHandler(f -> {
                updateRogerInfo();
                return Unit.INSTANCE;
            });
        }
        if (rogerFeature != null && rogerFeature.getRvalue() != null) {
            rogerFeature.getRvalue().getPropertyChanged().addOneTimeHandler(f -> {
                updateRogerInfo();
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Removes event handlers from currently registered PresetKit and RemoteControl object (if registered)
     */
    private void unregisterEvents() {
        // Only the two token-tracked recurring handlers are removed here.
        if (presetKitEventHandlerToken != null) {
            presetKitEventHandlerToken.remove();
            presetKitEventHandlerToken = null;
        }
        if (remoteControlEventHandlerToken != null) {
            remoteControlEventHandlerToken.remove();
            remoteControlEventHandlerToken = null;
        }
    }

    // --------------------------------------------------------------------------------------------
    // PRESETS
    // --------------------------------------------------------------------------------------------

    /**
     * Reacts on PresetKit updates and creates the new presets so it can be updated on the view.
     */
    private void updatePresets() {
        List<Preset> presetsList = new ArrayList<>();
        if (presetKit != null && presetKit.getPresets() != null) {
            // Counts only presets that are kept, so it is the position in the filtered list. For
            // example, ids 3, -1, 5 give index 0 for id 3 and index 1 for id 5.
            int activeIndex = 0;
            for(com.galvemex.remotecontrol.interfacemodel.features.presetkit.Preset preset : presetKit.getPresets())
            {
                if (preset == null) continue;
                // Presets with id -1 or no original name are left out of the list.
                if (preset.getId() == -1) continue;
                if (preset.getOriginalName() == null) continue;
                StreamingSourceType streamingSourceType = preset.getStreamingSourceType();
                RogerLicenseType rogerLicenseType = streamingSourceType != null ? StreamingSourceTypeExtensionKt.toRogerLicenseType(streamingSourceType) : null;
                PresetName originalPresetName = preset.getOriginalName();
                // The display name falls back to the original name when none is set.
                PresetName displayPresetName = preset.getDisplayName() != null ? preset.getDisplayName() : originalPresetName;

                Preset localPreset = new Preset(preset.getId(), activeIndex,
                        PresetExtensionKt.toPresetType(preset),
                        PresetExtensionKt.description(displayPresetName, context),
                        PresetExtensionKt.description(originalPresetName, context),
                        null,
                        null,
                        rogerLicenseType, null);
                // License status is filled in before the preset is added, so the view receives it
                // in the same update.
                updateRogerStatus(localPreset);
                presetsList.add(localPreset);

                activeIndex++;
            }
        }
        // The list is replaced whole, never patched, so any status set earlier is rebuilt from the
        // features.
        presets = presetsList;
        notifyView();
    }

    /**
     * Updates the roger status based on the roger license of the given feature
     */
    private void setRogerLicenseStatus(Preset localPreset, boolean isLeft, RogerLicenseCategory rogerCategory) {
        if (this.rogerFeature == null) return;
        RogerFeature rogerFeature = isLeft ? this.rogerFeature.getLvalue() : this.rogerFeature.getRvalue();
        if (rogerFeature == null) return;
        // Only the first license whose category matches is used; if none matches, the preset's
        // status for that side is left as it was.
        for (RogerLicense rogerLicense : rogerFeature.getLicenses()) {
            if (rogerLicense.getCategory() != rogerCategory) continue;
            String status = PresetExtensionKt.description(rogerLicense.getStatus(), context);
            if (isLeft) {
                localPreset.setRogerLicenseStatusLeft(status);
            } else {
                localPreset.setRogerLicenseStatusRight(status);
            }
            break;
        }
    }

    /**
     * Updates the Roger license info on the programs screen
     */
    private void updateRogerInfo() {
        // A null list means no build has run yet; updatePresets already applies Roger status and
        // notifies the view, and the loop below then does both once more.
        if (presets == null) updatePresets();

        if (presets != null) {
            for (Preset preset : presets) {
                updateRogerStatus(preset);
            }
            notifyView();
        }
    }

    /**
     * Updates the Roger license status of the given preset for both sides
     */
    private void updateRogerStatus(Preset localPreset) {
        // Only the adult and school license types map to a license category; presets of any other
        // type keep no Roger status.
        if (localPreset.getRogerLicenseType() == RogerLicenseType.ROGER_ADULT_03) {
            setRogerLicenseStatus(localPreset, true, RogerLicenseCategory.Adult);
            setRogerLicenseStatus(localPreset, false, RogerLicenseCategory.Adult);
        } else if (localPreset.getRogerLicenseType() == RogerLicenseType.ROGER_SCHOOL_02) {
            setRogerLicenseStatus(localPreset, true, RogerLicenseCategory.School);
            setRogerLicenseStatus(localPreset, false, RogerLicenseCategory.School);
        }
    }

    /**
     * Notifies the view that updated presets are ready
     */
    private void notifyView() {
        List<Program> programs = new ArrayList<>();
        //noinspection ConstantConditions - presets is initialized already at this point
        for (Preset preset : presets) {
            // Deletability is looked up again for each preset, which scans the PresetKit list once
            // per program.
            Program program = Program.createFromPreset(preset, canDeletePreset(preset.getId()), context);
            programs.add(program);
        }

        view.didUpdatePrograms(programs);
    }

    /**
     * Checks whether a custom preset can be deleted
     * @param presetId Preset ID of the custom preset
     */
    boolean canDeletePreset(int presetId) {
        // Returns false when there is no PresetKit or preset list, when no preset has this id,
        // when the match is not a CustomPreset, or when it has no customization feature.
        if (presetKit == null) {
            return false;
        }
        List<com.galvemex.remotecontrol.interfacemodel.features.presetkit.Preset> presets = presetKit.getPresets();
        if (presets == null) {
            return false;
        }
        for(com.galvemex.remotecontrol.interfacemodel.features.presetkit.Preset preset : presets)
        {
            // Because entries with id -1 are skipped, asking about id -1 always gives false.
            if (preset == null || preset.getId() == -1) {
                continue;
            }
            if (preset.getId() == presetId) {
                if (preset instanceof CustomPreset) {
                    PresetCustomizationFeature feature = ((CustomPreset) preset).getPresetCustomization();
                    if (feature != null) {
                        // The first matching custom preset that has a customization feature
                        // decides the result.
                        return feature.getCanDelete();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Delete a custom preset
     * @param presetId Preset ID of the custom preset
     */
    void deletePreset(int presetId) {
        // Checked first, so a missing PresetKit or list is normally reported as
        // IllegalArgumentException.
        if (!canDeletePreset(presetId)) {
            throw new IllegalArgumentException("Preset cannot be deleted");
        }
        if (presetKit == null) {
            throw new IllegalStateException("PresetKit is null");
        }
        List<com.galvemex.remotecontrol.interfacemodel.features.presetkit.Preset> presets = presetKit.getPresets();
        if (presets == null) {
            throw new IllegalStateException("Preset list is null");
        }
        for(com.galvemex.remotecontrol.interfacemodel.features.presetkit.Preset preset : presets) {
            if (preset == null || preset.getId() == -1) continue;

            if (preset.getId() == presetId) {
                if (preset instanceof CustomPreset) {
                    PresetCustomizationFeature presetCustomization = ((CustomPreset) preset).getPresetCustomization();
                    if (presetCustomization != null) {
                        // The loop does not break, so every matching custom preset is deleted; the
                        // list here is not rebuilt, and the screen changes only when updatePresets
                        // runs again.
                        presetCustomization.delete();
                    }
                }
            }
        }
    }
}
