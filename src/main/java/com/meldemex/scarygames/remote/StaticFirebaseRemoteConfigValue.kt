/*
 * Fallback value that reports the static source and derives every conversion from the parameter's
 * toString text, which for ADS is its enum name. asBoolean is true only for "true", ignoring case.
 * asLong and asDouble throw NumberFormatException on non-numeric text.
 */
package com.meldemex.scarygames.remote

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue

class StaticFirebaseRemoteConfigValue(private val remoteConfigParameter: RemoteConfigParameter) :
    FirebaseRemoteConfigValue {
    override fun asLong(): Long {
        return remoteConfigParameter.toString().toLong()
    }

    override fun asDouble(): Double {
        return remoteConfigParameter.toString().toDouble()
    }

    override fun asString(): String {
        return remoteConfigParameter.toString()
    }

    override fun asByteArray(): ByteArray {
        return remoteConfigParameter.toString().encodeToByteArray()
    }

    override fun asBoolean(): Boolean {
        return remoteConfigParameter.toString().toBoolean()
    }

    override fun getSource(): Int {
        return FirebaseRemoteConfig.VALUE_SOURCE_STATIC
    }
}
