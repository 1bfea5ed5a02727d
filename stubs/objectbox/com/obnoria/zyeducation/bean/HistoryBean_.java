// Stand-in for the class ObjectBox's processor generates for HistoryBean (only used on Arm,
// where the ObjectBox stand-in replaces the library).
package com.obnoria.zyeducation.bean;

import io.objectbox.Property;

public final class HistoryBean_ {
    public static final Property<HistoryBean> id = new Property<>("id");
    public static final Property<HistoryBean> name = new Property<>("name");
    public static final Property<HistoryBean> type = new Property<>("type");
}
