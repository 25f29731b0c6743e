/*
 * Plain stand-in for the platform's UrlService: the system property domain.contextUrl.
 */
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl");
    }
}
