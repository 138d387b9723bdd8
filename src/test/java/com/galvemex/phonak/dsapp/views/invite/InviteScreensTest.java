/*
 * Tests the invite flows against the fixture's backend. Opening an invite link while signed out
 * accepts the invite and leads to Profile, where the user either creates an account that takes the
 * invite or signs in to an existing one. The invite list adds invites by code and removes them,
 * unknown ids and codes show a 404 message, and LoadInvitesFragment hands the user's subscriptions
 * to its callback. setUp creates one account, installs the recording navigator and clears the
 * stored subscription info.
 */
package com.galvemex.phonak.dsapp.views.invite;

import static com.galvemex.distancesupport.DistanceSupportFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.distancesupport.common.dto.SubscriptionInfo;
import com.galvemex.distancesupport.model.setup.AuthenticationHelper;
import com.galvemex.distancesupport.model.setup.SetupProgress;
import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.RecordingNavigator;
import com.galvemex.phonak.dsapp.navigation.MagicLinkParser;
import com.galvemex.phonak.dsapp.views.profile.ProfileActivity;
import com.galvemex.standin.backend.BackendState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InviteScreensTest {

    private DistanceSupportFixture fixture;
    private BackendState backend;
    private RecordingNavigator navigator;

    @Before
    public void setUp() throws Exception {
        fixture = new DistanceSupportFixture();
        backend = fixture.backend.state;
        backend.addAccount("ann@example.com", "secret");
        navigator = RecordingNavigator.install();
        // Cleared so that the check in openLink passes only if accepting the invite stores the
        // subscription again.
        SetupProgress.setSubscriptionAccountInfo(null);
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    /**
     * Only stores the credentials. The sign-in itself happens when a screen makes its next
     * request.
     */
    private void signIn() {
        AuthenticationHelper.setCredentials("ann@example.com", "secret");
    }

    /** Opens the invite's link while signed out: the invite is accepted and the app goes on to Profile. */
    private ProfileActivity openLink(BackendState.Subscription invite) {
        // The link carries the invite's signed id as the id query parameter, and the parser pulls
        // it out for a view action.
        Uri link = Uri.parse("https://care.example.com/phonakCare/link?id=" + invite.signedSubscriptionId);
        String id = MagicLinkParser.parse(fixture.context, Intent.ACTION_VIEW, link);

        // Only the side effects of this activity matter: the recorded navigation and the backend
        // flags.
        Robolectric.buildActivity(InviteActivity.class,
                InviteActivity.getStartActivityIntent(fixture.context, id)).setup();
        // The wait ends at the first recorded navigation, which must be the forced move to
        // Profile.
        await(() -> navigator.last() != null);
        assertEquals("force Profile", navigator.last());
        assertTrue(invite.accepted);
        assertEquals(invite.subscriptionId, SetupProgress.getSubscriptionAccountInfo().getSubscriptionId());
        // The recording navigator only records the move, so the test builds ProfileActivity
        // itself.
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    @Test
    public void deepLinkIdAcceptsTheInviteAndTheNewAccountTakesIt() {
        BackendState.Subscription invite = backend.addInvite("ABC123", "Dr. Ear");
        // the profile screen then creates the account with the invite and signs in with it
        ProfileActivity profile = openLink(invite);
        ((EditText) profile.findViewById(R.id.profile_email)).setText("bob@example.com");
        ((EditText) profile.findViewById(R.id.profile_password)).setText("pw");
        ((EditText) profile.findViewById(R.id.profile_first_name)).setText("Bob");
        ((EditText) profile.findViewById(R.id.profile_last_name)).setText("Builder");
        profile.findViewById(R.id.profile_create_account).performClick();
        // Waits both for the invite's owner to become the new account and for the app to count as
        // logged in.
        await(() -> "bob@example.com".equals(invite.owner) && SetupProgress.isLoggedIn(fixture.context));
        assertTrue(backend.accounts.get("bob@example.com").activated);
    }

    @Test
    public void deepLinkThenSignInWithAnExistingAccountListsTheInvite() {
        BackendState.Subscription invite = backend.addInvite("ABC123", "Dr. Ear");
        ProfileActivity profile = openLink(invite);
        ((EditText) profile.findViewById(R.id.profile_email)).setText("ann@example.com");
        ((EditText) profile.findViewById(R.id.profile_password)).setText("secret");
        profile.findViewById(R.id.profile_sign_in).performClick();
        TextView message = profile.findViewById(R.id.profile_message);
        // Waits until the message leaves the busy text. An empty message then means the sign-in
        // reported no error.
        await(() -> !message.getText().toString().equals(profile.getString(R.string.profile_busy)));
        assertEquals("", message.getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_signed_in).getVisibility());

        ManageInvitesActivity invites = Robolectric.buildActivity(ManageInvitesActivity.class).setup().get();
        ViewGroup list = invites.findViewById(R.id.invite_list);
        // The account now owns the accepted invite, so the list shows exactly that one row.
        await(() -> list.getChildCount() == 1);
        assertEquals("Dr. Ear", name(list, 0));
    }

    @Test
    public void unknownInviteIdIsReported() {
        // The id is not in the backend, so loading it fails with a message that contains 404.
        InviteActivity activity = Robolectric.buildActivity(InviteActivity.class,
                InviteActivity.getStartActivityIntent(fixture.context, "signed-nope")).setup().get();
        TextView message = activity.findViewById(R.id.invite_message);
        await(() -> message.getText().toString().contains("404"));
        activity.findViewById(R.id.invite_home).performClick();
        // The home button records a plain move to Home, not a forced one.
        assertEquals("to Home", navigator.last());
    }

    /** Signs in and opens the invite list once it shows the one invite that the user has. */
    private ManageInvitesActivity openInvites() {
        // The invite is given to the account before the list loads, so the list starts with
        // exactly one row.
        backend.addInvite("OLD1", "Dr. Old").owner = "ann@example.com";
        signIn();
        ManageInvitesActivity activity = Robolectric.buildActivity(ManageInvitesActivity.class).setup().get();
        await(() -> ((ViewGroup) activity.findViewById(R.id.invite_list)).getChildCount() == 1);
        return activity;
    }

    /**
     * Reads the name text from the row at that index of the list.
     */
    private static String name(ViewGroup list, int index) {
        return ((TextView) list.getChildAt(index).findViewById(R.id.invite_name)).getText().toString();
    }

    @Test
    public void inviteIsAddedByCodeAndRemoved() {
        ManageInvitesActivity activity = openInvites();
        // Added to the backend after the list has loaded, so only the add-by-code click can bring
        // it into the list.
        backend.addInvite("ABC123", "Dr. Ear");
        ViewGroup list = activity.findViewById(R.id.invite_list);
        ((EditText) activity.findViewById(R.id.invite_code)).setText("ABC123");
        activity.findViewById(R.id.invite_add).performClick();
        await(() -> list.getChildCount() == 2);
        assertEquals("Dr. Ear", name(list, 1));

        // Removing the first row, the older invite, leaves the new invite as the only row. It also
        // deletes the older subscription from the backend, so one subscription remains.
        list.getChildAt(0).findViewById(R.id.invite_remove).performClick();
        await(() -> list.getChildCount() == 1);
        assertEquals("Dr. Ear", name(list, 0));
        assertEquals(1, backend.subscriptions.size());
    }

    @Test
    public void unknownOrEmptyCodeIsRefused() {
        ManageInvitesActivity activity = openInvites();
        TextView message = activity.findViewById(R.id.invite_message);
        // With the code field empty, the message is set at once, without a request, which is why
        // there is no wait.
        activity.findViewById(R.id.invite_add).performClick();
        assertEquals(activity.getString(R.string.invite_code_empty), message.getText().toString());

        ((EditText) activity.findViewById(R.id.invite_code)).setText("NOPE");
        activity.findViewById(R.id.invite_add).performClick();
        // The unknown code comes back as 404, and the list keeps its one row.
        await(() -> message.getText().toString().contains("404"));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.invite_list)).getChildCount());
    }

    @Test
    public void loadInvitesHandsOnTheSubscriptionsOfTheUser() {
        String subscriptionId = backend.addInvite("ABC123", "Dr. Ear").subscriptionId;
        backend.subscriptions.get(subscriptionId).owner = "ann@example.com";
        signIn();
        // A one-element array, so the callback lambda can hand the loaded list back to the test.
        List<SubscriptionInfo>[] loaded = new List[1];
        LoadInvitesFragment fragment = new LoadInvitesFragment();
        fragment.setCallback(invites -> loaded[0] = invites);
        fragment.setSection(LoadInvitesFragment.Section.REMOTE_SUPPORT);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its load starts before the wait
        // begins.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        await(() -> loaded[0] != null);
        assertEquals(1, loaded[0].size());
        // The one subscription handed on is the one whose owner was set to the signed-in account.
        assertEquals(subscriptionId, loaded[0].get(0).getSubscriptionId());
    }
}
