package com.galvemex.remotesupport.manager.mobilecore.infodata;

import com.galvemex.mobilecore.StringResultOrError;
import com.galvemex.monitoring.MOInfoAccessPoint;
import com.galvemex.monitoring.MOStringResultOrError;

/**
 * Exposes an InfoDbGlue to the monitoring library by copying its result into the monitoring result
 * type.
 */
public class InfoDbGlueForMonitoring extends MOInfoAccessPoint {


    private InfoDbGlue InfoDbGlue;
    public InfoDbGlueForMonitoring (InfoDbGlue infoDbGlue) {
        this.InfoDbGlue = infoDbGlue;
    }

    /**
     * Get an info item string belonging to category 'category', inside table 'table' with name 'name'.
     * Getting an info item that does not exist results in an error result.
     * @param category Info category column contents
     * @param table 'table' column contents
     * @param name 'name' column contents
     * @return The 'text' value of the info item, or the error message
     */
    @Override
    public MOStringResultOrError getInfoItemString(String category, String table, String name){
        StringResultOrError infoItemString = this.InfoDbGlue.getInfoItemString(category,table,name);
        // Result and error pass through unchanged, so a missing item still arrives as an error
        // value rather than an exception.
        return new MOStringResultOrError (infoItemString.getResult(), infoItemString.getError());

    }
}
