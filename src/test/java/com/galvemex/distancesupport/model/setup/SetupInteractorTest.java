/*
 * Tests SetupInteractor's account flows against the fixture's backend: login and logout with saved
 * credentials, a wrong password, account creation, password reset, adding and removing
 * subscriptions by invite code, expired tokens and a privacy version that has not been accepted.
 * Every call is asynchronous. Outcome or a local flag array turns each callback into a blocking
 * wait. The helpers login and list wrap the two calls that several tests repeat. Each test starts
 * from a new fixture with one registered account.
 */
package com.galvemex.distancesupport.model.setup;

import static com.galvemex.distancesupport.DistanceSupportFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.distancesupport.common.dto.SubscriptionInfo;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.common.error.PrivacyPolicyNotAcceptedError;
import com.galvemex.distancesupport.model.factory.Factory;
import com.galvemex.standin.backend.BackendState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetupInteractorTest {

    private DistanceSupportFixture fixture;
    private BackendState backend;
    /**
     * getInstance returns one shared interactor for every test, so per-test isolation depends on
     * the fresh fixture, not on this field.
     */
    private final SetupInteractor setup = SetupInteractor.getInstance();

    @Before
    public void setUp() throws Exception {
        fixture = new DistanceSupportFixture();
        backend = fixture.backend.state;
        backend.addAccount("ann@example.com", "secret");
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    /** Waits for a SetupInteractorCallback and returns its error. */
    private static final class Outcome implements SetupInteractorCallback {
        /**
         * done is set only after error has been stored, so await never returns before the error is
         * in place.
         */
        boolean done;
        MyPhonakError error;

        @Override
        public void finished(MyPhonakError error) {
            this.error = error;
            done = true;
        }

        MyPhonakError await() {
            DistanceSupportFixture.await(() -> done);
            return error;
        }
    }

    /**
     * Credentials must be set before login is called; login itself takes only the context, a flag
     * and the callback.
     */
    private MyPhonakError login(String password) {
        AuthenticationHelper.setCredentials("ann@example.com", password);
        Outcome outcome = new Outcome();
        setup.login(fixture.context, false, outcome);
        return outcome.await();
    }

    /**
     * Fails the test from inside the callback if listing returns an error, so callers only ever
     * see successful results.
     */
    private List<SubscriptionInfo> list() {
        List<SubscriptionInfo> result = new ArrayList<>();
        boolean[] done = new boolean[1];
        setup.fetchSubscriptionInfos((infos, error) -> {
            assertNull(error);
            result.addAll(infos);
            done[0] = true;
        });
        await(() -> done[0]);
        return result;
    }

    @Test
    public void logInKeepsCredentialsAndLogOutDropsThem() {
        assertNull(login("secret"));
        // In-memory credentials are cleared and then restored from storage, proving that login
        // saved them.
        AuthenticationHelper.setCredentials(null, null);
        AuthenticationHelper.applySavedCredentials(fixture.context);
        assertTrue(SetupProgress.isLoggedIn(fixture.context));

        Outcome outcome = new Outcome();
        setup.logout(fixture.context, outcome);
        assertNull(outcome.await());
        // After logout, restoring from storage no longer yields a logged-in state, so the saved
        // credentials were removed.
        AuthenticationHelper.applySavedCredentials(fixture.context);
        assertFalse(SetupProgress.isLoggedIn(fixture.context));
    }

    @Test
    public void wrongPasswordFailsAndForgetsCredentials() {
        MyPhonakError error = login("wrong");
        assertNotNull(error);
        // The HTTP status is expected inside the error message, and the message doubles as the
        // assertion text on failure.
        assertTrue(error.getMessage(), error.getMessage().contains("401"));
        // A failed login leaves no credentials set, so a retry has to set them again.
        assertFalse(AuthenticationHelper.areCredentialsSet());
    }

    @Test
    public void createdAccountCanLogIn() {
        Outcome outcome = new Outcome();
        // Only country is checked on the backend side; the null argument is passed as it stands.
        setup.createAccount("bob@example.com", "Bob", "Builder", "CH", "pw", null, fixture.context, outcome);
        assertNull(outcome.await());
        // The account is registered at once, so the same credentials can log in straight away.
        assertEquals("CH", backend.accounts.get("bob@example.com").country);

        AuthenticationHelper.setCredentials("bob@example.com", "pw");
        Outcome login = new Outcome();
        setup.login(fixture.context, false, login);
        assertNull(login.await());
    }

    @Test
    public void passwordResetIsSentForKnownAccountsOnly() {
        Outcome known = new Outcome();
        setup.resetPassword("ann@example.com", "de", "CH", known);
        assertNull(known.await());
        // The backend records each reset request; the first one must carry update_type
        // forgot_password.
        assertEquals("forgot_password", backend.passwordResets.get(0).get("update_type"));

        Outcome unknown = new Outcome();
        setup.resetPassword("nobody@example.com", "de", "CH", unknown);
        // An address without an account yields an error instead of a silent success.
        assertNotNull(unknown.await());
    }

    @Test
    public void inviteAddedByCodeIsListedAndDeleted() {
        // addInvite returns the invite, whose subscription id is what the listing and the removal
        // use.
        String subscriptionId = backend.addInvite("ABC123", "Dr. Ear").subscriptionId;
        // Redeeming a code requires a logged-in account.
        assertNull(login("secret"));

        Outcome added = new Outcome();
        setup.addSubscriptionWithCode("ABC123", added);
        assertNull(added.await());
        List<SubscriptionInfo> infos = list();
        assertEquals(1, infos.size());
        assertEquals(subscriptionId, infos.get(0).getSubscriptionId());
        assertEquals("Dr. Ear", infos.get(0).getHcpName());

        Outcome deleted = new Outcome();
        setup.removeSubscription(subscriptionId, deleted);
        assertNull(deleted.await());
        // After removal the listing is empty again, not just missing the one entry.
        assertTrue(list().isEmpty());
    }

    @Test
    public void unknownInviteCodeIsRefused() {
        assertNull(login("secret"));
        Outcome added = new Outcome();
        setup.addSubscriptionWithCode("NOPE", added);
        MyPhonakError error = added.await();
        assertNotNull(error);
        // An unknown code surfaces as a 404 in the error message.
        assertTrue(error.getMessage(), error.getMessage().contains("404"));
    }

    @Test
    public void expiredTokenFailsTheRequest() {
        assertNull(login("secret"));
        // Tokens are expired after a successful login, so the next authenticated request carries a
        // token the backend rejects.
        backend.expireTokens();
        MyPhonakError[] result = new MyPhonakError[1];
        boolean[] done = new boolean[1];
        setup.fetchSubscriptionInfos((infos, error) -> {
            result[0] = error;
            done[0] = true;
        });
        await(() -> done[0]);
        assertNotNull(result[0]);
        // The backend's token_expired reason must appear in the error the caller receives.
        assertTrue(result[0].getMessage(), result[0].getMessage().contains("token_expired"));
    }

    @Test
    public void refusedPrivacyVersionIsKeptUntilAccepted() {
        // The backend demands privacy version 2, which the app has not accepted, so login fails
        // with PrivacyPolicyNotAcceptedError.
        backend.privacyVersion = "2";
        MyPhonakError error = login("secret");
        assertTrue(error instanceof PrivacyPolicyNotAcceptedError);
        assertTrue(Factory.instance.getB2cAuthentication().isPrivacyNoticeOutdated());

        // Recording version 2 as accepted in the configuration is enough for the next login to
        // succeed and clear the outdated flag.
        fixture.configuration.setParameter("DSM_PARAM_AUTHENTICATION_B2C_IS_ACCEPTED_PRIVACY_VERSION", "2");
        assertNull(login("secret"));
        assertFalse(Factory.instance.getB2cAuthentication().isPrivacyNoticeOutdated());
    }
}
