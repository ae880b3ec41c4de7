package fr.norvilio.azurkit.connectivity

import android.text.TextUtils
import android.util.Log
import fr.norvilio.azurkit.debug.AKTraceHelper
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.LinkedList

/**
 * AKURLHelper
 */
class AKURLHelper {

    companion object {

        private const val localClassName = "AKURLHelper"

        /**
         * Concatenates Strings of a LinkedList with commas for a display in a single row
         *
         * @param list LinkedList of Strings
         * @return String containing all the Strings of the LinkedList
         */
        fun concatStringWithCommas(list: LinkedList<String>): String {
            // Both overloads give "a,b,c"; an empty list gives "".
            return list.joinToString(separator = ",")
        }

        /**
         * Concatenates Strings of a List with commas for a display in a single row
         *
         * @param list Liste de Strings
         * @return String containing all the Strings of the List
         */
        fun concatStringWithCommas(list: List<String>): String {
            return TextUtils.join(",", list)
        }

        /**
         * Concatenates a HashMap in a String, with a custom separator added after every value
         * (including the last one)
         *
         * @param list HashMap to concatenate
         * @param separator Separator to use after every value
         * @return String containing all the Strings of the HashMap
         */
        fun concatHashMap(list: HashMap<String, String>, separator: Char): String {
            var str = ""
            for (entry in list) {
                // The separator follows every pair, including the last, e.g. "a=1;b=2;". Order
                // follows HashMap iteration, not insertion.
                str += entry.key + "=" + entry.value + separator
            }
            return str
        }

        /**
         * Builds an URL from a baseURL and a list of parameters
         *
         * @param baseURL URL sans arguments
         * @param params  List des paramètres
         * @param showLogs Prints the name of the method if true
         * @return Full URL
         */
        fun buildURL(baseURL: String, params: HashMap<String, String>, showLogs: Boolean = false): String {
            if (showLogs) {
                Log.v(AKTraceHelper.getClass(localClassName), AKTraceHelper.getMethodName())
            }

            var argumentsString = ""
            var first = true
            for (entry in params.entries) {
                val key = entry.key
                val value = entry.value

                // If there are parameters, we need to separate them with "&"
                if (key.isNotEmpty() && value.isNotEmpty()) {
                    if (first) {
                        argumentsString += key + "=" + value
                        first = false
                    } else {
                        argumentsString += "&$key=$value"
                    }
                }
            }

            return if (baseURL.isEmpty()) {
                argumentsString
            } else {
                if (baseURL.last() == '?') {
                    baseURL + argumentsString
                } else {
                    "$baseURL?$argumentsString"
                }
            }
        }

        /**
         * Encodes characters so that they can be used in an URL
         *
         * @param s String to encode
         * @return Encoded String
         */
        fun encodeURIComponent(s: String): String {
            return try {
                // URLEncoder does form encoding, turning a space into '+'. The replacements below
                // turn '+' into %20 and leave ! ' ( ) ~ literal, e.g. "a b!" becomes "a%20b!".
                var str = URLEncoder.encode(s, "UTF-8")
                str = str.replace("\\+".toRegex(), "%20")
                str = str.replace("\\%21".toRegex(), "!")
                str = str.replace("\\%27".toRegex(), "'")
                str = str.replace("\\%28".toRegex(), "(")
                str = str.replace("\\%29".toRegex(), ")")
                str = str.replace("\\%7E".toRegex(), "~")

                str
            } catch (e: UnsupportedEncodingException) {
                s
            }
        }
    }
}
