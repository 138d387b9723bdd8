/*
 * Checks that FcmTokenHelper sends the device's Firebase token to the backend only while an upload
 * is needed. A DistanceSupportFixture supplies a context and a backend with one account, and
 * Firebase is reset onto that context. A NotificationObserver records the error of each
 * didRegister call. The helper runs three times: with no token, after a token is written where
 * Firebase keeps it, and once more with nothing new. Each run checks the results, the
 * upload-needed flag and the backend's push registrations.
 */
package com.galvemex.phonak.dsapp.navigation;

import static com.galvemex.distancesupport.DistanceSupportFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.phonak.dsapp.R;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.galvemex.distancesupport.model.factory.Factory;
import com.galvemex.distancesupport.model.notification.Notification;
import com.galvemex.distancesupport.model.notification.NotificationObserver;
import com.galvemex.distancesupport.model.setup.AuthenticationHelper;
import com.galvemex.remotesupport.common.dto.GeneralStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FcmTokenHelperTest {

    private DistanceSupportFixture fixture;
    /**
     * One entry per didRegister call; null means the registration succeeded.
     */
    private final List<MyPhonakError> results = new ArrayList<>();
    /**
     * Only didRegister records anything. initializeNotificationState returns true, and the other
     * callbacks ignore their input.
     */
    private final NotificationObserver recorder = new NotificationObserver() {
        @Override
        public boolean initializeNotificationState(GeneralStatus.GeneralState state, NotificationIntent intent) {
            return true;
        }

        @Override
        public void didChangeNotificationState(GeneralStatus.GeneralState state, NotificationIntent intent, MyPhonakError error) {
        }

        @Override
        public void didRegister(String registrationId, MyPhonakError error) {
            results.add(error);
        }

        @Override
        public void didTokenRequested() {
        }
    };

    @Before
    public void setUp() throws Exception {
        fixture = new DistanceSupportFixture();
        fixture.backend.state.addAccount("ann@example.com", "secret");
        // Firebase keeps its app and token store from an earlier test's application: give it this
        // one, as App does.
        FirebaseApp.clearInstancesForTest();
        // Clearing FirebaseInstanceId's static store by reflection stops a store built for an
        // earlier application from being reused.
        ReflectionHelpers.setStaticField(FirebaseInstanceId.class, "store", null);
        FirebaseApp.initializeApp(fixture.context, FirebaseOptions.fromResource(fixture.context));
    }

    @After
    public void tearDown() {
        // The observer is unbound before the fixture closes, so it is not left bound to the shared
        // notification model after this test.
        Factory.instance.getNotification().unbindObserver(recorder);
        fixture.close();
    }

    @Test
    public void tokenReachesTheBackendOncePerRegistration() {
        // Credentials are set before the helper runs; the registration read later pairs this
        // account with the token.
        AuthenticationHelper.setCredentials("ann@example.com", "secret");
        Notification notification = Factory.instance.getNotification();
        notification.bindObserver(recorder);

        // no token on the device yet: the upload fails and stays needed
        new FcmTokenHelper().checkFcmTokenAndUpdate();
        // The helper reports asynchronously, so the test waits until the observer has been called
        // once.
        await(() -> results.size() == 1);
        assertNotNull(results.get(0));
        assertTrue(notification.isTokenUploadNeeded());
        assertTrue(fixture.backend.state.pushRegistrations.isEmpty());

        // the token Firebase keeps on the device
        fixture.context.getSharedPreferences("com.google.android.gms.appid", 0).edit()
                .putString("|T|" + fixture.context.getString(R.string.gcm_defaultSenderId) + "|*", "{\"token\":\"tok-1\",\"appVersion\":\"1\",\"timestamp\":"
                        + System.currentTimeMillis() + "}")
                .commit();
        // With a token stored, the second run succeeds: a null error, the flag cleared, and one
        // registration pairing the account with tok-1.
        new FcmTokenHelper().checkFcmTokenAndUpdate();
        await(() -> results.size() == 2);
        assertEquals(null, results.get(1));
        assertFalse(notification.isTokenUploadNeeded());
        assertEquals("[ann@example.com tok-1]", fixture.backend.state.pushRegistrations.values().toString());

        // A third run while no upload is needed must add no result and no registration; idling the
        // main looper first lets any posted callback run before the counts are checked.
        new FcmTokenHelper().checkFcmTokenAndUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, results.size());
        assertEquals(1, fixture.backend.state.pushRegistrations.size());
    }
}
