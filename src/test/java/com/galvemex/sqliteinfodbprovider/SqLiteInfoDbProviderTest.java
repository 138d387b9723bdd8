/*
 * Reads items by product, version and item name from the MobileInfoData.sqlite3 database through
 * SqLiteInfoDbProvider, and checks that a miss in any of the three throws. It also checks that
 * InfoAccessImpl over InfoDbGlue turns a failed lookup into an IllegalStateException that carries
 * the glue's error.
 */
package com.galvemex.sqliteinfodbprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.galvemex.remotecontrol.InfoAccessImpl;
import com.galvemex.remotesupport.manager.mobilecore.infodata.InfoDbGlue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqLiteInfoDbProviderTest {

    private final SqLiteInfoDbProvider provider = new SqLiteInfoDbProvider(RuntimeEnvironment.getApplication(), "MobileInfoData.sqlite3");

    @Test
    public void infoItemTextIsReturnedWithItsLines() throws Exception {
        assertEquals("Simulated hearing aid", provider.getInfoItemString("SimHI", "1.0", "ProductName"));
        // DeviceInfo is found for SimHI even with an empty version. Its XML keeps its line breaks:
        // after splitting on newlines, the declaration is at index 0 and the Family element,
        // indented by two spaces, is at index 2.
        String xml = provider.getInfoItemString("SimHI", "", "DeviceInfo");

        assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>", xml.split("\n")[0]);
        assertEquals("  <Family>SimHI</Family>", xml.split("\n")[2]);
    }

    @Test
    public void unknownProductOrItemIsNotFound() {
        assertThrows(Exception.class, () -> provider.getInfoItemString("Unknown", "1.0", "ProductName"));
        assertThrows(Exception.class, () -> provider.getInfoItemString("SimHI", "2.0", "ProductName"));
        assertThrows(Exception.class, () -> provider.getInfoItemString("SimHI", "1.0", "Unknown"));

        // The remote control's access to the database fails with the lookup's own message.
        InfoDbGlue glue = new InfoDbGlue(RuntimeEnvironment.getApplication());
        IllegalStateException failure = assertThrows(IllegalStateException.class,
                () -> new InfoAccessImpl(glue).getInfoItemXml("Unknown", "1.0", "ProductName"));
        // The glue itself returns a result instead of throwing, and that result's getError is the
        // expected message.
        assertEquals(glue.getInfoItemString("Unknown", "1.0", "ProductName").getError(), failure.getMessage());
    }
}
