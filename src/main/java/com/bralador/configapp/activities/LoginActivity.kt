package com.bralador.configapp.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bralador.configapp.R
import com.bralador.configapp.dialogs.frontline.InformationDialog
import com.bralador.configapp.utils.Preferences
import com.bralador.configapp.views.AuthEditText
import com.bralador.configapp.views.CustomButton

/**
 * The launcher. A stored user goes straight on to MainActivity; otherwise the user name is asked
 * for and stored, and MainActivity's log-out brings the user back here. No account server is
 * asked: the stored name is what the rest of the app reads through Preferences.
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Preferences.isLoggedIn()) {
            openMainActivity()
            return
        }

        setContentView(R.layout.activity_login)
        findViewById<AuthEditText>(R.id.activity_login_password).enablePassword()

        findViewById<CustomButton>(R.id.activity_login_button).setOnClickListener {
            val user = findViewById<AuthEditText>(R.id.activity_login_user).editText.text.toString()
            // A blank user would not count as logged in, so it is refused here.
            if (user.isBlank()) {
                InformationDialog.show(this, R.string.dialog_information_title, R.string.some_fields_are_blank)
            } else {
                Preferences.setLoggedUser(user)
                openMainActivity()
            }
        }
    }

    // finish() keeps Back in MainActivity from returning to the log-in screen.
    private fun openMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
