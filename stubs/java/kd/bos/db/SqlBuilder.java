/*
 * Plain stand-in for the platform's SqlBuilder: collects SQL text.
 */
package kd.bos.db;

public class SqlBuilder {

    private final StringBuilder sql = new StringBuilder();

    public SqlBuilder append(String text) {
        sql.append(text);
        return this;
    }
}
