// Part of the ObjectBox stand-in (only used on Arm): lets the query package read entity fields.
package io.objectbox;

public final class PropertyAccess {
    private PropertyAccess() {
    }

    public static <T> Object get(Property<T> property, T entity) {
        return property.get(entity);
    }
}
