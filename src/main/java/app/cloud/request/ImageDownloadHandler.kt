/*
 * Turns the Retrofit result of an image download into a bitmap for ImageRequest.ImageCallback and
 * caches the body on disk at localPath. A transport failure, an unsuccessful response or a cache
 * directory that cannot be created yields ImageRequest's default image instead. With no cached
 * file the body is streamed to disk. With a cached file the Last-Modified header decides whether
 * the copy is replaced or reused. A decoded bitmap is tried first through
 * ImageRequest.decodeBitmap and then by decoding the file stream, so the callback may still
 * receive null.
 */
package app.cloud.request

import android.graphics.BitmapFactory
import android.util.DisplayMetrics
import app.log.ReleaseLogger
import okhttp3.ResponseBody
import okhttp3.internal.http.HttpDate
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream

class ImageDownloadHandler internal constructor(
        private val imageRequest: ImageRequest
        , private val callback: ImageRequest.ImageCallback
        , private val netCacheDir: String
        , private val localPath: String
) : Callback<ResponseBody> {
    /**
     * The callback still gets an image when the call fails outright.
     */
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        val image = imageRequest.getDefaultImage(imageRequest.context)
        callback.onResult(image)
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // When the response is not successful, the default image is returned and nothing is written to the cache.
        if (!response.isSuccessful) {
            val image = imageRequest.getDefaultImage(imageRequest.context)
            callback.onResult(image)
            return
        }

        var bExists = false

        try {
            val file = File(netCacheDir)
            // mkdirs runs only when the directory is missing, and a true from either call marks
            // the cache as usable.
            if (file.exists() || file.mkdirs()) {
                bExists = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (!bExists) {
            val image = imageRequest.getDefaultImage(imageRequest.context)
            callback.onResult(image)
            return
        }

        val lastModified = response.raw().header("Last-Modified")
        // A missing header leaves fileTimeStamp null, which later counts as time 0.
        val fileTimeStamp = if (lastModified != null) HttpDate.parse(lastModified) else null
        var `in`: InputStream? = response.body()?.byteStream()
        val localFile = File(localPath)

        if (!localFile.exists()) {
            val out = BufferedInputStream(`in`)
            val cacheFile = FileOutputStream(localPath)
            var len: Int
            // contentLength is -1 when unknown, so a 10000-byte body gets a 10000-byte buffer and
            // a -1 or 100000-byte body gets 32768.
            val size = response.body()?.contentLength()?.toInt()
            ReleaseLogger.logDebug("bis.size : " + size + " (" + localPath + ")")
            // Unknown or empty content length falls back to the maximum buffer size
            val buf = ByteArray(if (size == null || size <= 0 || size > 32 * 1024) 32 * 1024 else size)
            // Copies chunk by chunk until read returns -1; total is only logged.
            len = out.read(buf)
            var total = 0
            while (len != -1) {
                cacheFile.write(buf, 0, len)
                total += len
                len = out.read(buf)
            }
            ReleaseLogger.logDebug("Total size : " + total + " (" + localPath + ")")
            cacheFile.close()

            val opt = BitmapFactory.Options()
            opt.inSampleSize = 1
            opt.inDensity = DisplayMetrics.DENSITY_DEFAULT
            // A null here means decodeFile could not read the file, so the stream decode is tried
            // as a second attempt.
            var bitmap = imageRequest.decodeBitmap(localPath)
            if (bitmap == null) {
                bitmap = FileInputStream(localPath).use { BitmapFactory.decodeStream(it) }
            }
            // Stamping the file with the server time makes the next download of an unchanged image
            // pass the freshness test below.
            localFile.setLastModified(if (fileTimeStamp != null) fileTimeStamp!!.time else 0)
            callback.onResult(bitmap)
            return
        } else {
            val file = File(localPath)
            ReleaseLogger.logInfo("localPath = $localPath")
            ReleaseLogger.logDebug("Last modified time : file(" + file.lastModified() + "), UC(" + fileTimeStamp + ")")
            // The cached file is stale when it is older than the server copy or empty
            // Without the header the copy counts as current unless it is empty.
            if (file.lastModified() < (fileTimeStamp?.time ?: 0) || file.length() == 0L) {
                // For example a file stamped 5000 ms against a header of 8000 ms is replaced.
                file.delete()
                // The server copy replaces it and is decoded below.
                FileOutputStream(localPath).use { out -> `in`?.use { it.copyTo(out) } }
                // Same stamping rule as a fresh download, 0 without the header.
                localFile.setLastModified(fileTimeStamp?.time ?: 0)
            } else {
                val opt = BitmapFactory.Options()
                opt.inSampleSize = 1
                opt.inDensity = DisplayMetrics.DENSITY_DEFAULT

                var bitmap = imageRequest.decodeBitmap(localPath)
                if (bitmap == null) {
                    bitmap = FileInputStream(localPath).use { BitmapFactory.decodeStream(it) }
                }

                callback.onResult(bitmap)
                return
            }
        }

        // Reached only after the stale branch rewrote the cached file.
        val opt = BitmapFactory.Options()
        opt.inSampleSize = 1
        opt.inDensity = DisplayMetrics.DENSITY_DEFAULT

        var bitmap = imageRequest.decodeBitmap(localPath)
        if (bitmap == null) {
            bitmap = FileInputStream(localPath).use { BitmapFactory.decodeStream(it) }
        }
        callback.onResult(bitmap)
    }
}
