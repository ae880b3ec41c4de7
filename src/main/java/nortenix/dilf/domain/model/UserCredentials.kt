/*
 * Keeps the signed-in user's session in the activity's preferences under fixed keys: the two set
 * overloads write it, the getters read it back, and clean and signOut clear it. Every method takes
 * a nullable activity and, when it is null, writes nothing and reads as absent (false or null).
 * The auth string doubles as the signed-in flag, since isConnected and getAuth treat a missing or
 * empty value the same way. getTokenAndAuth builds on getToken and getAuth and needs both to be
 * non-empty.
 */
package nortenix.dilf.domain.model

import androidx.appcompat.app.AppCompatActivity
import io.paperdb.Paper
import nortenix.dilf.util.prefs
import nortenix.dilf.util.set

/**
 * Holds only a companion object, so callers use UserCredentials.set and the other methods without
 * an instance.
 */
class UserCredentials {
    companion object {
        private const val localClassName: String = "UserCredentials"
        private const val keyAuth: String = "auth"
        private const val keyChat: String = "chat"
        private const val keyUserID: String = "userId"
        private const val keyUser: String = "user"
        private const val keyIsPro: String = "ispro"
        private const val keyProExpired: String = "proexpired"
        private const val keyAdminPro: String = "adminpro"
        private const val keyAdminProExpired: String = "adminproexpired"
        private const val keyToken: String = "token"

        /**
         * Writes all eight session and premium keys; the premium flags and expiry strings are
         * stored exactly as given, with no check.
         */
        fun set(
                appCompatActivity: AppCompatActivity?,
                auth: String,
                chat: String,
                userID: Int,
                user: String,
                adminPro: Boolean,
                isPro: Boolean,
                proExpired: String,
                adminProExpired: String
        ) {
            // A null activity skips every write without raising an error.
            appCompatActivity?.let {
                val prefs = appCompatActivity.prefs()
                prefs[keyAuth] = auth
                prefs[keyChat] = chat
                prefs[keyUserID] = userID
                prefs[keyUser] = user
                prefs[keyAdminPro] = adminPro
                prefs[keyIsPro] = isPro
                prefs[keyProExpired] = proExpired
                prefs[keyAdminProExpired] = adminProExpired
            }
        }


        /**
         * Writes only the four session keys, so premium values left by an earlier full set stay as
         * they were.
         */
        fun set(
                appCompatActivity: AppCompatActivity?,
                auth: String,
                chat: String,
                userID: Int,
                user: String
        ) {
            appCompatActivity?.let {
                val prefs = appCompatActivity.prefs()
                prefs[keyAuth] = auth
                prefs[keyChat] = chat
                prefs[keyUserID] = userID
                prefs[keyUser] = user
            }
        }

        /**
         * True only for a non-empty auth string; after set with auth "" this returns false.
         */
        fun isConnected(appCompatActivity: AppCompatActivity?): Boolean {
            appCompatActivity?.let {
                val prefs = appCompatActivity.prefs()
                prefs.getString(keyAuth, null)?.let {
                    if (it.isNotEmpty()) {
                        return true
                    }
                }
            }
            return false
        }

        fun getAuth(appCompatActivity: AppCompatActivity?): String? {
            appCompatActivity?.let {
                val prefs = appCompatActivity.prefs()
                prefs.getString(keyAuth, null)?.let {
                    if (it.isNotEmpty()) {
                        return it
                    }
                }
            }
            return null
        }

        fun getToken(appCompatActivity: AppCompatActivity?): String? {
            appCompatActivity?.let {
                val prefs = appCompatActivity.prefs()
                prefs.getString(keyToken, null)?.let {
                    if (it.isNotEmpty()) {
                        return it
                    }
                }
            }
            return null
        }

        /**
         * Token is looked up before auth; if either is null or empty the result is null, otherwise
         * the pair holds token first and auth second.
         */
        fun getTokenAndAuth(appCompatActivity: AppCompatActivity?): Pair<String, String>? {
            getToken(appCompatActivity)?.let { token ->
                getAuth(appCompatActivity)?.let { auth ->
                    return Pair(token, auth)
                }
            }
            return null
        }

        /**
         * A null activity gives null, unlike the -1 for an absent stored id, so callers can tell
         * the two cases apart.
         */
        fun getUserID(appCompatActivity: AppCompatActivity?): Int? {
            appCompatActivity?.let {
                val prefs = appCompatActivity.prefs()
                // Missing value reads as -1
                return prefs.getInt(keyUserID, -1)
            }
            return null
        }

        /**
         * Writes null through the set operator for the same eight keys the full set overload
         * writes; the token key is not in this list.
         */
        fun clean(appCompatActivity: AppCompatActivity?) {
            appCompatActivity?.let {
                val prefs = appCompatActivity.prefs()
                prefs[keyAuth] = null
                prefs[keyChat] = null
                prefs[keyUserID] = null
                prefs[keyUser] = null
                prefs[keyAdminPro] = null
                prefs[keyIsPro] = null
                prefs[keyProExpired] = null
                prefs[keyAdminProExpired] = null
            }
        }

        /**
         * Signs out: the session and premium keys, the display options and the Paper cache go,
         * so the splash screen starts with no user.
         */
        fun signOut(appCompatActivity: AppCompatActivity?) {
            // clean runs first and handles a null activity itself, so with null neither step
            // touches storage.
            clean(appCompatActivity)
            appCompatActivity?.let {
                val prefs = appCompatActivity.prefs()
                // These display-option keys are literal strings rather than companion constants,
                // so a change to those key names has to be made here by hand.
                prefs["hidedistance"] = null
                prefs["usemetricsystem"] = null
                prefs["online_status"] = null
                // Runs only with a non-null activity, after the preference keys are cleared.
                Paper.book().destroy()
            }
        }
    }
}
