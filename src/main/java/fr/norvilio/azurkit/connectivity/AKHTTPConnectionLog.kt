/*
 * Writes verbose Logcat traces for one HTTP request. The instance records the send time when it is
 * built. printSentLogs dumps the method, URL, headers, body, image filename and that time, and
 * later one of the two receive printers reports the elapsed time.
 * AKHTTPRequest.parseNetworkResponse calls printReceivedSuccess for a non-null response and
 * printReceivedError otherwise. Every printer returns at once when showLogs is false.
 */
package fr.norvilio.azurkit.connectivity

import android.util.Log
import com.android.volley.NetworkResponse
import fr.norvilio.azurkit.debug.AKTraceHelper
import fr.norvilio.azurkit.device.AKDateFormatterHelper
import java.util.Date

/**
 * AKHTTPConnectionLog: debug log of HTTP request
 */
internal class AKHTTPConnectionLog(
    private val httpMethod: String,
    private val urlString: String,
    private val headers: HashMap<String, String>?,
    private val bodyParams: HashMap<String, String>?,
    private val image: AKHTTPImage?,
    private val showLogs: Boolean) {

    private val localClassName = "AKHTTPConnectionLog"
    private val separatorChar = ';'
    /**
     * Shared by all three printers, so sent and received timestamps use one format down to the
     * millisecond.
     */
    private val dateFormatForLogs = "yyyy-MM-dd HH:mm:ss:SSS"
    private val timestampSent: Date

    // region "init"
    /**
     * Stores the moment the request is sent
     */
    init {
        // Response times are measured from construction, so an instance built well before the
        // request goes out would inflate every reported delay.
        this.timestampSent = Date()
    }
    // endregion

    // region Logs
    /**
     * Prints some logs about the request that we send (if logs are enabled)
     */
    fun printSentLogs() {
        if (!this.showLogs) {
            return
        }

        Log.v(localClassName, AKTraceHelper.getMethodName())
        Log.v(localClassName, "------------ URL SENT ------------")
        Log.v(localClassName, "URL          : $urlString")
        Log.v(localClassName, "HttpMethod   : $httpMethod")
        headers?.let {
            // concatHashMap appends the separator after every pair, so {a=1, b=2} prints as
            // a=1;b=2; in HashMap iteration order.
            val headersStr = AKURLHelper.concatHashMap(it, separatorChar)
            Log.v(localClassName, "Headers      : $headersStr")
        }
        bodyParams?.let {
            val body = AKURLHelper.concatHashMap(it, separatorChar)
            Log.v(localClassName, "Body         : $body")
        }
        image?.let {
            val image = it.filename
            Log.v(localClassName, "Image        : $image")
        }
        Log.v(localClassName, "Timestamp    : ${AKDateFormatterHelper.getDateString(timestampSent, dateFormatForLogs)}")
        Log.v(localClassName, "------------ URL SENT END ------------")
    }

    /**
     * Prints some logs when no response could be received from the server (if logs are enabled)
     */
    fun printReceivedError() {
        if (!showLogs) {
            return
        }

        Log.v(localClassName, AKTraceHelper.getMethodName())
        val now = Date()
        Log.v(localClassName, "\n------------ RESPONSE FROM SERVER ------------")
        Log.v(localClassName, "URL          : $urlString")
        Log.v(localClassName, "HttpMethod   : $httpMethod")
        Log.v(localClassName, "Timestamp    : ${AKDateFormatterHelper.getDateString(now, dateFormatForLogs)}")

        // Wall-clock difference in milliseconds: sent at ...:00:100 and failed at ...:00:350 gives
        // 250 ms.
        val delay = now.time - timestampSent.time
        Log.v(localClassName, "ResponseTime : $delay ms")
        Log.v(localClassName, "!!!! ERROR - IMPOSSIBLE TO GET THE RESPONSE !!!!")
        Log.v(localClassName, "---------- RESPONSE FROM SERVER END ----------\n")
    }

    /**
     * Prints some logs about the response that we receive from the server (if logs are enabled)
     */
    fun printReceivedSuccess(response: NetworkResponse) {
        if (!showLogs) {
            return
        }

        Log.v(localClassName, AKTraceHelper.getMethodName())
        val now = Date()
        Log.v(localClassName, "\n------------ RESPONSE FROM SERVER ------------")
        Log.v(localClassName, "URL          : $urlString")
        Log.v(localClassName, "HttpMethod   : $httpMethod")
        Log.v(localClassName, "Timestamp    : ${AKDateFormatterHelper.getDateString(now, dateFormatForLogs)}")

        val delay = now.time - timestampSent.time
        Log.v(localClassName, "ResponseTime : $delay ms")
        Log.v(localClassName, "StatusCode   : ${response.statusCode}")

        val responseBytes = response.data
        // The bytes are decoded as UTF-8 whatever charset the response declares, so bodies in
        // other encodings may print garbled.
        val responseString = String(responseBytes, Charsets.UTF_8)
        largeLog(localClassName, "ResponseData : $responseString")
        Log.v(localClassName, "---------- RESPONSE FROM SERVER END ----------\n")
    }

    // Logs the content in chunks of 4000 characters
    private fun largeLog(tag: String, content: String) {
        // Recurses on the remainder. A 9000-character string logs 4000, 4000 and 1000 characters
        // under the same tag with no marker between them, so words can be split across lines.
        if (content.length > 4000) {
            val chunk = content.substring(0, 4000)
            Log.v(tag, chunk)
            largeLog(tag, content.substring(4000))
        } else {
            Log.v(tag, content)
        }
    }
    // endregion
}
