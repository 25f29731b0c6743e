/*
 * Plain stand-in for the platform's QFilter: a property compared with "=" or "in", turned into
 * parameterized SQL by the stand-ins.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class QFilter {

    private final String property;

    private final String compare;

    private final Object value;

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    /**
     * The SQL condition, its values added to params.
     */
    public String toSql(List<Object> params) {
        if (!"in".equalsIgnoreCase(compare)) {
            params.add(value);
            return property + " " + compare + " ?";
        }
        Collection<?> values = value instanceof Collection ? (Collection<?>) value : List.of(value);
        if (values.isEmpty()) {
            return "1 = 0";
        }
        params.addAll(new ArrayList<>(values));
        return property + " in (" + String.join(", ", Collections.nCopies(values.size(), "?")) + ")";
    }
}
