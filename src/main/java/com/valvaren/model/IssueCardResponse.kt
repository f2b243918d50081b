package com.valvaren.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.telsanor.model.submodel.Card
import com.telsanor.model.submodel.SsoSettings

/**
 * The v02/issue-card answer: the card after this workflow step, and what comes next. Card, steps
 * and institute default to empty when the answer leaves them out.
 */
class IssueCardResponse(
    @Expose @SerializedName("status") val status: String? = null,
    @Expose @SerializedName("message") val message: String? = null,
    @Expose @SerializedName("error-code") val errorCode: String? = null,
    @Expose @SerializedName("error-message") val errorMessage: String? = null,
    @Expose @SerializedName("error-info") val errorInfo: List<ErrorInfo>? = null,
    @Expose @SerializedName("card") val card: Card = Card(),
    @Expose @SerializedName("workflow-steps") val workflowSteps: List<String> = emptyList(),
    @Expose @SerializedName("next-step-action") val nextStepAction: String? = null,
    @Expose @SerializedName("next-step-required") val nextStepRequired: Boolean? = null,
    @Expose @SerializedName("institute-id") val instituteId: String = "",
    @Expose @SerializedName("sso-settings") val ssoSettings: SsoSettings? = null
) {
    /** A field the server refused, with why. */
    class ErrorInfo(
        @Expose @SerializedName("field-key") val fieldKey: String? = null,
        @Expose @SerializedName("error-code") val errorCode: String? = null,
        @Expose @SerializedName("error-message") val errorMessage: String? = null
    )
}
