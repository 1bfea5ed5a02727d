/*
 * Saves and reads strings, booleans and string sets in the private SharedPreferences file named by
 * PREFS_NAME. It also wipes a preferences file after removing the JPush alias. Every getter takes
 * a default that is returned when the key is absent. Every setter writes through apply(), which
 * updates the in-memory values at once and writes to disk asynchronously.
 */
package com.obnoria.zyeducation.http

import android.content.Context

import cn.jpush.android.api.JPushInterface

import java.util.HashSet
import java.util.LinkedHashSet

object ShareUtils {


    private val PREFS_NAME = "zyeducation"

    fun saveHashSet(context: Context, label: String, k: String, v: HashSet<String>) {
        val sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Because apply() updates memory immediately, a getHashSet call right after this sees the
        // new set before the disk write finishes.
        sharedPreferences.edit().putStringSet(k, v).apply()
    }

    fun getHashSet(context: Context, label: String, k: String, v: HashSet<String>): Set<String> {
        val sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // When k is absent, the default set v passed by the caller is returned.
        return sharedPreferences.getStringSet(k, v)!!
    }

    fun saveBoolean(context: Context, label: String, k: String, v: Boolean) {
        val sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        sharedPreferences.edit().putBoolean(k, v).apply()
    }

    fun getBoolean(context: Context, label: String, k: String, v: Boolean): Boolean {
        val sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return sharedPreferences.getBoolean(k, v)
    }

    fun saveStr(context: Context, label: String, k: String, v: String) {
        val sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        sharedPreferences.edit().putString(k, v).apply()
    }


    fun getStr(context: Context, label: String, k: String, v: String): String {
        val sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return sharedPreferences.getString(k, v)!!
    }

    fun saveLinkedHashSet(context: Context, label: String, k: String, v: LinkedHashSet<String>) {
        val sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        sharedPreferences.edit().putStringSet(k, v).apply();
    }

    /**
     * The read returns whatever Set SharedPreferences holds, so the order of the LinkedHashSet
     * that was saved is not guaranteed on reload.
     */
    fun getLinkedHashSet(context: Context, label: String, k: String, v: LinkedHashSet<String>): Set<String> {
        val sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return sharedPreferences.getStringSet(k, v)!!
    }

    /**
     * Clears the file named by name rather than PREFS_NAME, after asking JPush to delete the
     * alias.
     */
    fun clear(context: Context,name: String) {
        JPushInterface.deleteAlias(context,1);
        val sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
        sharedPreferences.edit().clear().apply()
    }

    /**
     * Same as the other clear, but for PREFS_NAME, so every value saved through this object is
     * removed.
     */
    fun clear(context: Context) {
        JPushInterface.deleteAlias(context,1);
        val sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        sharedPreferences.edit().clear().apply()
    }
}
