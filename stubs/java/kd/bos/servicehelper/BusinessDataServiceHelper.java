/*
 * Plain stand-in for the platform's BusinessDataServiceHelper: reads the table named like the entity.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder("select ").append(fields).append(" from ").append(entity);
        for (int index = 0; index < filters.length; index++) {
            sql.append(index == 0 ? " where " : " and ").append(filters[index].toSql(params));
        }
        return DB.query(sql.toString(), params.toArray()).stream().map(DynamicObject::new).toArray(DynamicObject[]::new);
    }

    /**
     * This stub keeps no cache: each call queries afresh through load, unlike the platform's
     * loadFromCache, which serves rows from its cache.
     */
    public static Map<Object, DynamicObject> loadFromCache(String entity, QFilter[] filters) {
        Map<Object, DynamicObject> rows = new LinkedHashMap<>();
        for (DynamicObject row : load(entity, "*", filters)) {
            rows.put(row.getPkValue(), row);
        }
        return rows;
    }
}
