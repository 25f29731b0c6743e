/*
 * Plain stand-in for the platform's LicenseServiceHelper: it holds no overseas licence.
 */
package kd.bos.servicehelper.license;

public class LicenseServiceHelper {

    public static boolean isOverSeaProduct() {
        return false;
    }
}
