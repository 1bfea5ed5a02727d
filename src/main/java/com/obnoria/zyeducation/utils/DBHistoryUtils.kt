/*
 * Keeps history entries in an ObjectBox box, checks them by name and type, and reads back the ten
 * highest-id entries of a type.
 */
package com.obnoria.zyeducation.utils

import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.bean.HistoryBean
import com.obnoria.zyeducation.bean.HistoryBean_
import io.objectbox.query.Query

object DBHistoryUtils {
    private val historyBox = BaseApp.boxStore.boxFor(HistoryBean::class.java)!!
    private lateinit var historyQuery :Query<HistoryBean>

    fun put(historyBean: HistoryBean?) {
        // Insertion is skipped when an entry with the same name and type already exists, so put
        // never adds a duplicate of that pair.
        if (isExist(historyBean?.name ,historyBean?.type)) return
        historyBox.put(historyBean)
    }

    fun remove(historyBean: HistoryBean?) {
        historyBox.remove(historyBean)
    }

    fun remove(id: Long) {
        historyBox.remove(id)
    }

    fun removeAll() {
        historyBox.removeAll()
    }
    fun removeAllOfType(type: Int) {
        historyBox.query().equal(HistoryBean_.type , type.toLong()).build().remove()
    }

    fun isExist(name:String? , type: Int?):Boolean{
        // A null type is matched as type 1, and the query is rebuilt on every call and stored in
        // the shared field.
        historyQuery = historyBox.query().equal(HistoryBean_.name , name).equal(HistoryBean_.type , type?.toLong() ?:1).build()
        return historyQuery.find().isNotEmpty()
    }

    fun queryAll(type: Int): MutableList<HistoryBean> {
        historyQuery = historyBox.query().equal(HistoryBean_.type , type.toLong()).orderDesc(HistoryBean_.id).build()
        // With ids in descending order, offset 0 and limit 10 return at most the ten highest-id
        // entries of the type.
        return historyQuery.find(0,10)
    }

}
