/*
 * Carries the context, session and file name for an image fetch and supplies the two decoders
 * ImageDownloadHandler relies on: a file decoder returning null when decoding fails, and a bundled
 * fallback image.
 */
package app.cloud.request

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.log.ReleaseLogger
import app.session.SessionInfo
import com.ralbenia.elcloud.`as`.data.R

class ImageRequest (@JvmField val context: Context, @JvmField val sessionInfo: SessionInfo, @JvmField val fileName: String) : RequestTool() {
    fun decodeBitmap(path: String): Bitmap? {
        return BitmapFactory.decodeFile(path)
    }

    fun getDefaultImage(context: Context): Bitmap {
        ReleaseLogger.logDebug("getDefaultImage($context)")
        // Used for every failed download path in ImageDownloadHandler.
        val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.help)

        return bitmap
    }

    interface ImageCallback {
        fun onResult(bitmap: Bitmap?)
    }
}
