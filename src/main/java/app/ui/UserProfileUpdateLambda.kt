package app.ui

import com.utilities.UtilsNew

/**
 * Posts the user profile update, with this fragment as the callback.
 */
internal suspend fun IssueCardFragment.updateUserProfile(profileData: String) {
    // requireContext throws if the fragment is detached, so the post is skipped rather than sent
    // without a context.
    val context = requireContext()
    UtilsNew.userProfileUpdatePost(context, prefs, profileData, this)
}
