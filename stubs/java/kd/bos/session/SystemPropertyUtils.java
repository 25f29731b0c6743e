/*
 * Plain stand-in for the platform's SystemPropertyUtils: the Java system property of that name.
 */
package kd.bos.session;

public class SystemPropertyUtils {

    public static String getProptyByTenant(String key, String tenantId) {
        return System.getProperty(key);
    }
}
