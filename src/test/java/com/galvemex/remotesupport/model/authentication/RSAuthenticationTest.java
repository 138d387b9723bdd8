/*
 * Checks that RSAuthentication keeps its token when an observer unbinds. Record turns each
 * callback into a string. The first observer is told it is initialised as STOPPED and then STARTED
 * with token-1, while a later observer is initialised as STARTED at once and receives nothing
 * more.
 */
package com.galvemex.remotesupport.model.authentication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvemex.remotesupport.common.error.RemoteSupportError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RSAuthenticationTest {

    private static final class Record implements RSAuthenticationObserver {
        final List<String> calls = new ArrayList<>();

        @Override
        public boolean initializeAuthenticationState(RSAuthenticationState state, String token) {
            calls.add("init " + state);
            return true;
        }

        @Override
        public void didChangeAuthenticationState(RSAuthenticationState state, String token, RemoteSupportError error) {
            // The error argument is not recorded, only state and token.
            calls.add(state + " " + token);
        }
    }

    @Test
    public void theTokenOutlivesAnUnbindSoTheNextCallFindsItStarted() {
        RSAuthentication authentication = new RSAuthentication();
        Record call = new Record();
        authentication.setToken("token-1");

        authentication.bindObserver(call);
        shadowOf(Looper.getMainLooper()).idle();
        authentication.unbindObserver(call);
        shadowOf(Looper.getMainLooper()).idle();
        Record next = new Record();
        // No looper run follows this bind, so next holds only its initialisation call.
        authentication.bindObserver(next);

        assertEquals(List.of("init STOPPED", "STARTED token-1"), call.calls);
        assertEquals(List.of("init STARTED"), next.calls);
    }
}
