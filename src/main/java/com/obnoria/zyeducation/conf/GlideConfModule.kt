/*
 * Declares the app's Glide module for annotation processing, with no options of its own.
 */
package com.obnoria.zyeducation.conf

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class GlideConfModule : AppGlideModule(){

}
