/*
 * Stores a LifecycleState under its enum name in private shared preferences. Both the file name
 * and the key are the package name followed by a string resource, and both functions must build
 * them the same way.
 */
package com.meldemex.scarygames.utils

import android.content.Context
import com.meldemex.scarygames.R

enum class LifecycleState {
    CHILD_BACK_PRESSED, DEFAULT
}

fun editLifecycleState(context: Context, lifecycleState: LifecycleState) {
    val sharedPrefKey = context.packageName + context.getString(R.string.shared_pref_key)
    val sharedPrefLifecycleKey = context.packageName + context.getString(R.string.shared_pref_lifecycle_key)

    val sharedPref = context.getSharedPreferences(
        sharedPrefKey, Context.MODE_PRIVATE
    ) ?: return

    with (sharedPref.edit()) {
        putString(sharedPrefLifecycleKey, lifecycleState.name)
        // apply() commits in memory at once and writes to disk in the background.
        apply()
    }
}

fun getLifecycleState(context: Context): LifecycleState {
    val sharedPrefKey = context.packageName + context.getString(R.string.shared_pref_key)
    val sharedPrefLifecycleKey = context.packageName + context.getString(R.string.shared_pref_lifecycle_key)

    val sharedPref = context.getSharedPreferences(
        sharedPrefKey, Context.MODE_PRIVATE
    )

    // A missing key yields DEFAULT. A stored string that is not a constant name makes valueOf
    // throw IllegalArgumentException.
    return LifecycleState.valueOf(sharedPref.getString(sharedPrefLifecycleKey, "DEFAULT") ?: "DEFAULT")
}
