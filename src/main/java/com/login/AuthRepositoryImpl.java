package com.login;

/** The auth client (SettingsManager) under the name the card and region screens use. */
public class AuthRepositoryImpl extends SettingsManager {
}
