/*
 * On each Firebase token refresh, logs the new token and stores it under "gcm_key" in default
 * preferences. It then subscribes the device to a topic named after the app's package and records
 * the subscription in SessionManager.
 */
package com.dravaza.csat;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dravaza.csat.activities.SessionManager;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("Firebase", "Refreshed token: " + refreshedToken);
        
        String packageName = "";
        try {
            // The package name is read back through PackageManager and used below as the topic
            // name.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            packageName = packageInfo.packageName;

        } catch (PackageManager.NameNotFoundException e) {

        }
        SharedPreferences sharedPreferences;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("gcm_key", refreshedToken);
        // commit writes synchronously, so the token is stored before the subscription starts.
        editor.commit();


        FirebaseMessaging.getInstance().subscribeToTopic(packageName);
        // The flag is set as soon as the subscription is requested, without waiting for its
        // result.
        SessionManager.setSubscribed(getApplicationContext(),true);
    }
}
