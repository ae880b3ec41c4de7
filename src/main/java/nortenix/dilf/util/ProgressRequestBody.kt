package nortenix.dilf.util

import java.io.File
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.Okio

/**
 * Uploads a file; [name] is its kind of media ("video"), sent as that type with any subtype. A null
 * file gives an empty body.
 */
class ProgressRequestBody(private val file: File?, private val name: String) : RequestBody() {

    /** The name of the file sent, "" when there is no file. */
    val fileName: String
        get() = file?.name ?: ""

    override fun contentType(): MediaType? = MediaType.parse("$name/*")

    override fun contentLength(): Long = file?.length() ?: 0

    override fun writeTo(sink: BufferedSink) {
        if (file == null) return
        Okio.source(file).use { source -> sink.writeAll(source) }
    }
}
