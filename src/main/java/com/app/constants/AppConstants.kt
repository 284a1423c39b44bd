/*
 * Declares an empty singleton object with no constants or other members.
 */
package com.app.constants

object AppConstants
