/*
 * Plain stand-in for the platform's OrmUtils: the entity class itself serves as its type.
 */
package kd.bos.dataentity.utils;

public class OrmUtils {

    public static Class<?> getDataEntityType(Class<?> entityClass) {
        return entityClass;
    }
}
