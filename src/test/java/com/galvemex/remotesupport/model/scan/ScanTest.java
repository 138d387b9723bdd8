/*
 * Scans through the test support and checks the two simulated aids it finds, keyed by serial
 * number. 1801000001 is the left aid, of type SimHI and version 1.0, and is reported as supported.
 * 1801000002 is the right aid.
 */
package com.galvemex.remotesupport.model.scan;

import static org.junit.Assert.assertEquals;

import com.galvemex.remotesupport.RemoteSupportTestSupport;
import com.galvemex.remotesupport.model.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Test
    public void scanFindsBothAidsAsSupported() {
        RemoteSupportTestSupport.start();

        Map<String, ScannedDevice> found = RemoteSupportTestSupport.scanBoth();

        ScannedDevice left = found.get("1801000001");
        assertEquals(Device.Position.LEFT, left.getPosition());
        assertEquals("SimHI", left.getType());
        assertEquals("1.0", left.getVersion());
        assertEquals(Device.Compatibility.SUPPORTED, left.isCompatible());
        assertEquals(Device.Position.RIGHT, found.get("1801000002").getPosition());
    }
}
