// Stand-in for ObjectBox's Query (only used on Arm): filters and orders the in-memory box.
package io.objectbox.query;

import io.objectbox.PropertyAccess;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Each call scans the whole box and keeps entities matching every condition; find with offset and
 * limit slices that list, and remove deletes the matches and returns their count.
 */
public class Query<T> {
    private final QueryBuilder<T> builder;

    Query(QueryBuilder<T> builder) {
        this.builder = builder;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<T> find() {
        List<T> result = new ArrayList<>();
        for (T entity : builder.box.getAll()) {
            boolean ok = true;
            for (int i = 0; i < builder.properties.size(); i++) {
                ok &= QueryBuilder.matches(PropertyAccess.get(builder.properties.get(i), entity), builder.values.get(i));
            }
            if (ok) result.add(entity);
        }
        if (builder.orderDesc != null) {
            result.sort(Comparator.comparing((T e) -> (Comparable) PropertyAccess.get(builder.orderDesc, e)).reversed());
        }
        return result;
    }

    public List<T> find(long offset, long limit) {
        List<T> all = find();
        int from = (int) Math.min(offset, all.size());
        int to = (int) Math.min(all.size(), from + limit);
        return new ArrayList<>(all.subList(from, to));
    }

    public long remove() {
        List<T> found = find();
        for (T entity : found) builder.box.remove(entity);
        return found.size();
    }
}
