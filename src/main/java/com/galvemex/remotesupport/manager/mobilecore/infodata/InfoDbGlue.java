package com.galvemex.remotesupport.manager.mobilecore.infodata;

import android.content.Context;

import com.galvemex.mobilecore.InfoAccessPoint;
import com.galvemex.mobilecore.StringResultOrError;
import com.galvemex.sqliteinfodbprovider.SqLiteInfoDbProvider;

/**
 * Adapts SqLiteInfoDbProvider to the mobilecore InfoAccessPoint interface. Lookups never throw to
 * the caller.
 */
public class InfoDbGlue implements InfoAccessPoint{

    private static final String INFO_DB_NAME = "MobileInfoData.sqlite3";

    private SqLiteInfoDbProvider infoDbProvider;

    public InfoDbGlue(Context context) {
        infoDbProvider = new SqLiteInfoDbProvider(context, INFO_DB_NAME);
    }

    /**
     * Get an info item string belonging to category 'category', inside table 'table' with name 'name'.
     * Getting an info item that does not exist results in an error result carrying the exception message.
     * @param category Info category column contents
     * @param table 'table' column contents
     * @param name 'name' column contents
     * @return The 'text' value of the info item, or the error message
     */
    @Override
    public StringResultOrError getInfoItemString(String category, String table, String name) {
        try {
            String infoItemString = infoDbProvider.getInfoItemString(category, table, name);
            return new StringResultOrError(infoItemString, null);
        }
        catch (Exception e) {
            // Every provider exception, including a missing item, becomes an error result. The
            // message is null when the exception carries none.
            return new StringResultOrError(null, e.getMessage());
        }
    }
}
