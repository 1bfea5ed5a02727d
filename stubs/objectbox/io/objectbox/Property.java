// Stand-in for ObjectBox's Property (only used on Arm): names a field of an entity class.
package io.objectbox;

import java.lang.reflect.Field;

/**
 * Reads and writes the named field by reflection, looking only at fields the entity's own class
 * declares.
 */
public class Property<T> {
    final String name;

    public Property(String name) {
        this.name = name;
    }

    Object get(T entity) {
        try {
            Field field = entity.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(entity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    void set(T entity, Object value) {
        try {
            Field field = entity.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(entity, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
