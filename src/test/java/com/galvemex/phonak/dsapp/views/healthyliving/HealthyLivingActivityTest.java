/*
 * Checks that HealthyLivingActivity loads its page in the default locale's language, reloads in
 * English after an HTTP error, and sends Back to Home. The JVM-wide default locale is changed
 * inside the test and restored in tearDown. request builds a minimal main-frame GET
 * WebResourceRequest for the client callback. fetch opens the loaded URL against the fixture's
 * backend through repoint, so its real status and body can be checked. That status is then passed
 * by hand to the web view's client, the way a real web view would report it.
 */
package com.galvemex.phonak.dsapp.views.healthyliving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.RecordingNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HealthyLivingActivityTest {

    private DistanceSupportFixture fixture;
    /**
     * Saved before the test changes the default so that later tests start from the same locale.
     */
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        fixture = new DistanceSupportFixture();
        locale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        fixture.close();
    }

    /**
     * Every request built here reports main frame, no redirect, no gesture, GET and no headers;
     * only the URL varies.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** A GET of the URL the web view was given, on the stand-in's port. */
    private HttpURLConnection fetch(String url) throws IOException {
        return (HttpURLConnection) new URL(fixture.backend.repoint(url)).openConnection();
    }

    @Test
    public void loadsThePageInTheUsersLanguageFallingBackToEnglishAndBackGoesHome() throws IOException {
        RecordingNavigator navigator = RecordingNavigator.install();
        // With zh-Hant-TW, the next assertion expects the language segment "zh-hant" between the
        // base and parameter strings, with the region dropped: base + "zh-hant" + parameters.
        Locale.setDefault(Locale.forLanguageTag("zh-Hant-TW"));
        HealthyLivingActivity activity = Robolectric.buildActivity(HealthyLivingActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.webcontent);
        String base = activity.getString(R.string.health_url_base);
        String parameters = activity.getString(R.string.health_url_parameters);
        assertEquals(base + "zh-hant" + parameters, shadowOf(web).getLastLoadedUrl());

        // the stand-in has no Traditional Chinese page: its 404 reaches the web view's client
        HttpURLConnection localized = fetch(shadowOf(web).getLastLoadedUrl());
        // The backend's actual response code is wrapped in a WebResourceResponse and delivered to
        // onReceivedHttpError, as the web view would deliver it.
        shadowOf(web).getWebViewClient().onReceivedHttpError(web, request(base + "zh-hant" + parameters),
                new WebResourceResponse("text/html", "utf-8", localized.getResponseCode(), "Not Found", null, null));
        // The error makes the activity load the same URL with "en" in place of the language
        // segment.
        assertEquals(base + "en" + parameters, shadowOf(web).getLastLoadedUrl());
        HttpURLConnection english = fetch(shadowOf(web).getLastLoadedUrl());
        assertEquals(200, english.getResponseCode());
        // try-with-resources closes the body stream after the page heading is checked.
        try (InputStream in = english.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Healthy living</h1>"));
        }

        // Back from this screen is expected to route to Home through the navigator.
        activity.onBackPressed();
        assertEquals("to Home", navigator.last());
    }
}
