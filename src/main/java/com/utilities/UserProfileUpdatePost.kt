/*
 * Asks ProfileUpdateInteractor to run the "add-alternate-email" profile action. The request body
 * holds the given token and the source "sso". The user token, device token and default region are
 * read from encrypted prefs, and the LoginView is passed along with them. The function returns
 * true if every step runs without throwing, and false otherwise, after logging the error.
 */
package com.utilities

import android.content.Context
import app.prefs.EncryptedPrefs
import app.profile.ProfileUpdateInteractor
import res.StringIds
import com.login.LoginView
import com.cytalor.model.submodel.UserProfileBody
import timber.log.Timber
import jwt.JwtParser

fun userProfileUpdatePost(
        context: Context,
        sharedPreferenceData: EncryptedPrefs,
        token: String?,
        iViews: LoginView
): Boolean {
    return try {
        val alternateEmail = sharedPreferenceData.getStringList("ALTERNATE_EMAILS")
        alternateEmail.add(sharedPreferenceData.getString(context, "EMAIL_ID"))



        val emailFromToken = JwtParser.getClaim(token, "email")
        Timber.tag("UtilsNew").d("Email from token: $emailFromToken")
        Timber.tag("UtilsNew").d("Alternate Emails: $alternateEmail")


        val userToken = sharedPreferenceData.getString(context, "USER_TOKEN")
        val deviceToken = sharedPreferenceData.getString(context, "DEVICE_TOKEN")
        val defaultRegion = sharedPreferenceData.getString(context, "DEFAULT_REGION")

        // Only whether each token is present goes to the log, never the token values.
        Timber.tag("UtilsNew").d("User Token present: ${!userToken.isNullOrEmpty()}, Device Token present: ${!deviceToken.isNullOrEmpty()}, Region: $defaultRegion")

        // The body is built from the token passed in, not from the stored USER_TOKEN, which is
        // sent as a separate argument.
        val profileUpdateBody = UserProfileBody.UserProfileBodyBuilder()
                .setToken(token)
                .setSource("sso")
                .build()

        ProfileUpdateInteractor().updateProfile(
                context,
                "alumniid123",
                Utils.getVersionCodeName(context, false),
                context.getString(StringIds.medium),
                userToken,
                deviceToken,
                "add-alternate-email",
                profileUpdateBody,
                null,
                null,
                null,
                iViews,
                defaultRegion
        )
        // True only means updateProfile returned without an exception; it carries no result from
        // the interactor.
        true
    } catch (e: Exception) {
        Timber.tag("UtilsNew").e(e, "Error updating user profile")
        false
    }
}
