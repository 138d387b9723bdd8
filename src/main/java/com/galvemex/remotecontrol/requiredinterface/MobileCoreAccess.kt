/*
 * Supplies a MobileCore instance through a read-only property that each implementation defines.
 */
package com.galvemex.remotecontrol.requiredinterface

import com.galvemex.mobilecore.MobileCore

interface MobileCoreAccess {

    val instance: MobileCore
}
