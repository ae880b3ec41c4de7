package nortenix.dilf.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import io.paperdb.Paper
import java.io.File
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import me.kaede.tagview.Tag
import nortenix.dilf.DConstants
import retrofit2.HttpException

object Utils {

    /**
     * The text to show for a failed call: the backend's "messages" for an HTTP error that carries
     * one, else the exception's message, else "".
     */
    @JvmStatic
    fun getMessageFromException(e: Throwable?): String {
        if (e is HttpException) {
            try {
                val body = e.response()?.errorBody()?.string()
                val messages = com.google.gson.JsonParser.parseString(body).asJsonObject.get("messages")
                if (messages != null && !messages.isJsonNull) return messages.asString
            } catch (ignored: Exception) {
            }
        }
        return e?.message ?: ""
    }

    @JvmStatic
    fun isInDevelopmentMode(): Boolean = DConstants.isInDevelopment

    @JvmStatic
    fun paperWrite(key: String, value: Any) {
        Paper.book().write(key, value)
    }

    @JvmStatic
    fun <T> paperRead(key: String, type: Class<T>): T? = Paper.book().read<T>(key)

    /** [type] names the stored value's generic type for the reader; Paper keeps the class itself. */
    @JvmStatic
    fun <T> paperReadType(key: String, type: Type): T? = Paper.book().read<T>(key)

    /** A tag showing the attribute value's display name (see Attributes.getNameWithId). */
    @JvmStatic
    fun getTag(value: String?): Tag = Tag(Attributes.getNameWithId(value))

    /** The text with its first letter in upper case: "white" gives "White". */
    @JvmStatic
    fun capitalize(text: String): String = text.replaceFirstChar { it.uppercaseChar() }

    /** The values in their first order, each once; an absent list gives an empty one. */
    @JvmStatic
    fun removeDuplicates(values: ArrayList<String>?): List<String> = values?.distinct() ?: emptyList()

    /** The bitmap turned clockwise by [angle] degrees; null stays null. */
    @JvmStatic
    fun RotateBitmap(source: Bitmap?, angle: Float): Bitmap? {
        if (source == null) return null
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    /**
     * Writes the bitmap as a JPEG of the given quality (0-100) to "<name>.jpg" in the cache dir,
     * replacing an earlier one, and returns that file.
     */
    @JvmStatic
    fun persistImage(context: Context?, bitmap: Bitmap, name: String, quality: Int): File {
        val dir = context?.cacheDir ?: File(System.getProperty("java.io.tmpdir"))
        val file = File(dir, "$name.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        return file
    }

    /**
     * The time label of a chat message sent at [sentDate] (in seconds): the time of day for
     * today's messages, e.g. "14:05", else the date with it, e.g. "3 Mar 2020, 14:05".
     */
    @JvmStatic
    fun getDateMessage(sentDate: Long): CharSequence {
        val sent = Date(sentDate * 1000)
        val day = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val pattern = if (day.format(sent) == day.format(Date())) "HH:mm" else "d MMM yyyy, HH:mm"
        return SimpleDateFormat(pattern, Locale.getDefault()).format(sent)
    }

    /** The time of day under a chat photo sent at [sentDate] (in seconds), e.g. "14:05". */
    @JvmStatic
    fun getDateMessageImage(sentDate: Long): CharSequence =
            SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(sentDate * 1000))
}
