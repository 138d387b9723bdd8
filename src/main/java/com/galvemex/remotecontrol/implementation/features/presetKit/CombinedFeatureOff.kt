/*
 * A no-argument function singleton that always returns false, for callers that expect a Boolean
 * supplier.
 */
package com.galvemex.remotecontrol.implementation.features.presetKit

import kotlin.jvm.internal.Lambda

internal object CombinedFeatureOff : Lambda<Boolean>(0), Function0<Boolean> {
    public override operator fun invoke(): Boolean {
        return false
    }
}
