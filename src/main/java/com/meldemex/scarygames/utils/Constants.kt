/*
 * Holds the splash launch key and two mutable top-level flags.
 */
package com.meldemex.scarygames.utils

const val SPLASH_LAUNCH = "com.meldemex.scarygames.splash_launch"

var usingAds = true
var usingSubs = true
