/*
 * Enum parameters keyed by their lowercased constant names, so ADS reads "ads".
 */
package com.meldemex.scarygames.remote

enum class RemoteConfigParameters : RemoteConfigParameter {
    ADS;

    override val key: String = this.name.lowercase()
}
