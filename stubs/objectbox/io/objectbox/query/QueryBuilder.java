// Stand-in for ObjectBox's QueryBuilder (only used on Arm): equality conditions and one descending order.
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class QueryBuilder<T> {
    final Box<T> box;
    final List<Property<T>> properties = new ArrayList<>();
    final List<Object> values = new ArrayList<>();
    Property<T> orderDesc;

    public QueryBuilder(Box<T> box) {
        this.box = box;
    }

    public QueryBuilder<T> equal(Property<T> property, long value) {
        properties.add(property);
        values.add(value);
        return this;
    }

    public QueryBuilder<T> equal(Property<T> property, String value) {
        properties.add(property);
        values.add(value);
        return this;
    }

    public QueryBuilder<T> orderDesc(Property<T> property) {
        // A later call replaces the earlier one here, whereas ObjectBox applies several order
        // calls in turn, with the first ranking highest.
        orderDesc = property;
        return this;
    }

    public Query<T> build() {
        return new Query<>(this);
    }

    static boolean matches(Object fieldValue, Object wanted) {
        if (fieldValue instanceof Number && wanted instanceof Number) {
            return ((Number) fieldValue).longValue() == ((Number) wanted).longValue();
        }
        return Objects.equals(fieldValue, wanted);
    }
}
