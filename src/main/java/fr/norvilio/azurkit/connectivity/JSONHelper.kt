package fr.norvilio.azurkit.connectivity

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Class JSONHelper
 * Class containing a bunch of methods making it easier to retrieve of values from a JSONObject
 * and pack it into classic three types :
 *
 * String
 * Double
 * Int
 */
object JSONHelper {

    /**
     * JSON  String Helper
     */
    /** Check if the JSONObject contain the [key] has String  */
    @Throws(JSONException::class)
    fun stringControl(json: JSONObject, key: String): Boolean {
        // Same test as controlItem, so true means present and not JSON null. The value's type is
        // not checked.
        return controlItem(json, key)
    }

    /** Get the String Value from the [key] */
    @Throws(JSONException::class)
    fun getString(json: JSONObject, key: String): String? {
        // Returns null both when the key is absent and when its value is JSON null.
        return if (controlItem(json, key)) {
            json.getString(key)
        } else null

    }

    /** Get the String Value from the [key] */
    @Throws(JSONException::class)
    fun getString(json: JSONObject, key: String, defaultValue: String?): String {
        var defaultValue : String? = defaultValue
        // A null default is replaced by an empty string, so this overload never returns null.
        if (controlItem(json, key)) {
            return json.getString(key)
        } else if (defaultValue == null) {
            defaultValue = ""
        }
        return defaultValue
    }

    /**
     * JSON  Double Helper
     */
    /** Get the Double Value from the [key] */
    @Throws(JSONException::class)
    fun getDouble(json: JSONObject, key: String): Double {
        // -1.0 means absent or null here, so a stored -1.0 looks the same as a missing key.
        return if (controlItem(json, key)) {
            json.getDouble(key)
        } else -1.0
    }

    /** Check if the JSONObject contain the [key] has Double  */
    @Throws(JSONException::class)
    fun doubleControl(json: JSONObject, key: String): Boolean {
        return controlItem(json, key)
    }

    /** Get the Double Value from the [key] */
    @Throws(JSONException::class)
    fun getDouble(json: JSONObject, key: String, defaultValue: Double): Double {
        return if (controlItem(json, key) && !json.isNull(key)) {
            json.getDouble(key)
        } else defaultValue
    }

    /**
     * JSON  INT Helper
     */
    /** Get the Int Value from the [key] */
    @Throws(JSONException::class)
    fun getInt(json: JSONObject, key: String): Int {
        // -1 means absent or null here, so a stored -1 looks the same as a missing key.
        return if (controlItem(json, key)) {
            json.getInt(key)
        } else -1
    }

    /** Get the Int Value from the [key] */
    @Throws(JSONException::class)
    fun getInt(json: JSONObject, key: String, defaultValue: Int): Int {
        return if (controlItem(json, key)) {
            json.getInt(key)
        } else defaultValue
    }

    /** Check if the JSONObject contain the [key] has INT  */
    @Throws(JSONException::class)
    fun intControl(json: JSONObject, key: String): Boolean {
        return controlItem(json, key)
    }

    @Throws(JSONException::class)
    fun getBoolean(json: JSONObject, key: String): Boolean {
        return if (controlItem(json, key)) {
            json.getBoolean(key)
        } else false
    }

    /** Check if the JSONObject contain the [key] has Boolean  */
    @Throws(JSONException::class)
    fun booleanControl(json: JSONObject, key: String): Boolean {
        return controlItem(json, key)
    }


    /** Variable & Constant  */
    private val defaultSDF = SimpleDateFormat("yyyy-MM-dd")

    /** Get the Date from the [key] */
    @Throws(ParseException::class, JSONException::class)
    fun getDate(json: JSONObject, key: String, format: SimpleDateFormat = defaultSDF): Date? {
        val dateString = getString(json, key)

        // An absent or null key throws NullPointerException instead of returning null. Only an
        // empty string gives null.
        if (dateString !is String) {
            throw NullPointerException()
        }
        return if (dateString.length > 0) {
            format.parse(dateString)
        } else null

    }

    @Throws(JSONException::class)
    fun getStringList(json: JSONArray): List<String?> {
        val values = LinkedList<String?>()

        val size = json.length()

        for (i in 0 until size) {
            // JSON null elements are dropped, so positions shift against the array: ["a", null,
            // "b"] gives [a, b].
            if (!json.isNull(i)) {
                values.add(json.optString(i, ""))
            }
        }

        return values
    }

    @Throws(JSONException::class)
    fun getDoubleList(json: JSONArray): LinkedList<Double> {
        val values = LinkedList<Double>()

        val size = json.length()

        for (i in 0 until size) {
            if (!json.isNull(i)) {
                // Nulls are dropped, and an element optDouble cannot read as a number becomes 0.0
                // instead of throwing.
                values.add(json.optDouble(i, 0.0))
            }
        }

        return values
    }

    /** Helper Function  */
    fun controlItem(json: JSONObject, key: String): Boolean {
        // True only when the key exists and its value is not JSON null. Every control and get
        // method relies on this test.
        return json.has(key) && !json.isNull(key)
    }

    /**
     * Helper freestyle JSON
     */
    fun printJSONCreationExemple(): String {
        try {
            //Root JSON
            val root = JSONObject()

            //Man JSON
            val man = JSONObject()
            man.put("name", "alex")
            man.put("username", "alex111")
            // Age is stored as a string, so the output holds "111" in quotes, not a number.
            man.put("age", "111")

            root.put("man", man)

            return root.toString()
        } catch (e: JSONException) {
        }

        // Reached only when a put throws. The caller then gets an empty string.
        return ""
    }
}
