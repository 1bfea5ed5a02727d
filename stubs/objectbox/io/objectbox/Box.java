// Stand-in for ObjectBox's Box (only used on Arm): entities kept in memory by id, ids given from 1 on.
package io.objectbox;

import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class Box<T> {
    /**
     * Entities live only in this map and are gone when the process ends, unlike ObjectBox, which
     * keeps them in its database on disk.
     */
    private final TreeMap<Long, T> entities = new TreeMap<>();
    private final Property<T> idProperty;
    private long lastId;

    Box(Property<T> idProperty) {
        this.idProperty = idProperty;
    }

    public synchronized long put(T entity) {
        long id = (Long) idProperty.get(entity);
        if (id == 0) {
            id = ++lastId;
            idProperty.set(entity, id);
        }
        lastId = Math.max(lastId, id);
        entities.put(id, entity);
        return id;
    }

    public synchronized void remove(long id) {
        entities.remove(id);
    }

    public void remove(T entity) {
        remove((long) (Long) idProperty.get(entity));
    }

    public synchronized void removeAll() {
        entities.clear();
    }

    public synchronized List<T> getAll() {
        return new ArrayList<>(entities.values());
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this);
    }
}
