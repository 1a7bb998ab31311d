package com.meldemex.scarygames

import com.meldemex.scarygames.screens.ChooseModActivity
import com.meldemex.scarygames.screens.SplashScreenActivity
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
}
