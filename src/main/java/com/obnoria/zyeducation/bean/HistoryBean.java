/*
 * ObjectBox entity for one search-history entry. The type field separates the two searches that
 * share this one box.
 */
package com.obnoria.zyeducation.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * 类的介绍:搜索历史（ObjectBox）
 */
@Entity
public class HistoryBean {
    /**
     * Following ObjectBox's rule, an id of 0 on put makes the store assign a new id.
     */
    @Id
    long id;
    String name;
    int type;      // 1 首页搜索 2 订单搜索

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
