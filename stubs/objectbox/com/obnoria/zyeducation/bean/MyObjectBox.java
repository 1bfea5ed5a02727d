// Stand-in for the MyObjectBox class ObjectBox's processor generates (only used on Arm,
// where the ObjectBox stand-in replaces the library): builds the in-memory store.
package com.obnoria.zyeducation.bean;

import io.objectbox.BoxStore;
import io.objectbox.Property;

import java.util.HashMap;
import java.util.Map;

public final class MyObjectBox {
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder androidContext(Object context) {
            return this;
        }

        public BoxStore build() {
            Map<Class<?>, Property<?>> ids = new HashMap<>();
            ids.put(HistoryBean.class, HistoryBean_.id);
            return new BoxStore(ids);
        }
    }
}
