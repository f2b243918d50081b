/*
 * Exposes SignInManager.fetchGoogleIdToken for the dashboard activity as a suspend call and
 * returns its result.
 */
package com.dorbedex.dorbedex

import com.login.SignInManager

internal class LoadLoginStateCoroutine(private val activity: DashboardNativeActivity) {
    suspend operator fun invoke() = SignInManager.fetchGoogleIdToken(activity)
}
