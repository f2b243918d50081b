/*
 * Groups card activation entries, completion entries and an SSO card design parsed from JSON; each
 * part is null when its key is absent.
 */
package com.telsanor.model.submodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CardActionInfo {

    @SerializedName("card-activation-info")
    @Expose
    var cardActivationInfo: List<CardActivationInfo>? = null

    @SerializedName("card-completion-info")
    @Expose
    var cardCompletionInfo: List<CardCompletionInfo>? = null

    @SerializedName("sso-card-design")
    @Expose
    var ssoCardDesign: SSOCardDesign? = null
}
