/*
 * Sends HTTP requests through Volley and hands the response body back as a string through a
 * success or an error callback. sendRequestForString checks connectivity and folds the caller's
 * two callbacks into one completion. It then passes that completion to sendRequest, which maps the
 * method, adds query parameters to the URL, logs the request, and queues an AKHTTPRequest. The
 * companion object holds one RequestQueue that every call shares, and results arrive later through
 * the Volley listeners.
 */
package fr.norvilio.azurkit.connectivity

import android.content.Context
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import fr.norvilio.azurkit.R
import fr.norvilio.azurkit.debug.AKTraceHelper

class AKHTTPConnection() {

    enum class HttpMethod {
        GET,
        POST,
        PUT,
        DELETE
    }

    companion object {
        private const val localClassName = "AKHTTPConnection"
        private var queue: RequestQueue? = null

        /**
         * Turns the module's own method enum into the Volley integer constant that the request
         * constructor takes.
         */
        private fun getMethod(httpMethod: HttpMethod) = when(httpMethod) {
            HttpMethod.GET -> Request.Method.GET
            HttpMethod.POST -> Request.Method.POST
            HttpMethod.PUT -> Request.Method.PUT
            HttpMethod.DELETE -> Request.Method.DELETE
        }

        fun sendRequestForString(context: Context, httpMethod: HttpMethod, urlString: String, headers: HashMap<String, String>? = null, params: HashMap<String, String>? = null, bodyParams: HashMap<String, String>? = null, image: AKHTTPImage? = null, timeoutInterval: Int, showLogs: Boolean = false, dataCompletionSuccess: (dataRetrieve: String) -> Unit, dataCompletionError: (message: String) -> Unit) {

            if (showLogs) {
                Log.v(AKTraceHelper.getClass(localClassName), AKTraceHelper.getMethodName())
            }

            // When there is no network, the error callback runs at once with a localized message
            // and nothing is queued.
            if (!AKReachability.isNetworkConnected(context)) {
                val message = context.getString(R.string.error_internet)
                return dataCompletionError(message)
            }

            // Adapts the three-value result to the caller's two callbacks. A success with null
            // data and a failure with a null message both go to the error callback with a fixed
            // text.
            val completion : (success: Boolean, message: String?, data: String?) -> Unit = { success: Boolean, message: String?, data: String? ->

                if (success) {
                    if (data != null) {
                        dataCompletionSuccess(data)
                    } else {
                        dataCompletionError("sendRequestForJSON - sucess and data is null")
                    }
                } else {
                    message?.let {
                        dataCompletionError(it)
                    } ?: run {
                        dataCompletionError("sendRequestForJSON - error and message is null")
                    }
                }

            }


            sendRequest(context, httpMethod, urlString, headers, params, bodyParams, image, timeoutInterval, showLogs, completion)

        }

        private fun sendRequest(context: Context, httpMethod: HttpMethod, urlString: String, headers: HashMap<String, String>?, params: HashMap<String, String>?, bodyParams: HashMap<String, String>?, image: AKHTTPImage?, timeoutInterval: Int, showLogs: Boolean, completion: (success: Boolean, message: String?, data: String?) -> Unit) {

            if (showLogs) {
                Log.v(AKTraceHelper.getClass(localClassName), AKTraceHelper.getMethodName())
            }

            val method: Int = getMethod(httpMethod)

            var finalUrlString = urlString

            // Query parameters are added only when a map is given. If buildURL returns null, the
            // unchanged urlString is used.
            params?.let {
                val finalURL: String? = AKURLHelper.buildURL(urlString, params, showLogs)
                finalUrlString = finalURL ?: finalUrlString
            }

            // Log
            val log = AKHTTPConnectionLog(httpMethod = httpMethod.name, finalUrlString, headers, bodyParams, image, showLogs)
            // The same log object is passed into the request, so the request can add to it once a
            // response arrives.
            log.printSentLogs()

            /*
             * Response
             */
            val responseListener = Response.Listener<String> { success ->
                completion(true, null, success)
            }

            // localizedMessage can be null, for example for some network errors, and the
            // completion then sends its fixed fallback text.
            val errorListener = Response.ErrorListener { error ->
                completion(false, error.localizedMessage, null)
            }

            /*
             * Request
             */
            val request: AKHTTPRequest = AKHTTPRequest(method, finalUrlString, headers, bodyParams, image, log, responseListener, errorListener)

            // Caching is turned off, so every call goes to the network and never reuses a stored
            // response.
            request.setShouldCache(false)
            // Volley reads timeoutInterval as the initial timeout in milliseconds, and keeps its
            // default retry count and backoff multiplier.
            request.setRetryPolicy(DefaultRetryPolicy(timeoutInterval, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))

            // One queue, started on the first call, serves every call. The request runs
            // asynchronously on it, so this method returns before either listener fires.
            val queue: RequestQueue = this.queue ?: Volley.newRequestQueue(context).also { this.queue = it }
            queue.add(request);

        }

    }

}
