package com.caltevio.frpcwrapper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * One ID for this install: a random UUID made on first use and kept in default SharedPreferences.
 */
public class DeviceUtil {

    public static String GetDeviceId(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String deviceId = preferences.getString(CRConnection.PREFERENCES_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString(CRConnection.PREFERENCES_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }
}
