package nortenix.dilf.util

import android.app.Activity
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File

object FileUtil {

    /**
     * A file path for a picked Uri: the path of a file:// Uri, else the provider's DATA column.
     * When the provider gives no path, its content is copied into the cache dir under its display
     * name and that copy's path is returned. Without an activity only the Uri's own path is known.
     */
    fun getPathFromURI(activity: Activity?, uri: Uri): String {
        if (activity == null || uri.scheme == "file") return uri.path ?: ""
        val resolver = activity.contentResolver
        var name: String? = null
        resolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                val path = if (data >= 0) cursor.getString(data) else null
                if (path != null) return path
                val displayName = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (displayName >= 0) name = cursor.getString(displayName)
            }
        }
        val copy = File(activity.cacheDir, name ?: "picked-" + System.currentTimeMillis())
        resolver.openInputStream(uri)?.use { input ->
            copy.outputStream().use { output -> input.copyTo(output) }
        }
        return copy.absolutePath
    }
}
