/*
 * Plain stand-in for the platform's JSONUtils: JSON read with Jackson.
 */
package kd.bos.util;

import kd.bos.dataentity.serialization.SerializationUtils;

public class JSONUtils {

    public static <T> T cast(String json, Class<T> type, boolean ignoreUnknown) {
        return SerializationUtils.fromJsonString(json, type);
    }
}
