/*
 * Exercises the profile screen's sign-in, sign-out, account creation, password reset and sign-in
 * gate against an account seeded in the fixture's backend. Each test launches the screen,
 * optionally with a FROM_ACTIVITY_ID extra, types into its fields and clicks. It uses the
 * fixture's await for results that arrive later and reads the backend's recorded state to see what
 * was sent. With the extra set, a successful sign-in finishes the screen and starts the named
 * activity; without it the screen stays open.
 */
package com.galvemex.phonak.dsapp.views.profile;

import static com.galvemex.distancesupport.DistanceSupportFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.distancesupport.model.setup.AuthenticationHelper;
import com.galvemex.distancesupport.model.setup.SetupProgress;
import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.RecordingNavigator;
import com.galvemex.phonak.dsapp.views.invite.ManageInvitesActivity;
import com.galvemex.standin.backend.BackendState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private DistanceSupportFixture fixture;
    private BackendState backend;

    @Before
    public void setUp() throws Exception {
        // A new fixture per test gives each test its own backend state. setUp seeds one account
        // and installs the recording navigator before any screen is launched, and tearDown closes
        // the fixture.
        fixture = new DistanceSupportFixture();
        backend = fixture.backend.state;
        backend.addAccount("ann@example.com", "secret");
        RecordingNavigator.install();
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    /** Starts the screen with the intent the navigator builds (the gate adds FROM_ACTIVITY_ID). */
    private ProfileActivity launch(String fromActivityId) {
        Intent intent = new Intent(fixture.context, ProfileActivity.class);
        if (fromActivityId != null) {
            // Without an id the screen opens as a plain profile page, which is why the first three
            // tests expect it not to finish.
            intent.putExtra("FROM_ACTIVITY_ID", fromActivityId);
        }
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    private static void type(ProfileActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String message(ProfileActivity activity) {
        return ((TextView) activity.findViewById(R.id.profile_message)).getText().toString();
    }

    /**
     * Only the password varies; the email is always the seeded account's.
     */
    private static void signIn(ProfileActivity activity, String password) {
        type(activity, R.id.profile_email, "ann@example.com");
        type(activity, R.id.profile_password, password);
        activity.findViewById(R.id.profile_sign_in).performClick();
    }

    @Test
    public void signInShowsTheAccountAndSignOutEndsIt() {
        ProfileActivity activity = launch(null);
        signIn(activity, "secret");
        await(() -> activity.findViewById(R.id.profile_signed_in).getVisibility() == View.VISIBLE);
        assertEquals("ann@example.com", ((TextView) activity.findViewById(R.id.profile_account)).getText().toString());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.profile_sign_out).performClick();
        await(() -> activity.findViewById(R.id.profile_signed_out).getVisibility() == View.VISIBLE);
        // Reloading the saved credentials before checking login shows that sign-out removed what
        // was stored, not only the screen's state.
        AuthenticationHelper.applySavedCredentials(fixture.context);
        assertFalse(SetupProgress.isLoggedIn(fixture.context));
    }

    @Test
    public void createdAccountCanSignIn() {
        ProfileActivity activity = launch(null);
        type(activity, R.id.profile_email, "bob@example.com");
        type(activity, R.id.profile_password, "pw");
        type(activity, R.id.profile_first_name, "Bob");
        type(activity, R.id.profile_last_name, "Builder");
        activity.findViewById(R.id.profile_create_account).performClick();
        await(() -> message(activity).equals(activity.getString(R.string.profile_account_created)));
        // The backend's account map is keyed by email, and the stored last name shows that the
        // name fields reached it.
        assertEquals("Builder", backend.accounts.get("bob@example.com").lastName);

        // The email and password typed for creation are still in their fields, so sign-in reuses
        // them; an empty message after sign-in marks success.
        activity.findViewById(R.id.profile_sign_in).performClick();
        await(() -> SetupProgress.isLoggedIn(fixture.context) && message(activity).isEmpty());
    }

    @Test
    public void resetPasswordIsSentForTheEmail() {
        ProfileActivity activity = launch(null);
        type(activity, R.id.profile_email, "ann@example.com");
        activity.findViewById(R.id.profile_reset_password).performClick();
        await(() -> message(activity).equals(activity.getString(R.string.profile_password_reset_sent)));
        // passwordResets records each request as a map; the first one holds the typed email.
        assertEquals("ann@example.com", backend.passwordResets.get(0).get("email"));
    }

    @Test
    public void gateGoesOnToTheWantedScreenAfterSignIn() {
        ProfileActivity activity = launch(ManageInvitesActivity.class.getName());
        signIn(activity, "secret");
        // With FROM_ACTIVITY_ID set, success finishes the gate and starts the screen named by the
        // id.
        await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManageInvitesActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordOrEmptyFieldKeepsTheUserSignedOut() {
        ProfileActivity activity = launch(ManageInvitesActivity.class.getName());
        signIn(activity, "");
        // This is asserted without await, so the empty-field message is set during the click
        // itself, and the credentials stay unset.
        assertEquals(activity.getString(R.string.profile_field_empty), message(activity));
        assertFalse(AuthenticationHelper.areCredentialsSet());

        signIn(activity, "wrong");
        // A wrong password yields a message containing the backend's 401 status; the gate must
        // then neither finish nor start its target.
        await(() -> message(activity).contains("401"));
        assertFalse(SetupProgress.isLoggedIn(fixture.context));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.findViewById(R.id.profile_signed_out).getVisibility() == View.VISIBLE);
    }
}
