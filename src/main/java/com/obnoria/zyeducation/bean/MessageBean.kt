/*
 * Pairs an optional int type with optional string data; one-argument constructors leave the other
 * null.
 */
package com.obnoria.zyeducation.bean

class MessageBean {
    var type:Int ?= null
    var data:String ?= null
    constructor(t:Int,d:String){
        type = t
        data = d
    }
    constructor(t:Int){
        type = t
    }
    constructor(d:String){
        data = d
    }
}
