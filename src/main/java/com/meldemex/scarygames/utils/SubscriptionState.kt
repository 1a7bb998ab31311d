/*
 * Persists a three-valued subscription state in private shared preferences, writing the enum name
 * and reading it back. Both methods build the file and key names from the package name plus string
 * resources, so those names must stay the same in both.
 */
package com.meldemex.scarygames.utils

import android.content.Context
import android.content.Context.MODE_PRIVATE
import com.meldemex.scarygames.R

object SubscriptionState {
    enum class State {
        ACTIVE,
        UNACTIVE,
        UNDEFINED
    }

    fun editSubscriptionState(context: Context, isSubscribed: State) {
        val sharedPref = context.getSharedPreferences(
            context.packageName + context.getString(R.string.shared_pref_key),
            MODE_PRIVATE
        ) ?: return
        with (sharedPref.edit()) {
            putString((context.packageName + context.getString(R.string.shared_pref_subs_key)), isSubscribed.name)
            apply()
        }
    }
    fun isSubscribed(context: Context):State{
        val sharedPref = context.getSharedPreferences(
            context.packageName + context.getString(R.string.shared_pref_key),
            MODE_PRIVATE)

        val string = sharedPref.getString(
                context.packageName + context.getString(R.string.shared_pref_subs_key),
                "UNDEFINED")
        // A missing key yields UNDEFINED, while a stored string that is not a State name makes
        // valueOf throw.
        return State.valueOf( string?:"UNDEFINED")
    }
}
