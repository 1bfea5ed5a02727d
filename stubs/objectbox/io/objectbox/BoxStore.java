// Stand-in for ObjectBox's BoxStore (only used on Arm, where no served ObjectBox native library exists):
// keeps one in-memory Box per entity class.
package io.objectbox;

import java.util.HashMap;
import java.util.Map;

public class BoxStore {
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();
    private final Map<Class<?>, Property<?>> idProperties;

    public BoxStore(Map<Class<?>, Property<?>> idProperties) {
        this.idProperties = idProperties;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Box<T> boxFor(Class<T> entityClass) {
        Box<T> box = (Box<T>) boxes.get(entityClass);
        if (box == null) {
            box = new Box<>((Property<T>) idProperties.get(entityClass));
            boxes.put(entityClass, box);
        }
        return box;
    }
}
