/*
 * Plain stand-in for the platform's TX: a new transaction on the stand-in's one connection.
 */
package kd.bos.db.tx;

public class TX {

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
