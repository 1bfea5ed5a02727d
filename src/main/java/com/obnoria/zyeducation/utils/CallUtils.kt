/*
 * Declares a singleton object with no members.
 */
package com.obnoria.zyeducation.utils

object CallUtils
