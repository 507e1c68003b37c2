package com.caltevio.frpcwrapper;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Example host: the part an app plays, and no more. It keeps what the library tells it in events.
 */
public class ExampleHostActivity extends Activity implements CRConnection.ConnectionListener {

    static final String APP_ID = "example-app";

    CRConnection connection;
    final List<String> events = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseApp.initializeApp(this);
        connection = new CRConnection(this, APP_ID, this);
    }

    /** The share button. */
    void onShareClicked() {
        connection.start(android.R.drawable.sym_def_app_icon, "Example", 48);
    }

    /** The stop button. */
    void onStopClicked() {
        connection.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        connection.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        connection.finish();
        super.onDestroy();
    }

    @Override
    public void onConnect(Boolean connected) {
        events.add("connect " + connected);
    }

    @Override
    public void onDataUpdate(String key) {
        events.add("update " + key);
    }

    @Override
    public void onLoading(Boolean isLoading) {
        events.add("loading " + isLoading);
    }
}
