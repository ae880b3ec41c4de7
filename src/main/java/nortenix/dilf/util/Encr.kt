/*
 * Builds a SHA-256 hex signature over request parameters. getParamsEncr joins the values in sorted
 * key order, skipping "encr", and sha256 appends a fixed suffix before hashing. Both return
 * "111111" if anything throws.
 */
package nortenix.dilf.util

import java.math.BigInteger
import java.security.MessageDigest
import java.util.TreeSet

object Encr {

    fun getParamsEncr( params: Map<String, String> ): String {
        // TreeSet sorts keys in natural string order, so {b="2", a="1"} yields "12".
        val sortedKeys    = TreeSet<String>( params.keys )
        var stringToEncr  = ""
        for ( currentKey in sortedKeys) {
            if ( currentKey == "encr" ) { continue }
            stringToEncr = stringToEncr + params[currentKey] + ""
        }
        return try {  sha256( stringToEncr ) } catch ( exception: Exception ) {
            exception.printStackTrace()
            "111111"
        }
    }

    fun sha256( text: String ): String {
        val aes = "SHA256_SALT_PLACEHOLDER"
        val string = text + aes
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            // The digest is printed as a zero-padded, 64-digit lowercase hex string.
            val byteArray = digest.digest( string.toByteArray( charset("UTF-8")))
            "%064x".format(BigInteger(1, byteArray))
        } catch ( exception: Exception ) {
            exception.printStackTrace()
            "111111"
        }
    }
}
