/*
 * Pushes a side-related volume into the view model's activePresetVolume. A Combined value is
 * logged and assigned at once. An Individual value is first shown as the Combined volume that
 * getChangedVolume derives from the current and new values, and a TimeTrapTask stored on the view
 * model later assigns the individual value.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels

import android.util.Log
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.Volume
import com.galvemex.remotecontrol.interfacemodel.common.SideRelated

/**
 * Handles volume updates, whether they come combined or individually for each side.
 */
 internal class PropagateVolumeUpHandler(private val viewModel: RemoteControlViewModel) :
    (SideRelated<Volume>) -> Unit {
    override fun invoke(setLevelResult: SideRelated<Volume>) {
        when (setLevelResult) {
            is SideRelated.Combined -> {
                PropagateVolumeUpLogger("virtual", "Combined")
                viewModel.loggerSetVolumePreparation(setLevelResult)
                viewModel.activePresetVolume = setLevelResult
            }
            is SideRelated.Individual -> {
                // Show a combined volume first; the time trap applies the individual volume afterwards
                val changedVolume =
                    RemoteControlViewModel.getChangedVolume(viewModel.activePresetVolume, setLevelResult)
                // When getChangedVolume returns null, the else branch assigns the individual value
                // directly without any time trap and logs it as a failover-direct update.
                if (changedVolume != null) {
                    viewModel.loggerSetVolumePreparation(setLevelResult)
                    PropagateVolumeUpLogger("virtual", "Combined", "Virtual-Combined")
                    viewModel.activePresetVolume = SideRelated.Combined(changedVolume)
                    viewModel.activePresetVolumeTimeTrapTask =
                        RemoteControlViewModel.Companion.TimeTrapTask(2000L).apply {
                            // The first lambda later replaces the shown combined value with
                            // setLevelResult; the second only logs that the time trap ran.
                            execute({ viewModel.activePresetVolume = setLevelResult },
                                { Log.i(RemoteControlViewModel.TAG, "PropagateVolumeUp: time trap updated volume") }
                            )
                        }
                } else {
                    PropagateVolumeUpLogger(
                        "failover-direct",
                        "Combined",
                        setLevelResult.javaClass.simpleName
                    )
                    viewModel.activePresetVolume = setLevelResult
                }
            }
        }
    }
}
