package com.galvemex.distancesupport.manager.configuration;

import java.util.Map;

public interface ConfigurationManager {

    /**
     * Reads the extras of an XML resource into a map of String values.
     */
    Map<String, Object> loadResourcesExtras(int resourceId);
}
