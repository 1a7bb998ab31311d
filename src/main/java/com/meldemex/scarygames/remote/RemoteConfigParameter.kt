/*
 * Contract for any object whose key names a Remote Config parameter.
 */
package com.meldemex.scarygames.remote

interface RemoteConfigParameter {
    val key: String
}
