/*
 * Plain stand-in for the platform's ResManager: no translations here, so the default text is returned.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project) {
        return text;
    }
}
