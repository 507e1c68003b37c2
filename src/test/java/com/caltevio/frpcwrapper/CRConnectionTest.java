package com.caltevio.frpcwrapper;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CRConnectionTest {

    private static final String[] NOTIFICATIONS = {Manifest.permission.POST_NOTIFICATIONS};

    private Application application;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(application);
    }

    @After
    public void tearDown() {
        System.clearProperty("firebase.remoteconfig.url");
    }

    /** Publishes Cr2Conditions through the Remote Config stand-in's source. */
    private void publish(String cr2Conditions) throws Exception {
        File source = File.createTempFile("remote-config", ".json");
        source.deleteOnExit();
        Files.write(source.toPath(), new JSONObject().put("Cr2Conditions", cr2Conditions).toString()
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.remoteconfig.url", source.toURI().toString());
    }

    /** One Cr2Conditions batch for appId, as the console publishes it. */
    private static String conditions(String appId, String conditions) throws Exception {
        String batch = new JSONObject().put(appId, new JSONObject(conditions)).toString();
        return new JSONArray().put(new JSONObject().put("batch", batch)).toString();
    }

    private void storeSharing(boolean enabled, boolean agreed) {
        preferences.edit().putBoolean(CRConnection.PREFERENCES_ENABLED, enabled)
                .putBoolean(CRConnection.PREFERENCES_AGREEMENT_STATUS, agreed).commit();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<String> startedActions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(application).getNextStartedService()) != null; ) {
            assertEquals(ForegroundService.class.getName(), intent.getComponent().getClassName());
            actions.add(intent.getAction());
        }
        return actions;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The agreement dialog's battery, network and screen-off texts. */
    private static List<String> conditionTexts(CRConnection connection) {
        connection.agreementDialog(android.R.drawable.sym_def_app_icon, null, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return Arrays.asList(text(dialog, R.id.textCondiBatteryCharging), text(dialog, R.id.textCondiWifiMob),
                text(dialog, R.id.textCondiScreenOff));
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private ActivityController<ExampleHostActivity> hostController() {
        return Robolectric.buildActivity(ExampleHostActivity.class).setup();
    }

    private ExampleHostActivity host() {
        return hostController().get();
    }

    @Test
    public void setUpFromActivityStartsAgreedSharingAndFetchesThreeSecondsLater() throws Exception {
        storeSharing(true, true);
        publish(conditions(ExampleHostActivity.APP_ID, "{\"ScreenOffSharing\":false,\"RunInBackground\":true}"));

        ExampleHostActivity host = host();

        assertEquals(ExampleHostActivity.APP_ID, host.connection.getAppID());
        assertTrue(preferences.getBoolean(CRConnection.PREFERENCES_ACTIVITY_IS_RUNNING, false));
        assertTrue(preferences.contains(CRConnection.PREFERENCES_MOBILE_DATA_ENABLED));
        assertEquals(Arrays.asList("loading true", "connect true", "loading false"), host.events);
        assertEquals(Arrays.asList(CRConnection.ACTION_START_FOREGROUND), startedActions());
        SharedPrefranceChecker checker = new SharedPrefranceChecker(application);
        idle(2900);
        assertFalse(checker.loadRunInBackground());
        idle(100);
        assertTrue(checker.loadRunInBackground());
    }

    @Test
    public void contextConstructorStartsServiceOneSecondLaterOnlyWhenEnabledAndAgreed() {
        storeSharing(true, true);
        new CRConnection(application);
        idle(999);
        assertTrue(startedActions().isEmpty());
        idle(1);
        assertEquals(Arrays.asList(CRConnection.ACTION_START_FOREGROUND), startedActions());

        storeSharing(true, false);
        new CRConnection(application);
        idle(1000);
        assertTrue(startedActions().isEmpty());
    }

    @Test
    public void startOnFreshInstallAsksPermissionThenAcceptStartsSharingInTheForeground() throws Exception {
        ExampleHostActivity host = host();
        idle(3000);

        host.onShareClicked();
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertEquals(21, request.requestCode);
        assertEquals(Arrays.asList(NOTIFICATIONS), Arrays.asList(request.requestedPermissions));
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(application).grantPermissions(NOTIFICATIONS);
        host.onRequestPermissionsResult(21, NOTIFICATIONS, new int[]{PERMISSION_GRANTED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        host.events.clear();
        click(dialog, R.id.license_popup2_accept);

        assertFalse(dialog.isShowing());
        assertTrue(host.connection.getAgreementStatus());
        assertTrue(host.connection.getProxyEnable());
        assertTrue(host.events.contains("connect true"));
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(CRConnection.ACTION_START_FOREGROUND, started.getAction());
        ForegroundService service = Robolectric.buildService(ForegroundService.class, started)
                .create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void agreedButDisabledStartAsksPermissionAndGrantedStartsSharing() throws Exception {
        storeSharing(false, true);
        ExampleHostActivity host = host();
        idle(3000);

        host.onShareClicked();
        assertEquals(21, shadowOf(host).getLastRequestedPermission().requestCode);
        host.onRequestPermissionsResult(21, NOTIFICATIONS, new int[]{PERMISSION_DENIED});
        assertTrue(startedActions().isEmpty());

        host.onRequestPermissionsResult(21, NOTIFICATIONS, new int[]{PERMISSION_GRANTED});
        assertEquals(Arrays.asList(CRConnection.ACTION_START_FOREGROUND), startedActions());
        assertTrue(host.connection.getProxyEnable());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void startBeforeFirstFetchToastsAndDecidesThreeSecondsLater() {
        ExampleHostActivity host = host();

        host.onShareClicked();
        assertEquals("Fetching data, updating", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getLastRequestedPermission());

        idle(3000);
        assertEquals(21, shadowOf(host).getLastRequestedPermission().requestCode);
    }

    @Test
    public void unreadableConditionsStillLetStartGoOn() throws Exception {
        publish("not json");
        ExampleHostActivity host = host();
        idle(3000);

        host.onShareClicked();
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(21, shadowOf(host).getLastRequestedPermission().requestCode);
    }

    @Test
    public void declineStoresNoAgreementAndStartsNothing() {
        ExampleHostActivity host = host();
        host.connection.agreementDialog(android.R.drawable.sym_def_app_icon, "Example", 48);
        host.events.clear();

        click(ShadowDialog.getLatestDialog(), R.id.license_popup2_decline);

        assertFalse(host.connection.getAgreementStatus());
        assertEquals(Arrays.asList("connect false"), host.events);
        assertTrue(startedActions().isEmpty());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void agreementDialogShowsTitleAndLogoAtTheGivenHeight() {
        CRConnection connection = host().connection;

        connection.agreementDialog(android.R.drawable.sym_def_app_icon, "Example", 100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.titleText).getVisibility());
        assertEquals("Example", text(dialog, R.id.titleText));
        assertEquals(200, dialog.findViewById(R.id.logoImageView).getLayoutParams().height);

        connection.agreementDialog(android.R.drawable.sym_def_app_icon, null, null);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.titleText).getVisibility());
    }

    @Test
    public void conditionsForTheStoredAppIdChangeDialogTextsAndFinish() throws Exception {
        publish(conditions(ExampleHostActivity.APP_ID,
                "{\"MobileData\":true,\"BatteryLevel25X\":\"2\",\"ScreenOffSharing\":true,\"RunInBackground\":\"true\"}"));
        CRConnection connection = host().connection;
        idle(3000);

        assertEquals(Arrays.asList("Your device's battery is >50% or on charge",
                "Your device is connected to WiFi or Mobile Network",
                "Your device is idle but with the app running in the background"), conditionTexts(connection));
        connection.finish();
        assertTrue(startedActions().isEmpty());
    }

    @Test
    public void conditionsForAnotherAppIdChangeNothing() throws Exception {
        publish(conditions("another-app", "{\"ScreenOffSharing\":true,\"BatteryLevel25X\":3,\"MobileData\":true}"));
        CRConnection connection = host().connection;
        idle(3000);

        assertEquals(Arrays.asList("Your device is on charge", "Your device is connected to WiFi",
                "Your device is idle but with the app running in the foreground"), conditionTexts(connection));
    }

    @Test
    public void stopClearsSharingAndStopsTheService() {
        storeSharing(true, true);
        ExampleHostActivity host = host();
        startedActions();
        host.events.clear();

        host.onStopClicked();

        assertFalse(host.connection.getProxyEnable());
        assertFalse(host.connection.getServerConnectionStatus());
        assertEquals(Arrays.asList("loading true", "connect false", "loading false"), host.events);
        assertEquals(Arrays.asList(CRConnection.ACTION_STOP_FOREGROUND), startedActions());
    }

    @Test
    public void leavingTheHostStopsTheServiceWhenRunInBackgroundIsFalse() {
        hostController().pause().stop().destroy();
        assertEquals(Arrays.asList(CRConnection.ACTION_STOP_FOREGROUND), startedActions());
    }

    @Test
    public void revokeAgreementClearsItAndStopsTheService() {
        storeSharing(true, true);
        ExampleHostActivity host = host();
        startedActions();
        host.events.clear();

        host.connection.revokeAgreement();

        assertFalse(host.connection.getAgreementStatus());
        assertEquals(Arrays.asList("loading true", "connect false", "loading false"), host.events);
        assertEquals(Arrays.asList(CRConnection.ACTION_STOP_FOREGROUND), startedActions());
    }

    @Test
    public void revokeDialogAcceptRevokesAndDeclineKeepsTheAgreement() {
        storeSharing(true, true);
        ExampleHostActivity host = host();
        CRConnection connection = host.connection;
        startedActions();

        connection.revokeAgreementAlertDialog();
        click(ShadowDialog.getLatestDialog(), R.id.license_popup2_decline);
        assertTrue(connection.getAgreementStatus());
        assertTrue(startedActions().isEmpty());

        connection.revokeAgreementAlertDialog();
        host.events.clear();
        click(ShadowDialog.getLatestDialog(), R.id.license_popup2_accept);
        assertFalse(connection.getAgreementStatus());
        assertEquals("connect false", host.events.get(host.events.size() - 1));
        assertEquals(Arrays.asList(CRConnection.ACTION_STOP_FOREGROUND), startedActions());
    }

    @Test
    public void deviceIdIsStablePerInstallAndPermissionsAreChecked() {
        String deviceId = host().connection.getDeviceID();
        assertEquals(deviceId, new CRConnection(application).getDeviceID());

        assertFalse(CRConnection.checkPermissions(application, NOTIFICATIONS));
        shadowOf(application).grantPermissions(NOTIFICATIONS);
        assertTrue(CRConnection.checkPermissions(application, NOTIFICATIONS));
    }

    @Test
    public void dataUpdateArrivesOneSecondAfterAChange() {
        ExampleHostActivity host = host();
        idle(1000);
        host.events.clear();

        host.connection.setMobileDataEnable(true);
        idle(999);
        assertTrue(host.events.isEmpty());
        idle(1);
        assertEquals(Arrays.asList("update " + CRConnection.PREFERENCES_MOBILE_DATA_ENABLED), host.events);
    }

    @Test
    public void invalidAppIdDialogShowsAndCloses() {
        host().connection.InvalidAppIdDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        click(dialog, R.id.license_popup2_accept);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void foregroundServiceRunsInTheForegroundUntilStopped() {
        Intent start = new Intent(application, ForegroundService.class).setAction(CRConnection.ACTION_START_FOREGROUND);
        ForegroundService service = Robolectric.buildService(ForegroundService.class, start)
                .create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        service.onStartCommand(new Intent(CRConnection.ACTION_STOP_FOREGROUND), 0, 2);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
