package com.caltevio.frpcwrapper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps the Remote Config conditions and the notification-check flag in default SharedPreferences,
 * so that they outlast the CRConnection that wrote them.
 */
public class SharedPrefranceChecker {

    private static final String PREFERENCES_NOTI_CHECK = "PREFERENCES_NOTI_CHECK";
    private static final String PREFERENCES_SCREEN_OFF_SHARING = "PREFERENCES_SCREEN_OFF_SHARING";
    private static final String PREFERENCES_OTHER_APP_IN_SCREEN = "PREFERENCES_OTHER_APP_IN_SCREEN";
    private static final String PREFERENCES_BATTERY_LEVEL_25X = "PREFERENCES_BATTERY_LEVEL_25X";
    private static final String PREFERENCES_WIFI = "PREFERENCES_WIFI";
    private static final String PREFERENCES_MOBILE_DATA = "PREFERENCES_MOBILE_DATA";
    private static final String PREFERENCES_RUN_IN_BACKGROUND = "PREFERENCES_RUN_IN_BACKGROUND";
    private static final String PREFERENCES_APP_FOREGROUND = "PREFERENCES_APP_FOREGROUND";
    private static final String PREFERENCES_DAILY_BANDWIDTH_LIMIT = "PREFERENCES_DAILY_BANDWIDTH_LIMIT";

    SharedPreferences preferences;

    public SharedPrefranceChecker(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setNotiCheck(boolean checked) {
        preferences.edit().putBoolean(PREFERENCES_NOTI_CHECK, checked).apply();
    }

    public boolean loadNotiCheck() {
        return preferences.getBoolean(PREFERENCES_NOTI_CHECK, false);
    }

    public void setScreenOffSharing(boolean sharing) {
        preferences.edit().putBoolean(PREFERENCES_SCREEN_OFF_SHARING, sharing).apply();
    }

    public boolean loadScreenOffSharing() {
        return preferences.getBoolean(PREFERENCES_SCREEN_OFF_SHARING, false);
    }

    public void setOtherAppInScreen(boolean allowed) {
        preferences.edit().putBoolean(PREFERENCES_OTHER_APP_IN_SCREEN, allowed).apply();
    }

    /**
     * 1, 2 and 3 stand for the 25%, 50% and 75% thresholds; 0, the default, for none.
     */
    public void setBatteryLevel25X(int level) {
        preferences.edit().putInt(PREFERENCES_BATTERY_LEVEL_25X, level).apply();
    }

    public int loadBatteryLevel25X() {
        return preferences.getInt(PREFERENCES_BATTERY_LEVEL_25X, 0);
    }

    public void setWifi(boolean wifi) {
        preferences.edit().putBoolean(PREFERENCES_WIFI, wifi).apply();
    }

    public void setMobileData(boolean mobileData) {
        preferences.edit().putBoolean(PREFERENCES_MOBILE_DATA, mobileData).apply();
    }

    public boolean loadMobileData() {
        return preferences.getBoolean(PREFERENCES_MOBILE_DATA, false);
    }

    public void setRunInBackground(boolean runInBackground) {
        preferences.edit().putBoolean(PREFERENCES_RUN_IN_BACKGROUND, runInBackground).apply();
    }

    public boolean loadRunInBackground() {
        return preferences.getBoolean(PREFERENCES_RUN_IN_BACKGROUND, false);
    }

    public void setAppForeground(boolean foreground) {
        preferences.edit().putBoolean(PREFERENCES_APP_FOREGROUND, foreground).apply();
    }

    public void setDailyBandWidthLimit(long limit) {
        preferences.edit().putLong(PREFERENCES_DAILY_BANDWIDTH_LIMIT, limit).apply();
    }
}
