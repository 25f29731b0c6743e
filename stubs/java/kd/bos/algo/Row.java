/*
 * Plain stand-in for the platform's Row: one row of a query, by column name.
 */
package kd.bos.algo;

import java.util.Date;
import java.util.Map;

public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Date getDate(String column) {
        return (Date) values.get(column);
    }
}
