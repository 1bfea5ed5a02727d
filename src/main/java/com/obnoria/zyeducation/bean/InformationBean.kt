/*
 * Holds one information item: ids, one- and two-level type codes and names, read flag, view count,
 * description, image, video, image-text body, top flag and creation time.
 */
package com.obnoria.zyeducation.bean

class InformationBean{
    var  id:String?=null
        private set
    var  informationId:String?=null
        private set
    var  type:String?=null
        private set
    var  twoType:String?=null
        private set
    var  oneType:String?=null
        private set
    var  isRead:String?=null
        private set
    /**
     * Every field is a nullable String with a private setter; numeric-looking values such as
     * pageviews must be parsed by the caller.
     */
    var  pageviews:String?=null
        private set
    var  describetion:String?=null
        private set
    var  img:String?=null
        private set
    var  id2:String?=null
        private set
    var  title:String?=null
        private set
    var  state:String?=null
        private set
    var  createTime:String?=null
        private set
    var  imageText:String?=null
        private set
    var  video:String?=null
        private set
    var  oneName:String?=null
        private set
    var  twoName:String?=null
        private set
    var  userId:String?=null
        private set
    var  isTop:String?=null
        private set
}
