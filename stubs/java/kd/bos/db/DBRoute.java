/*
 * Plain stand-in for the platform's DBRoute: the name of a database route; all routes share one database here.
 */
package kd.bos.db;

public class DBRoute {

    private final String name;

    private DBRoute(String name) {
        this.name = name;
    }

    public static DBRoute of(String name) {
        return new DBRoute(name);
    }
}
