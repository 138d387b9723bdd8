/*
 * Groups five access dependencies into one immutable value so they can be handed over as a single
 * argument.
 */
package com.galvemex.remotecontrol.requiredinterface

data class RequiredInterfaces(
    val appLoggerAccess: AppLoggerAccess,
    val infoAccess: InfoAccess,
    val mobileCoreAccess: MobileCoreAccess,
    val webApiClientAccess: WebApiClientAccess,
    val handlerAccess: HandlerAccess
)
