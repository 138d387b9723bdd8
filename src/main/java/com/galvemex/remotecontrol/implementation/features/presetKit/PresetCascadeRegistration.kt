/*
 * A registration function run with a cascade. It subscribes to the preset's presetBus so that each
 * batch of bus changes goes to PresetChangeExpectedLambda, which keeps changePresetExpected up to
 * date.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

import com.galvemex.remotecontrol.interfacemodel.RegistrationCascade
import kotlin.jvm.internal.Lambda

internal class PresetCascadeRegistration(internal val presetImpl: PresetImpl) : Lambda<Unit>(1), Function1<RegistrationCascade<PresetImpl, PresetImpl>, Unit> {
    public override operator fun invoke(cascade: RegistrationCascade<PresetImpl, PresetImpl>) {
        // One handler is created per registration and shared by every later presetBus callback.
        val onPresetBusChange = PresetChangeExpectedLambda(this)
        cascade.recurringAny(presetImpl.presetBus) { onPresetBusChange(this, it) }
    }
}
