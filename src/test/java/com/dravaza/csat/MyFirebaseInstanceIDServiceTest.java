/*
 * Checks in one Robolectric test that a token refresh in MyFirebaseInstanceIDService stores the
 * current Firebase token under gcm_key, subscribes to the topic named after the package and
 * records the subscription through SessionManager.
 */
package com.dravaza.csat;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dravaza.csat.activities.SessionManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {

    @Test
    public void tokenRefreshStoresKeySubscribesTopicAndSetsFlag() throws Exception {
        // The test server is started before the refresh because the service can post to it during
        // onTokenRefresh.
        TestSupport.startServer();
        Context context = RuntimeEnvironment.getApplication();

        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();

        // The stored key must equal the token FirebaseInstanceId reports right now.
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                PreferenceManager.getDefaultSharedPreferences(context).getString("gcm_key", null));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("com.dravaza.csat"));
        assertTrue(SessionManager.getSubscribed(context));
    }
}
