package com.galvemex.remotesupport.model.configuration

/**
 * A class that stores all configurations for the different remote support components.
 *
 * This class allows setting remote support parameters at a single point. The parameters are used
 * by the internal logic of remote support.
 */
class RSConfiguration {

    /**
     * Holds either a String or an array per key; setting an existing key replaces the previous
     * value, whatever its type.
     */
    private val parameterMap: MutableMap<String, Any> = mutableMapOf()

    /**
     * Gets all set parameters as Map. The parameters are usually of type `String` or `Array<String>`
     *
     * @return copy of all parameters that were previously set
     */
    fun getParameters(): Map<String, Any> = parameterMap.toMutableMap()

    /**
     * Sets a specific remote support parameter
     *
     * @param parameter value connected with the given key
     * @param key identifier for the parameter
     */
    fun setParameter(parameter: String, key: String) {
        parameterMap[key] = parameter
    }

    /**
     * Sets a specific array with RemoteSupport parameters
     *
     * @param parameterArray array to be set as parameter value
     * @param key identifier for the parameters
     */
    fun setArray(parameterArray: Array<String>, key: String) {
        // The copy keeps later changes to the caller's array from altering the stored value.
        parameterMap[key] = parameterArray.clone()
    }

    /**
     * Sets multiple parameters at once
     *
     * @param parameters A dictionary with the keys and values being set as parameters.
     */
    fun setParameters(parameters: Map<String, Any>) {
        for (entry in parameters.entries) {
            // Arrays are copied as in setArray; any other value is stored as the same reference.
            parameterMap[entry.key] = when (entry.value) {
                is String -> entry.value
                is Array<*> -> (entry.value as Array<*>).clone()
                else -> entry.value
            }
        }
    }

    /**
     * Gets a specific parameter for a key.
     *
     * @param key The name of the parameter to be returned.
     */
    fun getParameter(key: String): String? = parameterMap[key] as? String

    /**
     * Gets a specific array for a key.
     *
     * @param key The name of the array to be returned.
     */
    fun getArray(key: String): Array<String>? = parameterMap[key] as? Array<String>

    /**
     * Gets a specific parameter for a key as Integer.
     *
     * @param key The name of the parameter to be returned.
     */
    fun getInteger(key: String): Int? {
        // Only String values are converted: a missing key or a non-String value gives null, "42"
        // gives 42, and a non-numeric text such as "4x" makes toInt throw NumberFormatException.
        val value = parameterMap[key] as? String
        return value?.toInt()
    }
}
