/*
 * Relays Firebase Cloud Messaging pushes and token changes inside the app. onMessageReceived reads
 * title, body and action from the data payload. For like, view and match actions it first
 * refreshes the signed-in user, then passes all three values to broadcastMessage, which sends them
 * as a broadcast limited to this app. onNewToken stores a new device token in the preference store
 * and on the Parse installation, so the two copies match.
 */
package com.torletor.onenight.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.util.PreferenceStore;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.parse.ParseInstallation;
import com.torletor.onenight.MyApplication;

import java.util.Map;

import app.session.UserSession;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * These are the bundle keys that broadcastMessage writes the title, body and action under;
     * receivers read the extras back with the same keys.
     */
    public static String titleExtra = "msg_title";
    public static String bodyExtra = "msg_body";
    public static String actionExtra = "msg_action";
    /**
     * Receivers must register for this intent action to get the relayed messages.
     */
    public static String broadcastAction = "msg_body";
    /**
     * These action values are compared with the payload's "action" entry; any of the three
     * triggers a current-user refresh before the broadcast.
     */
    public static String actionLike = "ac_like";
    public static String actionView = "ac_view";
    public static String actionMatch = "ac_match";

    /**
     * Puts the three strings into one bundle and broadcasts it from the application context, so no
     * activity is needed; null values are stored as they are.
     */
    public void broadcastMessage(String title, String body, String action) {
        Bundle bundle = new Bundle();
        bundle.putString(titleExtra, title);
        bundle.putString(bodyExtra, body);
        bundle.putString(actionExtra, action);
        Intent intent = new Intent(broadcastAction);
        intent.putExtras(bundle);
        Context context = MyApplication.appContext;
        // Setting the package limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if(remoteMessage == null) {
            return;
        }
        Map<String, String> data = remoteMessage.getData();
        if(data == null) {
            return;
        }

        // Only the data payload is read; a notification-only message has no data entries and stops
        // at the action check below.
        String title = data.get("title");
        String body = data.get("body");
        String action = data.get("action");
        // A message without an action is dropped, while a missing title or body is passed on as
        // null.
        if(action == null) {
            return;
        }

        if(actionLike.equals(action) || actionView.equals(action) || actionMatch.equals(action)) {
            UserSession.instance.refreshCurrentUser(null);
        }

        broadcastMessage(title, body, action);
    }

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        Log.d("Firebase", "Refreshed token: " + refreshedToken);
        // saveInBackground sends the installation update asynchronously, and its result is not
        // checked here.
        PreferenceStore.setFcmToken(MyApplication.getInstance(), refreshedToken);
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.setDeviceToken(refreshedToken);
        installation.saveInBackground();
    }
}
