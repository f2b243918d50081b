/*
 * Names actions, each carrying a fixed string in actionName. The first seven use hyphens, REGISTER
 * and RESTORE have no separator, and the rest use underscores, so any lookup must match the exact
 * text.
 */
package com.utilities

enum class ActionEnum(val actionName: String) {
    ADD_ALTERNATE_EMAIL("add-alternate-email"),
    ADD_CREDENTIAL("add-credential"),
    UNLINK_CARD("unlink-card"),
    UPDATE_CREDENTIAL("update-credential"),
    UNLINK_CREDENTIAL("unlink-credential"),
    UNLINK_DEVICE("unlink-device"),
    UNLINK_ALTERNATE_EMAIL("unlink-alternate-email"),
    REGISTER("register"),
    RESTORE("restore"),
    OPEN_SETTINGS("open_settings"),
    OPEN_SECURITY_SETTINGS("open_security_settings"),
    OPEN_DASHBOARD("open_dashboard"),
    MULTI_REGION_LOGIN_CLICKED("multi_region_login_clicked"),
    GOOGLE_ONE_TAP_CLICKED("google_one_tap_clicked"),
    OPEN_ACCOUNT_REGIONS("open_account_regions"),
    SSO_REGION_CHANGE("sso_region_change"),
    THEME_CHANGE("theme_change"),
    DEEP_LINK("deep_link"),
    NONE("none")

}
