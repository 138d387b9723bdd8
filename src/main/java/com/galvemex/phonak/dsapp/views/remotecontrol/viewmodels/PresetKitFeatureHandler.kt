/*
 * Keeps an AdjustmentViewModel in step with a preset kit feature and its active preset, through a
 * RecurringHandler the class receives as its function argument. When the active preset changes,
 * the screen is popped, and handlers are registered on the new active preset. These handlers
 * rebuild the per-feature level handlers, refresh the subtitle when a name changes, and derive the
 * add, adjust and update flags from the preset's state. All results are written into the view
 * model, the only state the handlers share.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import com.galvemex.remotecontrol.interfacemodel.RecurringHandler
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.AdjustmentState
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.FittedPreset
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetKitFeature
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetKitFeatureTrackableProperty
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.PresetTrackableProperty
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.presetfeatures.Level

class PresetKitFeatureHandler(private val viewModel: AdjustmentViewModel) :
    (RecurringHandler<AdjustmentViewModel, PresetKitFeature, PresetKitFeatureTrackableProperty>) -> Unit {
    override fun invoke(handler: RecurringHandler<AdjustmentViewModel, PresetKitFeature, PresetKitFeatureTrackableProperty>) {
        // Any change of the active preset leaves the adjustment screen
        handler.handle(PresetKitFeatureTrackableProperty.Active, false) {
            viewModel.popBackStack()
        }
        handler.handle(PresetKitFeatureTrackableProperty.Active) {
            // Without an active preset no preset handlers are registered.
            val active = target.active ?: return@handle
            recurring(active) {
                // A changed persisted feature raises HAS_RESETTABLE_CHANGES; the ambient balance and
                // tinnitus noiser raise their own property when they come or go.
                handle(
                    PresetTrackableProperty.HAS_RESETTABLE_CHANGES,
                    PresetTrackableProperty.CAN_MODIFY_AMBIENT_BALANCE,
                    PresetTrackableProperty.CAN_MODIFY_TINNITUS
                ) {
                    // The preset is stored on the view model before any level handler is attached.
                    viewModel.activePreset = target
                    recurringAny(target.volume, handler = VolumeLevelHandler(viewModel))
                    recurringAny(target.bass, handler = BassLevelHandler(viewModel))
                    recurringAny(target.middle, handler = MiddleLevelHandler(viewModel))
                    recurringAny(target.treble, handler = TrebleLevelHandler(viewModel))
                    recurringAny(target.focus, handler = NoiseReductionOrFocusHandler(viewModel))
                    recurringAny(target.noiseReduction) {
                        // Noise reduction has no handler of its own; a change only makes the view
                        // model recompute the combined noise reduction or focus item.
                        viewModel.propagateNoiseReductionOrFocusUp()
                    }
                    recurringAny(target.softLoudSounds) {
                        // A missing feature or level passes null to the view model.
                        viewModel.updateSoftLoudSoundDisplayItem(target?.level?.value as Level?)
                    }
                    recurringAny(target.ambientBalance) {
                        viewModel.updateAmbientBalanceDisplayItem(target?.level?.value as Level?)
                    }
                    recurringAny(target.tinnitusNoiser) {
                        viewModel.updateTinnitusNoiserDisplayItem(target?.level?.value as Level?)
                    }
                    recurringAny(target.modifierTemplates, handler = ModifierTemplatesHandler(viewModel))

                    // Only a FittedPreset has an automat; for any other preset SubtitleHandler
                    // receives null.
                    recurringAny(((target as? FittedPreset)?.automat), handler = SubtitleHandler(viewModel))
                }
                handle(
                    PresetTrackableProperty.ORIGINAL_NAME,
                    PresetTrackableProperty.DISPLAY_NAME
                ) {
                    viewModel.propagateSubtitleUp()
                }
                handle(PresetTrackableProperty.ADJUSTMENT_STATE) {
                    // Example: the state is not STARTED but an ambient balance exists, so adding
                    // stays disabled while adjusting is enabled.
                    viewModel.presetAddEnabled = target.adjustmentState == AdjustmentState.STARTED
                    viewModel.presetAdjustmentEnabled =
                        target.adjustmentState == AdjustmentState.STARTED ||
                                target.ambientBalance != null ||
                                target.tinnitusNoiser != null

                    // While adjustment runs, the preset's reference is updated; once it stops, the
                    // screen closes only if the view model had started an adjustment and the stop
                    // state is not STOPPED_UNDEFINED.
                    if (target.adjustmentState.isStarted) {
                        target.updateReference()
                    } else {
                        if (viewModel.adjustmentStarted && target.adjustmentState != AdjustmentState.STOPPED_UNDEFINED) {
                            viewModel.popBackStack()
                        }
                    }
                }
                handleNullable(PresetTrackableProperty.HAS_RESETTABLE_CHANGES) {
                    viewModel.updatePresetUpdateEnabled()
                }
                // A change of streaming source refreshes the ambient balance item; nothing happens
                // if there is no ambient balance or its level value is null.
                handle(PresetTrackableProperty.STREAMING_SOURCE_TYPE) {
                    target.ambientBalance?.level?.value?.let {
                        viewModel.updateAmbientBalanceDisplayItem(it)
                    }
                }
            }
        }
    }
}
