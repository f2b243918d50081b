package alternateemail

import android.content.Context

import app.profile.ProfileSuccessEvent

class ProfileFragment {

    class FullNameLoader(private val context: Context) {
        /**
         * Returns an empty string when there is no database helper or no stored value.
         */
        suspend operator fun invoke(): String {
            return com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo.getInstance(context)
                ?.getUserInfo("full_name") ?: ""
        }
    }

    class DashboardRefresher(private val fragment: ProfileFragment) {
        suspend operator fun invoke() {
            // Delegates straight to the fragment, so the refresh runs in the caller's coroutine.
            fragment.loadProfileDataStatic()
        }
    }

    class DashboardUpdater(
        private val fragment: ProfileFragment,
        private val profileSuccessEvent: ProfileSuccessEvent
    ) {
        suspend operator fun invoke() {
            // Passes the event on unchanged; saving happens in the fragment.
            fragment.saveProfilePrefsStatic(profileSuccessEvent)
        }
    }
}
