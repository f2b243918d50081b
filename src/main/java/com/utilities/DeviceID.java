/*
 * Builds a device identifier from the platform's ANDROID_ID setting with a fixed suffix appended
 * after a colon.
 */
package com.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

public class DeviceID {

    @SuppressLint("HardwareIds")
    public String getDeviceId(Context c)
    {
        return Settings.Secure.getString(c.getContentResolver(),
                Settings.Secure.ANDROID_ID)+":io.id123.alumniid";
    }

}
