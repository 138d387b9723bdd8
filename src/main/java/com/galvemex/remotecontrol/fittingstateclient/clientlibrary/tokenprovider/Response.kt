/*
 * Gson maps the token endpoint's snake_case JSON fields onto these properties through field-level
 * SerializedName annotations. toString prints all three values, including the access token.
 */
package com.galvemex.remotecontrol.fittingstateclient.clientlibrary.tokenprovider

import com.google.gson.annotations.SerializedName

class Response 
    (   @field:SerializedName("access_token")
        val accessToken: String,
        @field:SerializedName("token_type")
        val tokenType: String,
        @field:SerializedName("expires_in")
        val expiresIn: String
        ) {

    override fun toString(): String {
        return "Response{" +
                "accessToken='" + accessToken + '\'' +
                ", tokenType='" + tokenType + '\'' +
                ", expiresIn='" + expiresIn + '\'' +
                '}'
    }
    
}
