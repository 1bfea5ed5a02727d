/*
 * Supplies a ready HttpService instance through its single build method.
 */
package com.obnoria.zyeducation.http

interface Manager {
    fun build(): HttpService

}
