package com.galvemex.distancesupport.model.configuration;

import android.util.Log;

import com.galvemex.distancesupport.manager.configuration.ConfigurationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration is a model-side CONFIGURATION component that provides access to configuration parameters.
 */
public class Configuration {

    /**
     * Tag used for the log line written by setParameter.
     */
    private static final String TAG = Configuration.class.getSimpleName();

    private ConfigurationManager configurationManager;

    private Map<String, Object> parameters;

    public Configuration(ConfigurationManager configurationManager) {
        this.configurationManager = configurationManager;
        parameters = new HashMap<>();
    }

    public void setConfiguration(int resourceId) {
        Map<String, Object> configurationResource = configurationManager.loadResourcesExtras(resourceId);
        // Merges into the existing parameters: keys from this resource overwrite earlier values,
        // and keys it lacks are kept.
        parameters.putAll(configurationResource);
    }

    /**
     * Gets the configuration parameter associated with key.
     *
     * @param key the key to search for.
     * @return the configuration parameter associated with key or <b>null</b> if there is no configuration parameter.
     */
    public String getParameter(String key) {
        // Throws ClassCastException if the key holds a String array set by setParameterArray.
        return (String)parameters.get(key);
    }

    /**
     * Modifies the configuration parameter associated with key.
     *
     * @param key the key to search for.
     * @param value the new configuration parameter value.
     */
    public void setParameter(String key, String value) {
        Log.i(TAG, "setParameter: key = " + key + " value: " + value);
        parameters.put(key, value);
    }

    public String[] getParameterArray(String key) {
        // Throws ClassCastException if the key holds a plain String value.
        return (String[])parameters.get(key);
    }

    public void setParameterArray(String key, String[] value) {
        parameters.put(key, value);
    }

    /**
     * Copies the map so callers can keep the result while parameters change later. Values are
     * shared, except String arrays, which are copied so edits to them do not reach back.
     */
    public Map<String, Object> cloneAllParameters() {
        Map<String, Object> clonedParameters = new HashMap<>();
        for (String key : parameters.keySet()) {
            Object parameter = parameters.get(key);
            clonedParameters.put(key, parameter);
            if (parameter instanceof String[]) {
                // Replaces the shared array put just above with its own copy.
                clonedParameters.put(key, ((String[])parameter).clone());
            }
        }
        return clonedParameters;
    }
}
