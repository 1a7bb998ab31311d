/*
 * Declares a single callback for signalling that showing an ad has completed.
 */
package com.meldemex.scarygames.utils

interface OnShowAdCompleteListener {
    fun onShowAdComplete()
}
