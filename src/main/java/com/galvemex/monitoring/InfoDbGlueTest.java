package com.galvemex.monitoring;

import android.content.Context;

import com.galvemex.sqliteinfodbprovider.SqLiteInfoDbProvider;

/** Info lookup for the monitoring core, read from the app's bundled info database. */
public class InfoDbGlueTest extends MOInfoAccessPoint {

    private final SqLiteInfoDbProvider infoDbProvider;

    public InfoDbGlueTest(Context context) {
        infoDbProvider = new SqLiteInfoDbProvider(context, "MobileInfoData.sqlite3");
    }

    @Override
    public MOStringResultOrError getInfoItemString(String productKey, String productVersion, String itemKey) {
        try {
            return new MOStringResultOrError(infoDbProvider.getInfoItemString(productKey, productVersion, itemKey), null);
        } catch (Exception e) {
            return new MOStringResultOrError(null, e.getMessage());
        }
    }
}
