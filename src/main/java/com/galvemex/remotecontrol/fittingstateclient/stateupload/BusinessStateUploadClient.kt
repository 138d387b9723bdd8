/*
 * Pairs a FittingStateClientConfiguration with a TokenProvider, exposing both as public read-only
 * properties; the class declares no other members.
 */
package com.galvemex.remotecontrol.fittingstateclient.stateupload

import com.galvemex.remotecontrol.fittingstateclient.clientlibrary.tokenprovider.TokenProvider
import com.galvemex.remotecontrol.fittingstateclient.fittingstateclient.FittingStateClientConfiguration

class BusinessStateUploadClient(val configuration: FittingStateClientConfiguration,
                                val tokenProvider: TokenProvider)
{


}
