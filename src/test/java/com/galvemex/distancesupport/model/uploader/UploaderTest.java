/*
 * Tests how wearing times become event-report uploads: the headers, the report layout, a report
 * kept after a server error and re-sent before the next one, and a device without a version. The
 * first two tests go through the Factory uploader. The third builds an UploadManagerDS directly
 * and supplies configuration and a token with update. payload digs the first event payload out of
 * a stored upload body.
 */
package com.galvemex.distancesupport.model.uploader;

import static com.galvemex.distancesupport.DistanceSupportFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.distancesupport.manager.upload.EventQueue;
import com.galvemex.distancesupport.manager.upload.UploadManagerDS;
import com.galvemex.distancesupport.manager.uploader.UploadManager;
import com.galvemex.distancesupport.model.factory.Factory;
import com.galvemex.remotesupport.common.dto.DeviceFittingSide;
import com.galvemex.remotesupport.common.dto.PairedDevice;
import com.galvemex.standin.backend.BackendState;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploaderTest {

    private DistanceSupportFixture fixture;
    private BackendState backend;

    @Before
    public void setUp() throws Exception {
        fixture = new DistanceSupportFixture();
        backend = fixture.backend.state;
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    /**
     * Parses the body and returns Event.Payload[0]; it throws if the report has no such path.
     */
    private static JsonObject payload(BackendState.Upload upload) {
        JsonObject report = JsonParser.parseString(upload.body).getAsJsonObject();
        return report.getAsJsonObject("Event").getAsJsonArray("Payload").get(0).getAsJsonObject();
    }

    @Test
    public void wearingTimeIsUploadedAsEventReport() {
        // The map key is the same identifier used as the paired-device key in the last test; the
        // value is the payload JSON as a string.
        Factory.instance.getUploader().sendWearingTimes(Collections.singletonMap("1234", "{\"Seconds\":3600}"));
        await(() -> backend.uploads().size() == 1);

        BackendState.Upload upload = backend.uploads().get(0);
        // The upload is authorised with a bearer token whose value starts with m2m-.
        assertTrue(upload.headers.get("Authorization").startsWith("Bearer m2m-"));
        assertEquals("application/vnd.galvemex.eventreport+json; version=1.0.4", upload.headers.get("Content-Type"));
        assertEquals("HI.WearingTime; version=1.1.0", upload.headers.get("X-Payload-Type"));
        assertEquals(3600, payload(upload).get("Seconds").getAsInt());
        JsonObject report = JsonParser.parseString(upload.body).getAsJsonObject();
        // The session id in the report's Identification block is "session", the same value passed
        // to UploadManagerDS in the last test.
        assertEquals("session", report.getAsJsonObject("Identification").get("SessionID").getAsString());
    }

    @Test
    public void serverErrorKeepsTheReportForTheNextUpload() throws Exception {
        // One failure is queued; the backend counts it down when it refuses an upload.
        backend.uploadFailures = 1;
        Factory.instance.getUploader().sendWearingTimes(Collections.singletonMap("1234", "{\"Seconds\":1}"));
        // Reaching zero shows the first attempt was made and refused.
        await(() -> backend.uploadFailures == 0);
        // Waiting a further 300 ms gives any immediate retry time to happen; uploads() must still
        // be empty afterwards, so the refused report is not stored.
        long settle = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > settle);
        assertTrue(backend.uploads().isEmpty());

        // The second send also delivers the kept report, and it goes out first: payload 1 arrives
        // before payload 2.
        Factory.instance.getUploader().sendWearingTimes(Collections.singletonMap("1234", "{\"Seconds\":2}"));
        await(() -> backend.uploads().size() == 2);
        List<BackendState.Upload> uploads = backend.uploads();
        assertEquals(1, payload(uploads.get(0)).get("Seconds").getAsInt());
        assertEquals(2, payload(uploads.get(1)).get("Seconds").getAsInt());
    }

    @Test
    public void productIdWithoutVersionIsUploadedWithUnknownVersion() {
        // A separate manager with its own EventQueue, so this report does not mix with the Factory
        // uploader's queue.
        UploadManagerDS uploadManager = new UploadManagerDS(fixture.context, "session", new EventQueue());
        // The device's third text argument ends up as HiType; no image version is given for it.
        PairedDevice device = new PairedDevice("1234", 1, "HI L", "SimHI", "handle", DeviceFittingSide.LEFT, 0);
        uploadManager.enqueue(UploadManager.UploadType.WearingTime, null, UploadManager.HiStateId.NONE,
                Collections.singletonMap("1234", device), Collections.singletonMap("1234", "{\"Seconds\":5}"));
        // Configuration and an app token are passed after enqueueing; the upload is awaited only
        // after this call.
        uploadManager.update(fixture.configuration.cloneAllParameters(), backend.issueToken(BackendState.APP, "dsapp"));
        await(() -> backend.uploads().size() == 1);

        JsonObject hi = JsonParser.parseString(backend.uploads().get(0).body).getAsJsonObject()
                .getAsJsonObject("Context").getAsJsonArray("Hi").get(0).getAsJsonObject();
        assertEquals("SimHI", hi.getAsJsonObject("HiVersion").get("HiType").getAsString());
        // A missing version is sent as the literal "unknown" rather than being left out.
        assertEquals("unknown", hi.getAsJsonObject("HiVersion").get("ImageVersion").getAsString());
    }
}
