/*
 * Tests MagicLinkParser.parse, which takes an intent action and a link and returns an id or null.
 * The logout case checks that the command returns null and, asynchronously, clears both the
 * in-memory and the saved credentials. The other case checks that an id comes back only for view
 * actions on the expected link path.
 */
package com.galvemex.phonak.dsapp.navigation;

import static com.galvemex.distancesupport.DistanceSupportFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.distancesupport.model.setup.AuthenticationHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MagicLinkParserTest {

    private DistanceSupportFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new DistanceSupportFixture();
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    /**
     * Parses the string into a Uri and passes the fixture's context.
     */
    private String parse(String action, String link) {
        return MagicLinkParser.parse(fixture.context, action, Uri.parse(link));
    }

    @Test
    public void logoutLinkSignsOut() {
        AuthenticationHelper.setCredentials("ann@example.com", "secret");
        // Saving first lets the end of the test tell that the stored copy was removed, not only
        // the in-memory one.
        AuthenticationHelper.saveCredentials(fixture.context);
        assertNull(parse(Intent.ACTION_VIEW, "https://care.example.com/phonakCare/link?cmd=logout"));
        // Logout completes asynchronously, so the test waits until credentials are no longer set.
        await(() -> !AuthenticationHelper.areCredentialsSet());
        // Reloading from storage must still leave no credentials, which shows the saved copy was
        // cleared too.
        AuthenticationHelper.applySavedCredentials(fixture.context);
        assertFalse(AuthenticationHelper.areCredentialsSet());
    }

    @Test
    public void onlyViewLinksUnderPhonakCareLinkGiveTheId() {
        assertEquals("abc", parse(Intent.ACTION_VIEW, "https://care.example.com/phonakCare/link?id=abc"));
        // The same link with ACTION_MAIN gives null, and so does a link on a different path.
        assertNull(parse(Intent.ACTION_MAIN, "https://care.example.com/phonakCare/link?id=abc"));
        assertNull(parse(Intent.ACTION_VIEW, "https://care.example.com/other/link?id=abc"));
    }
}
