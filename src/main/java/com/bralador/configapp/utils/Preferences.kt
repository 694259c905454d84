/*
 * Keeps the logged-in user name in shared preferences; a missing or blank value counts as logged
 * out.
 */
package com.bralador.configapp.utils

class Preferences {

    companion object {
        private const val LOGGED_USER = "logged_user"

        fun isLoggedIn(): Boolean {
            val user = getPreferences().getString(LOGGED_USER, "")
            return !user.isNullOrBlank()
        }

        fun getLoggedUser(): String? {
            return getPreferences().getString(LOGGED_USER, "")
        }

        fun setLoggedUser(user: String): Boolean {
            // commit writes synchronously and returns whether the write succeeded.
            return getPreferences().edit().putString(LOGGED_USER, user).commit()
        }
    }
}
