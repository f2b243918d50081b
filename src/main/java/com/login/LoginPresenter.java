package com.login;

/** The auth client (SettingsManager) under the name the profile and email screens use. */
public class LoginPresenter extends SettingsManager {
}
