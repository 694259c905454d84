/*
 * Drives LoginActivity under Robolectric: a helper types a name, clicks login and runs the main
 * thread. One test follows a name through to MainActivity's first screen; the other checks that a
 * blank name is refused.
 */
package com.bralador.configapp.activities

import androidx.navigation.findNavController
import com.bralador.configapp.R
import com.bralador.configapp.AppRunner
import com.bralador.configapp.TestApp
import com.bralador.configapp.utils.Preferences
import com.bralador.configapp.views.AuthEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

import org.robolectric.Shadows.shadowOf

@RunWith(AppRunner::class)
class LoginActivityTest {

    private fun logIn(user: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<AuthEditText>(R.id.activity_login_user).editText.setText(user)
        login.findViewById<android.view.View>(R.id.activity_login_button).performClick()
        // Runs what the click queued on the main thread, so isFinishing and the started intent are
        // settled before a test reads them.
        TestApp.idle()
        return login
    }

    @Test
    fun userLogsInAndReachesTheFarmProfiles() {
        val login = logIn("anna")
        assertTrue(login.isFinishing)
        assertEquals("anna", Preferences.getLoggedUser())
        val next = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        // Robolectric records the started intent without launching it, so MainActivity is built
        // here to see its first destination.
        val main = TestApp.startMain("anna")
        assertEquals(R.id.farmProfilesFragment, main.findNavController(R.id.nav_host_fragment).currentDestination!!.id)
    }

    @Test
    fun blankUserIsRefused() {
        // Whitespace only, so the refusal covers a name that is blank but not empty.
        val login = logIn("  ")
        assertFalse(login.isFinishing)
        assertFalse(Preferences.isLoggedIn())
        assertTrue(TestApp.shownTexts(login).contains(login.getString(R.string.some_fields_are_blank)))
    }
}
