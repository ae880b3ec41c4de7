package fr.norvilio.azurkit.connectivity

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import java.io.ByteArrayOutputStream

/**
 * AKHTTPRequest: HTTP request library
 */
@Suppress("CanBeParameter")
internal class AKHTTPRequest : StringRequest {

    // region "Internal properties"
    private val httpMethod: Int
    private val headers: MutableMap<String, String>?
    private val bodyParams: HashMap<String, String>?
    private val image: AKHTTPImage?
    private val logs: AKHTTPConnectionLog

    // Custom 'content-type' for the body
    private val boundary = "14737809831466499882746641449"
    /**
     * Every part starts with CRLF, "--" and the boundary, then CRLF. The closing form adds a
     * trailing "--", which ends the multipart body.
     */
    private val boundaryEncapsulated = "\r\n--$boundary\r\n"
    private val boundaryClosing = "\r\n--$boundary--\r\n"
    // endregion

    // region "init"
    /**
     * Sets up a new HTTP request
     *
     * @param httpMethod       HTTP method
     * @param urlString        url of the destination
     * @param headers          headers of the request
     * @param bodyParams       parameters of the body
     * @param image            image to transfer
     * @param logs             debug logs of the request
     * @param successListener  callback called with the response as a String
     * @param errorListener    callback fired in case of error
     */
    constructor(
        httpMethod: Int,
        urlString: String,
        headers: MutableMap<String, String>?,
        bodyParams: HashMap<String, String>?,
        image: AKHTTPImage?,
        logs: AKHTTPConnectionLog,
        successListener: Response.Listener<String>,
        errorListener: Response.ErrorListener) : super(httpMethod, urlString, successListener, errorListener) {

        this.httpMethod = httpMethod
        this.headers = headers
        this.bodyParams = bodyParams
        this.image = image
        this.logs = logs
    }
    // endregion

    // region HTTP body
    /**
     * List of the headers of the HTTP call
     */
    override fun getHeaders(): MutableMap<String, String> {
        // This boundary must match the one written by getBody, or the server cannot split the
        // parts.
        val contentType = "multipart/form-data;boundary=$boundary; charset=utf-8"

        val optionalHeaders = this.headers
        return if (optionalHeaders == null) {
            hashMapOf("Content-Type" to contentType)
        } else {
            // Writes into the caller's map, so any Content-Type the caller set is replaced and the
            // map stays changed.
            optionalHeaders["Content-Type"] = contentType
            optionalHeaders
        }
    }

    /**
     * Body of the request
     *
     * @return Bytearray of the body of the request
     */
    override fun getBody(): ByteArray {
        // Generation of a String sequence to represent all the arguments
        var argumentsString = ""
        // Each param becomes one part. Its value has no trailing CRLF because the next boundary
        // begins with one.
        this.bodyParams?.forEach {
            argumentsString += this.addKeyValueStringToData(it.key, it.value)
        }

        // The image is always the last part, under the field name "upfile". It returns here, so
        // the closing boundary is written once.
        this.image?.let {
            val fileNameString = "Content-Disposition: form-data; name=\"upfile\"; filename=\"" + it.filename + "\"\r\n"
            argumentsString += boundaryEncapsulated
            argumentsString += fileNameString
            argumentsString += "Content-Type: image/jpeg\r\n\r\n"

            // Put everything into a bytearray
            val outputStream = ByteArrayOutputStream()
            outputStream.write(argumentsString.toByteArray(Charsets.UTF_8))

            // Add the image to the body
            outputStream.write(it.encodeImage())

            // Add the boundary at the end of the body
            outputStream.write(this.boundaryClosing.toByteArray(Charsets.UTF_8))
            return outputStream.toByteArray()
        }

        // With neither params nor image, the body comes from StringRequest's default.
        return if (argumentsString.isNotEmpty()) {
            argumentsString += this.boundaryClosing
            return argumentsString.toByteArray(Charsets.UTF_8)
        } else {
            super.getBody()
        }
    }
    // endregion

    // region Internal functions
    private fun addKeyValueStringToData(key: String, value: String): String {
        var str: String
        str = "Content-Disposition: form-data; name=\"" + key + "\"\r\n"
        str = boundaryEncapsulated + str
        str += "Content-Type: text\r\n\r\n"
        return str + value
    }
    // endregion

    // region Responses from delegates
    override fun parseNetworkResponse(response: NetworkResponse?): Response<String> {
        // Printing logs
        if (response != null) {
            // Logs before parsing, so ResponseTime excludes parse time.
            logs.printReceivedSuccess(response)
        } else {
            logs.printReceivedError()
        }
        return super.parseNetworkResponse(response)
    }
    // endregion
}
