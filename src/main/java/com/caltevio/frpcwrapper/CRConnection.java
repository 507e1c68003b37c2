/*
 * Runs a foreground proxy service behind a consent flow for a host Activity. Constructing it
 * stores the app ID and loads remote conditions. If the proxy was left enabled and consent is on
 * record, construction also restarts the service. Nearly all state lives in the default
 * SharedPreferences, which the class writes through small setters and also watches as a change
 * listener, passing each changed key to the ConnectionListener after a one-second delay. start()
 * waits for the remote-config fetch (fetchBool), then asks for notification permission, shows the
 * agreement dialog or starts the service; onRequestPermissionsResult resumes that path with the
 * values start() kept.
 */
package com.caltevio.frpcwrapper;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the Activity constructor registers this object as the preference listener. After that,
 * every write through its setters, including the writes the constructor itself makes, reaches the
 * host later as onDataUpdate.
 */
public class CRConnection implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String PREFERENCES_LAST_CLIENT_TO_WEB_TRAFFIC = "last_client_to_web_traffic";
    private static final String PREFERENCES_LAST_WEB_TO_CLIENT_TRAFFIC = "last_web_to_client_traffic";
    /**
     * Request code for the notification permission request. onRequestPermissionsResult acts only
     * on results that carry this value, 21.
     */
    public final Integer CrPostNotificationRequest = 21;
    /**
     * Key for whether the user accepted the agreement dialog, default false. start(),
     * userAgreed(), onRequestPermissionsResult and the first two constructors all branch on it.
     */
    public static final String PREFERENCES_AGREEMENT_STATUS = "proxy_preferences_agreement_status";
    public static final String PREFERENCES_DECLINE = "PREFERENCES_DECLINE";
    /**
     * Whether the proxy should be running. startCrService sets it true and stop() sets it false.
     * The first two constructors restart the service when it is true and consent is stored.
     */
    public static final String PREFERENCES_ENABLED = "PREFERENCES_ENABLED";
    public static final String PREFERENCES_FIRST_TIME = "PREFERENCES_FIRST_TIME";
    public static final String PREFERENCES_MOBILE_DATA_ENABLED = "MOBILE_DATA_ENABLED";
    public static final String PREFERENCES_ACTIVITY_IS_RUNNING = "PREFERENCES_ACTIVITY_IS_RUNNING";
    public static final String PREFERENCES_APP_ID = "PREFERENCES_APP_ID";
    public static final String PREFERENCES_DEVICE_ID = "PREFERENCES_DEVICE_ID";
    /**
     * Intent actions sent to ForegroundService. Start and stop both go through Intents, so the
     * service decides how to act on each one.
     */
    public static final String ACTION_START_FOREGROUND = "start_fg";
    public static final String ACTION_STOP_FOREGROUND = "stop_fg";
    public static final String PREFERENCES_NETWORK_UNMETERED = "PREFERENCES_NETWORK_UNMETERED";
    public static final String PREFERENCES_BATTERY_LEVEL = "proxy_preferences_battery_level";
    public static final String PREFERENCES_BATTERY_CHARGING = "proxy_preferences_battery_charging";
    public static final String PREFERENCES_EARN_DEVICE_ACTIVE = "proxy_preferences_earn_device_active";
    private static final String PREFERENCES_WIFI_CONNECT = "proxy_preferences_wifi_connect";
    public static final String PREFERENCES_SKIP_ALLOW_BACKGROUND = "PREFERENCES_SKIP_ALLOW_BACKGROUND";
    public static final String PREFERENCES_SERVICE_IS_CONNECTED_TO_SERVER = "PREFERENCES_SERVICE_IS_CONNECTED_TO_SERVER";
    /**
     * Read by getClientToWebServerTraffic and getWebserverToClientTraffic, each with a default of
     * 0 when nothing is stored.
     */
    public static final String PREFERENCES_TRAFFIC_PROXY_CLIENT_TO_WEBSERVER = "PREFERENCES_TRAFFIC_PROXY_CLIENT_TO_WEBSERVER2";
    public static final String PREFERENCES_TRAFFIC_WEBSERVER_TO_PROXY_CLIENT = "PREFERENCES_TRAFFIC_WEBSERVER_TO_PROXY_CLIENT2";
    public static final String PREFERENCES_TRAFFIC_TODAY = "proxy_preferences_traffic_today";
    public static final String PREFERENCES_TRAFFIC_PROXY_CLIENT_TO_WEBSERVER_WITHDRAWN = "proxy_preferences_proxy_client_to_webserver_withdrawn";
    public static final String PREFERENCES_TRAFFIC_PROXY_CLIENT_TO_WEBSERVER_OLD = "proxy_preferences_proxy_client_to_webserver";
    public static final String PREFERENCES_TRAFFIC_WEBSERVER_TO_PROXY_CLIENT_WITHDRAWN = "proxy_preferences_webserver_to_proxy_client_withdrawn";
    public static final String PREFERENCES_TRAFFIC_WEBSERVER_TO_PROXY_CLIENT_OLD = "proxy_preferences_webserver_to_proxy_client";
    public static final String PREFERENCES_SUM_TOTAL_CLIENT_TO_WEB_TRAFFIC = "sum_total_client_to_web_traffic";
    public static final String PREFERENCES_SUM_TOTAL_WEB_TO_CLIENT_TRAFFIC = "sum_total_web_to_client_traffic";
    public static final String PREFERENCES_APP_VERSION = "PREFERENCES_APP_VERSION";
    public static final String PREFERENCES_APP_ID_VALID = "PREFERENCES_APP_ID_VALID";
    private final String CHANNEL_ID  = "Channel_id";
    NotificationManager mNotificationManager;
    /**
     * Public, so a host can read it. Every call on it is guarded by listenerPass, not by a null
     * test on the field itself.
     */
    public ConnectionListener listener;
    /**
     * Static, so every instance sees the same values. correctWay follows the consent state after
     * each decision. ISDailogShowUp becomes true once either agreement button is pressed.
     */
    public static boolean correctWay, ISDailogShowUp;
    Activity activity;
    Context context;
    SharedPreferences preferences;
    FirebaseRemoteConfig mFirebaseRemoteConfig;
    SharedPrefranceChecker sharedPrefranceChecker;
    /**
     * In the Activity constructor this is true exactly when a non-null listener was passed. The
     * other constructors test the field before anything assigns it, so there it ends up false.
     */
    private boolean listenerPass;
    /**
     * False until the remote-config fetch completes, whatever the outcome. start() uses it to
     * choose between acting at once and deciding again after three seconds.
     */
    private boolean fetchBool = false;
    /**
     * Arguments of the last start() call. onRequestPermissionsResult replays them when it has to
     * show the agreement dialog after permission is granted.
     */
    int tempLogo;
    String tempTitle;
    Integer tempiconHeightInDp;
    /**
     * Holds only POST_NOTIFICATIONS. start() checks or requests it only on API 33 (TIRAMISU) and
     * above.
     */
    String[] permissionsList = new String[]{
            Manifest.permission.POST_NOTIFICATIONS
    };

    /**
     * The Activity serves as the context, as the owner of dialogs and permission requests, and as
     * the lifecycle owner of the remote-config callback.
     */
    public CRConnection(final Activity context, String AppID, ConnectionListener listener) {

        this.fetchBool = false;

        try{
            if(listener == null){
                listenerPass = false;
            }else{
                listenerPass = true;
            }
        }catch (Exception e){

        }

        this.context = context;
        this.activity = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPrefranceChecker = new SharedPrefranceChecker(context);
        this.listener = listener;
        // Registered before setAppID, so that write and the re-writes below also reach
        // onDataUpdate one second later.
        preferences.registerOnSharedPreferenceChangeListener(this);
        setAppID(AppID);
        // This must run before fetchRemoteConfig, which uses mFirebaseRemoteConfig. The fetch is
        // posted three seconds later on this thread's looper, so a start() called sooner finds
        // fetchBool still false.
        initRemoteConfig();

        if (Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchRemoteConfig(context);

            }
        }, 3000);

        // Each value is written back as it was read. Missing keys therefore get their defaults
        // stored: ENABLED false, MOBILE_DATA false, ACTIVITY_IS_RUNNING true.
        setProxyEnable(getProxyEnable());
        setMobileDataEnable(getMobileDataEnable());
        setActivityIsRunning(getActivityIsRunning());
        if (listenerPass) {
            listener.onLoading(true);

        }
        // A proxy left enabled from an earlier session is restarted only when consent is stored.
        // Without consent, correctWay becomes false and ENABLED stays true.
        if (getProxyEnable()) {
            if (getAgreementStatus()) {
                correctWay = true;
                // Passing listenerPass means onConnect(true) is sent only when a listener exists.
                startCrService(listenerPass);

            } else {
                correctWay = false;
            }
            if (listenerPass) {
                listener.onLoading(false);
            }
        } else {
            if (getAgreementStatus()) {
                correctWay = true;

            } else {
                correctWay = false;
            }
            if (listenerPass) {
                listener.onLoading(false);
            }
        }
    }

    /**
     * For callers without an Activity. No app ID is stored, remote config is not set up, no
     * preference listener is registered, and activity stays null.
     */
    public CRConnection (Context context){
        try{
            if(listener == null){
                listenerPass = false;
            }else{
                listenerPass = true;
            }
        }catch (Exception e){

        }

        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPrefranceChecker = new SharedPrefranceChecker(context);

        setProxyEnable(getProxyEnable());
        setMobileDataEnable(getMobileDataEnable());
        setActivityIsRunning(getActivityIsRunning());
        if (listenerPass) {
            listener.onLoading(true);

        }
        if (getProxyEnable()) {
            // Here the restart of an enabled proxy waits one second on this thread's looper
            // instead of running at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getAgreementStatus()) {
                        correctWay = true;
                        startCrService(listenerPass);
                    } else {
                        correctWay = false;
                    }
                    if (listenerPass) {
                        listener.onLoading(false);
                    }
                }
            }, 1000);
        } else {
            if (listenerPass) {
                listener.onLoading(false);
            }
        }
    }
    /**
     * Binds only the context, preferences and SharedPrefranceChecker. It restores no flags,
     * registers no listener and starts nothing.
     */
    protected CRConnection(Context context, boolean isAmazon) {
        try{
            if(listener == null){
                listenerPass = false;
            }else{
                listenerPass = true;
            }
        }catch (Exception e){

        }

        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPrefranceChecker = new SharedPrefranceChecker(context);

    }

    /**
     * Decisions run in this order. Without stored consent, it gets notification permission (API
     * 33+) and then shows the agreement dialog. With consent but ENABLED false, it starts through
     * userAgreed(). With consent and ENABLED already true, nothing happens.
     */
    public void start(final int icon, final String title, final Integer iconHeightInDp) {
        tempLogo = icon;
        tempTitle = title;
        tempiconHeightInDp = iconHeightInDp;

        // Once the fetch has completed, the decision runs at once using the conditions the fetch
        // stored.
        if (fetchBool) {
            if (!preferences.getBoolean(PREFERENCES_AGREEMENT_STATUS, false)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (!checkPermissions(activity,permissionsList)) {
                        ActivityCompat.requestPermissions(
                                activity,
                                permissionsList,
                                CrPostNotificationRequest);
                    } else {
                        agreementDialog(icon, title, iconHeightInDp);
                    }
                } else {
                    agreementDialog(icon, title, iconHeightInDp);
                }

            } else if (!preferences.getBoolean(PREFERENCES_ENABLED, false)) {
                // agreementDialog sets loadNotiCheck() true each time it is built. A user who has
                // already seen the dialog therefore goes straight to userAgreed() without a
                // permission check.
                if (!sharedPrefranceChecker.loadNotiCheck()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (!checkPermissions(activity, permissionsList)) {
                            ActivityCompat.requestPermissions(
                                    activity,
                                    permissionsList,
                                    CrPostNotificationRequest);
                        } else {
                            userAgreed();
                        }
                    } else {
                        userAgreed();
                    }
                }  else {

                    userAgreed();

                }
            }
        } else {
            // Decides once more after three seconds without checking fetchBool again, so it goes
            // ahead even if the fetch has still not finished.
            Toast.makeText(context, "Fetching data, updating", Toast.LENGTH_SHORT).show();
            // Delay by 3 seconds before deciding again
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!preferences.getBoolean(PREFERENCES_AGREEMENT_STATUS, false)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            if (!checkPermissions(activity,permissionsList)) {
                                ActivityCompat.requestPermissions(
                                        activity,
                                        permissionsList,
                                        CrPostNotificationRequest);
                            } else {
                                agreementDialog(icon, title, iconHeightInDp);
                            }
                        } else {
                            agreementDialog(icon, title, iconHeightInDp);
                        }
                    } else if (!preferences.getBoolean(PREFERENCES_ENABLED, false)) {
                        if (!sharedPrefranceChecker.loadNotiCheck()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                if (!checkPermissions(activity, permissionsList)) {
                                    ActivityCompat.requestPermissions(
                                            activity,
                                            permissionsList,
                                            CrPostNotificationRequest);
                                } else {
                                    userAgreed();
                                }
                            } else {
                                userAgreed();
                            }
                        } else {

                            userAgreed();
                        }
                    }
                }
            }, 3000); // 3000 milliseconds = 3 seconds
        }
    }

    /**
     * The host hands its onRequestPermissionsResult on to this. Once notification permission is
     * granted, start() goes on with the icon, title and height that it kept.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, which matches permissionsList holding a single
        // permission. A denial, an empty result or another request code does nothing, so the
        // start() flow stops there.
        if (requestCode == CrPostNotificationRequest && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (!getAgreementStatus()) {
                agreementDialog(tempLogo, tempTitle, tempiconHeightInDp);
            } else {
                userAgreed();
            }
        }
    }

    /**
     * ENABLED is stored before the Intent is sent, so stored state already says running when the
     * service starts.
     */
    private void startCrService( boolean notifyListener) {
        setProxyEnable(true);

        Intent intent = new Intent(context, ForegroundService.class);
        intent.setAction(ACTION_START_FOREGROUND);

        // From API 26 (O), startForegroundService is used. It requires the service to call
        // startForeground shortly after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }

        // The listener is dereferenced with no null check, so callers pass listenerPass to guard
        // this call.
        if (notifyListener) {
            listener.onConnect(true);

        }
    }

    /**
     * The stop request also goes through startService, carrying ACTION_STOP_FOREGROUND. Consent is
     * left stored, so a later start() goes straight to userAgreed() and restarts the service.
     */
    public void stop() {
        if (listenerPass) listener.onLoading(true);
        setProxyEnable(false);
        if(listenerPass) listener.onConnect(false);

        Intent intent = new Intent(context, ForegroundService.class);
        intent.setAction(ACTION_STOP_FOREGROUND);
        context.startService(intent);

        // The server-connection flag is cleared here directly rather than waiting for the service
        // to report it.
        set_PREFERENCES_SERVICE_IS_CONNECTED_TO_SERVER(false);
        setProxyEnable(false);
        if (listenerPass) listener.onLoading(false);
    }

    /**
     * Stops the service only when the remote RunInBackground condition is off. Otherwise the
     * service keeps running after the host calls finish(). ENABLED is not changed either way.
     */
    public void finish() {
        if (!sharedPrefranceChecker.loadRunInBackground()) {
            Intent intent = new Intent(context, ForegroundService.class);
            intent.setAction(ACTION_STOP_FOREGROUND);
            context.startService(intent);
        }
    }

    /**
     * Clears consent, the connection flag and the skip-background flag, then stops the service,
     * but leaves ENABLED as it was. A later Activity or Context constructor then sees ENABLED true
     * without consent and does not restart the service.
     */
    public void revokeAgreement() {
        if (listenerPass) listener.onLoading(true);

        correctWay = false;
        setAgreementStatus(false);
        set_PREFERENCES_SERVICE_IS_CONNECTED_TO_SERVER(false);
        setSkipBackgroundRun(false);
        if (listenerPass) listener.onConnect(false);

        Intent intent = new Intent(context, ForegroundService.class);
        intent.setAction(ACTION_STOP_FOREGROUND);
        context.startService(intent);
        if (listenerPass) listener.onLoading(false);
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. Accept runs revokeAgreement,
     * which already sends onConnect(false) when a listener exists, then sends it a second time.
     */
    public void revokeAgreementAlertDialog() {
        final Dialog dialogRevoke = new Dialog(context, R.style.WideDialogfade);
        dialogRevoke.setCancelable(false);
        dialogRevoke.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRevoke.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogRevoke.setContentView(R.layout.dialog_revoke_alert);

        LinearLayout revokeAccept = dialogRevoke.findViewById(R.id.license_popup2_accept);
        LinearLayout revokeDecline = dialogRevoke.findViewById(R.id.license_popup2_decline);

        revokeAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogRevoke.dismiss();
                revokeAgreement();
                if (listenerPass) listener.onConnect(false);
            }
        });

        revokeDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decline keeps consent: after the two writes, the stored agreement status is
                // true.
                dialogRevoke.dismiss();
                setAgreementStatus(false);
                setAgreementStatus(true);
            }
        });
        dialogRevoke.show();
    }

    /**
     * Shows a notice that cannot be cancelled and has a single dismiss button. It changes no
     * stored state.
     */
    protected void InvalidAppIdDialog() {
        final Dialog dialogAppId = new Dialog(context, R.style.WideDialogfade);
        dialogAppId.setCancelable(false);
        dialogAppId.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAppId.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogAppId.setContentView(R.layout.dialog_alert_app_id);

        LinearLayout AppIdAccept = dialogAppId.findViewById(R.id.license_popup2_accept);
        AppIdAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogAppId.dismiss();
            }
        });
        dialogAppId.show();
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     * getAppID() therefore sees the new value right away, and fetchRemoteConfig matches batches
     * against it.
     */
    protected void setAppID(String AppID) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_APP_ID, AppID);
        editor.apply();
    }

    protected void setSkipBackgroundRun(boolean bool) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREFERENCES_SKIP_ALLOW_BACKGROUND, bool);
        editor.apply();
    }

    public boolean getSkipBackgroundRun() {
        return preferences.getBoolean(PREFERENCES_SKIP_ALLOW_BACKGROUND, false);
    }

    public String getAppID() {
        // Returns "0" when no app ID has been stored, as after the Context constructors on a fresh
        // install.
        return preferences.getString(PREFERENCES_APP_ID, "0");
    }

    public String getDeviceID() {
        return DeviceUtil.GetDeviceId(context);
    }

    /**
     * Written only by the agreement dialog buttons, revokeAgreement and the revoke dialog, so the
     * host cannot set consent directly.
     */
    private void setAgreementStatus(boolean enabled) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREFERENCES_AGREEMENT_STATUS, enabled);
        editor.apply();
    }

    public boolean getAgreementStatus() {
        return preferences.getBoolean(PREFERENCES_AGREEMENT_STATUS, false);
    }

    protected void setAppIdValidity(boolean isValid) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREFERENCES_APP_ID_VALID, isValid);
        editor.apply();
    }

    public boolean getAppIdValidity() {
        return preferences.getBoolean(PREFERENCES_APP_ID_VALID, false);
    }

    public void setProxyEnable(boolean enabled) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREFERENCES_ENABLED, enabled);
        editor.apply();
    }

    public boolean getProxyEnable() {
        return preferences.getBoolean(PREFERENCES_ENABLED, false);
    }

    public void setActivityIsRunning(boolean isRunning) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREFERENCES_ACTIVITY_IS_RUNNING, isRunning);
        editor.apply();
    }

    public boolean getActivityIsRunning() {
        // Defaults to true, unlike the other boolean flags, so the Activity constructor's
        // write-back stores true on a fresh install.
        return preferences.getBoolean(PREFERENCES_ACTIVITY_IS_RUNNING, true);
    }

    public void setMobileDataEnable(boolean enabled) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREFERENCES_MOBILE_DATA_ENABLED, enabled);
        editor.apply();
    }

    public boolean getMobileDataEnable() {
        return preferences.getBoolean(PREFERENCES_MOBILE_DATA_ENABLED, false);
    }

    protected void set_PREFERENCES_NETWORK_UNMETERED(boolean unmetered) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREFERENCES_NETWORK_UNMETERED, unmetered);
        editor.apply();
    }

    public boolean getNetworkUnmetered() {
        return preferences.getBoolean(PREFERENCES_NETWORK_UNMETERED, false);
    }

    protected void set_PREFERENCES_SERVICE_IS_CONNECTED_TO_SERVER(boolean connected) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREFERENCES_SERVICE_IS_CONNECTED_TO_SERVER, connected);
        editor.apply();
    }

    public boolean getServerConnectionStatus() {
        return preferences.getBoolean(PREFERENCES_SERVICE_IS_CONNECTED_TO_SERVER, false);
    }

    protected void set_PREFERENCES_TRAFFIC_PROXY_CLIENT_TO_WEBSERVER(long sum) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(PREFERENCES_TRAFFIC_PROXY_CLIENT_TO_WEBSERVER, sum);
        editor.apply();
    }

    public long getClientToWebServerTraffic() {
        return preferences.getLong(PREFERENCES_TRAFFIC_PROXY_CLIENT_TO_WEBSERVER, 0);
    }

    protected void set_PREFERENCES_TRAFFIC_WEBSERVER_TO_PROXY_CLIENT(long sum) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(PREFERENCES_TRAFFIC_WEBSERVER_TO_PROXY_CLIENT, sum);
        editor.apply();
    }

    public long getWebserverToClientTraffic() {
        return preferences.getLong(PREFERENCES_TRAFFIC_WEBSERVER_TO_PROXY_CLIENT, 0);
    }

    protected void set_PREFERENCES_TRAFFIC_TODAY(long hours) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(PREFERENCES_TRAFFIC_TODAY, hours);
        editor.apply();
    }

    public long getTodayTraffic() {
        return preferences.getLong(PREFERENCES_TRAFFIC_TODAY, 0);
    }

    /**
     * Called for any key changed in the default preferences, not only this class's own writes.
     * Each key is relayed to onDataUpdate after one second, and the listener reads the new value
     * through the matching getter.
     */
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences preferences, final String key) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listenerPass) listener.onDataUpdate(key);
            }
        }, 1000);
    }

    /**
     * Matches running services by fully qualified class name against the list that ActivityManager
     * returns.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass, Context ctx) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * onLoading(true) and onLoading(false) bracket the work in the first two constructors, stop(),
     * revokeAgreement() and userAgreed(). onConnect reports whether the service was started or
     * stopped. onDataUpdate passes on each changed preference key.
     */
    public interface ConnectionListener {
        void onConnect(Boolean connected);

        void onDataUpdate(String key);

        void onLoading(Boolean isLoading);
    }

    /**
     * With a minimum fetch interval of 60 seconds, a fetch within a minute of the last one is
     * served from cache. Both settings calls are asynchronous and not awaited, and the defaults
     * from remote_config_defaults apply until a fetch activates.
     */
    public void initRemoteConfig() {
        // Initialize Firebase Remote Config
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // Set default values
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    /**
     * Cr2Conditions is read as a JSON array of objects, each with a batch string that is itself
     * JSON: one app ID mapped to a conditions object. For example,
     * [{"batch":"{\"123\":{\"Wifi\":true,\"DailyLimit\":500}}"}] with app ID 123 stores Wifi true
     * and a daily limit of 500.
     */
    public void fetchRemoteConfig(final Activity activity) {
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            try {
                                JSONArray json = new JSONArray(mFirebaseRemoteConfig.getString("Cr2Conditions"));

                                for (int i = 0; i < json.length(); i++) {
                                    JSONObject rootObject = new JSONObject(json.getJSONObject(i).getString("batch"));
                                    // Only the first key returned by keys() is compared, so any
                                    // further app IDs in the same batch are never matched.
                                    String appId = rootObject.keys().next();
                                    if (appId.equals(getAppID())) {
                                        JSONObject conditions = (JSONObject) rootObject.get(getAppID());

                                        Iterator<String> iterator = conditions.keys();
                                        // Keys other than the eight listed are ignored.
                                        // Boolean.parseBoolean yields false for any value other
                                        // than "true", ignoring case.
                                        while (iterator.hasNext()) {
                                            String conditionKey = iterator.next();
                                            String conditionValue = conditions.get(conditionKey).toString();

                                            if (conditionKey.equals("ScreenOffSharing")) {
                                                sharedPrefranceChecker.setScreenOffSharing(Boolean.parseBoolean(conditionValue));
                                            }
                                            if (conditionKey.equals("OtherAppInScreen")) {
                                                sharedPrefranceChecker.setOtherAppInScreen(Boolean.parseBoolean(conditionValue));
                                            }
                                            if (conditionKey.equals("BatteryLevel25X")) {
                                                // Stored as an int. agreementDialog maps 1, 2 and 3
                                                // to battery thresholds of 25%, 50% and 75%.
                                                sharedPrefranceChecker.setBatteryLevel25X(Integer.parseInt(conditionValue));
                                            }
                                            if (conditionKey.equals("Wifi")) {
                                                sharedPrefranceChecker.setWifi(Boolean.parseBoolean(conditionValue));
                                            }
                                            if (conditionKey.equals("MobileData")) {
                                                sharedPrefranceChecker.setMobileData(Boolean.parseBoolean(conditionValue));
                                            }
                                            if (conditionKey.equals("RunInBackground")) {
                                                sharedPrefranceChecker.setRunInBackground(Boolean.parseBoolean(conditionValue));
                                            }
                                            if (conditionKey.equals("AppForeground")) {
                                                sharedPrefranceChecker.setAppForeground(Boolean.parseBoolean(conditionValue));
                                            }
                                            if (conditionKey.equals("DailyLimit")) {
                                                // Parsed as a long, so a value such as 500 stores
                                                // 500 as the daily limit.
                                                sharedPrefranceChecker.setDailyBandWidthLimit(Long.parseLong(conditionValue));
                                            }
                                        }
                                    }
                                }
                                // start() only checks this flag, so it proceeds at once after any
                                // completed fetch, whether it succeeded, failed or had unparseable
                                // data.
                                fetchBool = true; // Set fetchBool to true when fetch is complete and data is successfully parsed
                            } catch (JSONException e) {
                                // A malformed array or batch ends the loop at that point.
                                // Conditions already applied from earlier batches stay stored.
                                fetchBool = true; // Set fetchBool to true even when parsing failed
                                e.printStackTrace();
                            }
                        } else {
                            task.addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {

                                }
                            });
                            fetchBool = true; // Set fetchBool to true even when the fetch failed
                        }
                    }
                });
    }
    /**
     * Returns true only when every listed permission is granted. A null context, a null array or
     * an empty array also returns true, since no check fails.
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds the consent dialog, which cannot be cancelled. Its condition lines come from the
     * values that fetchRemoteConfig stored in SharedPrefranceChecker.
     */
    public void agreementDialog(int icon, String title, Integer iconHeightInDp){

        final Dialog dialogpolicy = new Dialog(context, R.style.WideDialogfade);
        dialogpolicy.setCancelable(false);
        dialogpolicy.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogpolicy.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogpolicy.setContentView(R.layout.license_popup2);

        LinearLayout accept_dialog = dialogpolicy.findViewById(R.id.license_popup2_accept);
        LinearLayout decline_dialog = dialogpolicy.findViewById(R.id.license_popup2_decline);
        ImageView logo = dialogpolicy.findViewById(R.id.logoImageView);
        ImageView ivVetted = dialogpolicy.findViewById(R.id.ivVetted);
        ImageView ivCash = dialogpolicy.findViewById(R.id.ivCash);
        ImageView ivYour = dialogpolicy.findViewById(R.id.ivYour);
        ImageView ivWeb = dialogpolicy.findViewById(R.id.ivWeb);
        ImageView ivWifi = dialogpolicy.findViewById(R.id.ivWifi);
        ImageView ivBattery = dialogpolicy.findViewById(R.id.ivBattery);
        ImageView ivSleep = dialogpolicy.findViewById(R.id.ivSleep);
        ImageView ivDown1 = dialogpolicy.findViewById(R.id.ivDown1);
        ImageView ivDown2 = dialogpolicy.findViewById(R.id.ivDown2);
        ImageView ivDown3 = dialogpolicy.findViewById(R.id.ivDown3);

        TextView textCondiScreenOff = dialogpolicy.findViewById(R.id.textCondiScreenOff);
        TextView textCondiWifiMob = dialogpolicy.findViewById(R.id.textCondiWifiMob);
        TextView textCondiBatteryCharging = dialogpolicy.findViewById(R.id.textCondiBatteryCharging);

        if (sharedPrefranceChecker.loadScreenOffSharing()) {
            textCondiScreenOff.setText("Your device is idle but with the app running in the foreground");
        } else {
            textCondiScreenOff.setText("Your device is idle but with the app running in the foreground");
        }
        // A BatteryLevel25X outside 1 to 3 leaves the battery line with the text from its layout.
        if (sharedPrefranceChecker.loadBatteryLevel25X() == 1) {
            textCondiBatteryCharging.setText("Your device's battery is >25% or on charge");
        } else if (sharedPrefranceChecker.loadBatteryLevel25X() == 2) {
            textCondiBatteryCharging.setText("Your device's battery is >50% or on charge");
        } else if (sharedPrefranceChecker.loadBatteryLevel25X() == 3) {
            textCondiBatteryCharging.setText("Your device's battery is >75% or on charge");
        }
        if (sharedPrefranceChecker.loadMobileData()) {
            textCondiWifiMob.setText("Your device is connected to WiFi or Mobile Network");
        } else {
            textCondiWifiMob.setText("Your device is connected to WiFi");
        }
        // This check sets textCondiScreenOff again, so RunInBackground decides the screen-off text
        // that is shown.
        if (sharedPrefranceChecker.loadRunInBackground()) {
            textCondiScreenOff.setText("Your device is idle but with the app running in the background");
        } else {
            textCondiScreenOff.setText("Your device is idle but with the app running in the foreground");
        }

        // Set icon height dynamically
        if (iconHeightInDp != null) {
            // Converts dp to pixels using the screen density: 48 dp at density 2.0 gives 96
            // pixels. A null height keeps the layout's own height.
            int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconHeightInDp, context.getResources().getDisplayMetrics());
            ViewGroup.LayoutParams params = logo.getLayoutParams();
            params.height = pixels; // Set the height in pixels
            logo.requestLayout();
        }

        logo.setImageResource(icon);
        ivVetted.setImageResource(R.drawable.ic_license2_vettedbusiness);
        ivCash.setImageResource(R.drawable.ic_cashravenlogo_small);
        ivYour.setImageResource(R.drawable.ic_license2_yourdevice);
        ivWeb.setImageResource(R.drawable.ic_license2_www);
        ivWifi.setImageResource(R.drawable.ic_license2_wifi);
        ivBattery.setImageResource(R.drawable.ic_license2_battery);
        ivSleep.setImageResource(R.drawable.ic_license2_zzz);
        ivDown1.setImageResource(R.drawable.ic_license2_arrow);
        ivDown2.setImageResource(R.drawable.ic_license2_arrow);
        ivDown3.setImageResource(R.drawable.ic_license2_arrow);
        // Set the title text
        TextView titleText = dialogpolicy.findViewById(R.id.titleText);
        // When title is null, the title view keeps the visibility and text from its layout.
        if (title != null) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }

        accept_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // startCrService stores ENABLED true and, with a listener, sends onConnect(true).
                // Consent is stored only after the service has been started, and onConnect(true)
                // is sent a second time below.
                dialogpolicy.dismiss();
                correctWay = true;
                startCrService(listenerPass);
                setAgreementStatus(true);
                setProxyEnable(true);
                ISDailogShowUp = true;
                if (listenerPass) {
                    listener.onConnect(true);
                }
            }

        });

        decline_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining stores consent as false and stops nothing. ENABLED is left unchanged.
                dialogpolicy.dismiss();
                correctWay = false;
                setAgreementStatus(false);
                ISDailogShowUp = true;
                if (listenerPass){
                    listener.onConnect(false);
                }
            }
        });
        // Set before show(), so the flag records that the dialog was built, not which button the
        // user chose.
        sharedPrefranceChecker.setNotiCheck(true);
        dialogpolicy.show();

    }

    /**
     * Starts the service only when consent is already stored; otherwise only the onLoading pair is
     * sent. ENABLED is written true again after startCrService has already stored it.
     */
    private void userAgreed() {
        if (listenerPass) {
            listener.onLoading(true);
        }
        if (preferences.getBoolean(PREFERENCES_AGREEMENT_STATUS, false)) {
            startCrService(listenerPass);
            setProxyEnable(true);
            if(listenerPass)listener.onConnect(true);
        }
        if (listenerPass) {
            listener.onLoading(false);
        }
    }
}
