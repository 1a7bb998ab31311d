/*
 * Static helpers: one does nothing, the other builds a NotificationChannel from id, name and
 * importance.
 */
package com.meldemex.scarygames.app

import android.app.NotificationChannel

// Synthetic class

object MyKeyExternalSyntheticApiModelOutline0 {

    @JvmStatic
    fun m(): Unit = Unit

    @JvmStatic
    fun m(
        channelId: String,
        channelName: CharSequence,
        importance: Int,
    ): NotificationChannel = NotificationChannel(channelId, channelName, importance)
}
