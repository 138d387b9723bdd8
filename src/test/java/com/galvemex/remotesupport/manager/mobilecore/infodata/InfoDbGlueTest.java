/*
 * Reads two items through InfoDbGlue built on the Robolectric application. ProductName for SimHI
 * 1.0 yields a result and no error, while an unknown item name yields an error and no result
 * instead of throwing.
 */
package com.galvemex.remotesupport.manager.mobilecore.infodata;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.galvemex.mobilecore.StringResultOrError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoDbGlueTest {

    @Test
    public void readsTheSimulatedProductsItemAndTurnsAMissingOneIntoAnError() {
        InfoDbGlue glue = new InfoDbGlue(RuntimeEnvironment.getApplication());

        StringResultOrError found = glue.getInfoItemString("SimHI", "1.0", "ProductName");
        StringResultOrError missing = glue.getInfoItemString("SimHI", "1.0", "NoSuchItem");

        assertNotNull(found.getResult());
        assertNull(found.getError());
        assertNull(missing.getResult());
        assertNotNull(missing.getError());
    }
}
