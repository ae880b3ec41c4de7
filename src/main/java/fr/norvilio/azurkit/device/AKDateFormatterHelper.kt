/*
 * Converts between date strings and Date values using SimpleDateFormat objects built from a
 * pattern and the device's default locale. The pattern-taking methods build a new formatter on
 * every call through getSimpleDateFormat, while the getDate overload that takes a formatter parses
 * with it directly. getDateStringWithOutputPattern parses with one pattern and then formats with
 * another, and any parse failure surfaces as ParseException.
 */
package fr.norvilio.azurkit.device

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AKDateFormatterHelper {
    companion object {
        fun getSimpleDateFormat(inputPattern: String): SimpleDateFormat {
            // The default locale decides the language of text fields such as month or day names in
            // the pattern, so the same pattern can give different strings on differently
            // configured devices.
            return SimpleDateFormat(inputPattern, Locale.getDefault())
        }

        @Throws(ParseException::class)
        fun getDate(dateString: String, simpleDateFormat: SimpleDateFormat): Date {
            return simpleDateFormat.parse(dateString)
        }

        fun getDateString(date: Date, inputPattern: String): String {
            val simpleDateFormat = getSimpleDateFormat(inputPattern)
            return simpleDateFormat.format(date)
        }

        @Throws(ParseException::class)
        fun getDate(dateString: String, inputPattern: String): Date {
            val simpleDateFormat = getSimpleDateFormat(inputPattern)
            return getDate(dateString, simpleDateFormat)
        }

        @Throws(ParseException::class)
        fun getDateStringWithOutputPattern(dateString: String, inputPattern: String, outputPattern: String): String {
            val inputDateFormat = getSimpleDateFormat(inputPattern)
            val date = inputDateFormat.parse(dateString)
            val outputDateFormat = getSimpleDateFormat(outputPattern)
            return outputDateFormat.format(date)
        }
    }
}
