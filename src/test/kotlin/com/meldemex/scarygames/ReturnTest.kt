/*
 * Tests returns to the foreground. Closing a child screen leaves the user on the list, while
 * leaving the app and coming back restarts at the splash screen. The first return only loads an
 * app open ad, and the second shows it.
 */
package com.meldemex.scarygames

import com.meldemex.scarygames.screens.ChooseModActivity
import com.meldemex.scarygames.screens.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class ReturnTest : AppTest() {
    @Test
    fun `a return from the background restarts at the splash screen, a return from a child screen does not`() {
        phone.tap(openModList().binding.mod1)
        phone.back()
        top<ChooseModActivity>()
        phone.leaveAndReturn()
        top<SplashScreenActivity>()
    }

    @Test
    fun `a return to the foreground loads the app open ad and the next return shows it`() {
        phone.launch()
        phone.leaveAndReturn()
        assertEquals(0, shown("AppOpenAd"))
        phone.leaveAndReturn()
        assertEquals(1, shown("AppOpenAd"))
    }
}
