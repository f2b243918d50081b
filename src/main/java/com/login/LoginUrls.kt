package com.login

import com.utilities.Utils

/** Web pages of the service that the app opens; they live on the region's web domain. */
interface LoginUrls {
    /**
     * The companion is named, so Java code reaches these members as LoginUrls.DEFAULT.
     */
    companion object DEFAULT {
        /** Institution request form; the caller appends the query. */
        val addRequestUrl: String get() = Utils.getBaseInfoUrl() + "/add-request?"

        /** The app's page; it carries a query, so callers append "&..." parameters. */
        fun getBaseUrl(): String = Utils.getBaseInfoUrl() + "/app?source=android"

        /** The app's page without a query; callers add "?app=...". */
        fun url(): String = Utils.getBaseInfoUrl() + "/app"

        /** Institution request form for one institution type; the caller appends the type code. */
        fun instituteBaseUrl(): String = Utils.getBaseInfoUrl() + "/add-request?type="

        /**
         * The URL already carries source=android, so any further parameter must start with "&".
         */
        fun feedbackUrl(): String = Utils.getBaseInfoUrl() + "/feedback?source=android"

        fun helpBaseUrl(): String = Utils.getBaseInfoUrl() + "/help?source=android"
    }
}
