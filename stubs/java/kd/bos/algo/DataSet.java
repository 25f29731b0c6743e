/*
 * Plain stand-in for the platform's DataSet: the rows of a query, read in order.
 */
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataSet implements AutoCloseable {

    private final List<Map<String, Object>> rows;

    private final Iterator<Map<String, Object>> cursor;

    public DataSet(List<Map<String, Object>> rows) {
        this.rows = rows;
        this.cursor = rows.iterator();
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public Row next() {
        return new Row(cursor.next());
    }

    @Override
    public void close() {
    }
}
