/*
 * Downloads images over HTTP with OkHttp and caches them as files in the app's private files
 * directory, named "images_" plus the URL with every slash removed. loadBitmap tries the cache
 * first, or else fetches, decodes and saves the image. It then returns what loadCachedBitmap reads
 * back, which by default is cropped to a bordered circle by makeCircular. Errors are logged and
 * give null instead of throwing.
 */
package app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.net.ConnectivityManager
import android.net.NetworkInfo
import app.resource.ColorRes
import com.selrivio.sdk.R
import com.selrivio.tigerandgoats.SelriVioApplication
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.math.min
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object ImageLoader {
    private val BITMAP_CONFIG = Bitmap.Config.ARGB_4444

    /**
     * A new client with 60-second connect, read and write timeouts is built for every download.
     */
    private fun createHttpClient(): OkHttpClient {
        val client = OkHttpClient.Builder()
        val timeoutMs = 60000L
        client.connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
        client.readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
        client.writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
        return client.build()
    }

    /**
     * The output is the input plus padding on each side. A circle with half the shorter side as
     * radius is filled, and the bitmap is drawn with SRC_IN so only pixels inside the circle
     * remain. The same circle is then stroked as a border. For a 100 by 80 image the radius is 40.
     */
    private fun makeCircular(bitmap: Bitmap): Bitmap {
        val context = SelriVioApplication.instance.applicationContext
        val padding = context.resources.getDimension(R.dimen.padding_1)
        val width = bitmap.width
        val height = bitmap.height
        val radius = min(height / 2, width / 2)

        val output = Bitmap.createBitmap(
            width + (padding * 2).toInt(),
            height + (padding * 2).toInt(),
            BITMAP_CONFIG
        )
        val paint = Paint()
        paint.isAntiAlias = true
        val canvas = Canvas(output)
        // Fills with transparent so the area outside the circle stays clear.
        canvas.drawARGB(0, 0, 0, 0)

        paint.style = Paint.Style.FILL
        canvas.drawCircle(width / 2f + padding, height / 2f + padding, radius.toFloat(), paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, padding, padding, paint)

        paint.xfermode = null
        paint.style = Paint.Style.STROKE
        paint.color =
            SelriVioApplication.instance.applicationContext.getResources().getColor(ColorRes.imageBorder)
        paint.strokeWidth = SelriVioApplication.instance.applicationContext.getResources()
            .getDimension(R.dimen.padding_05)
        canvas.drawCircle(
            width / 2f + padding,
            height / 2f + padding,
            radius.toFloat(),
            paint
        )

        return output
    }

    /**
     * The file name matches the one in loadCachedBitmap and isBitmapCached, so all three use the
     * same file.
     */
    private fun saveBitmap(bitmap: Bitmap?, url: String?) {
        if (url == null) return

        val context = SelriVioApplication.instance.applicationContext
        val cacheKey = "images_" + (if (url.contains("/")) url.replace("/", "") else url)

        try {
            if (context.filesDir != null && bitmap != null) {
                val out: FileOutputStream = context.openFileOutput(cacheKey, Context.MODE_PRIVATE)
                // The format comes from the text after the first dot in the key: "a/b.png" becomes
                // "images_ab.png" with extension "png", so it is written as PNG. Without a dot the
                // whole key is tested. Anything not ending in png is written as JPEG, both at
                // quality 70.
                val extension = cacheKey.substring(cacheKey.indexOf(".") + 1)
                if (extension.endsWith("png", true)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 70, out)
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out)
                }
                out.close()
            }
        } catch (e: Exception) {
            ErrorLogger.logException(ImageLoader::class.java.simpleName, e)
        }
    }

    /**
     * Returns null for a null URL, a missing file, an undecodable file or an out-of-memory error,
     * and the missing-file case is also logged.
     */
    fun loadCachedBitmap(url: String?, isCircular: Boolean = true): Bitmap? {
        var bitmap: Bitmap? = null
        if (url == null) return null

        val imgUrl = url.replace("/", "")
        val context = SelriVioApplication.instance.applicationContext
        val cacheKey = "images_" + imgUrl

        try {
            val opts = BitmapFactory.Options()
            opts.inDither = false
            opts.inPurgeable = true
            opts.inInputShareable = true
            opts.inMutable = true

            var fis: FileInputStream? = null
            try {
                fis = context.openFileInput(cacheKey)
            } catch (e: FileNotFoundException) {
                ErrorLogger.logException(ImageLoader::class.java.simpleName, e)
            }

            if (fis != null) {
                try {
                    // With isCircular set, the decoded bitmap is swapped for its circular copy,
                    // and the finally block closes the stream on every path.
                    bitmap = BitmapFactory.decodeFileDescriptor(fis.fd, null, opts)
                    if (isCircular && bitmap != null) {
                        return makeCircular(bitmap)
                    }
                    return bitmap
                } catch (e: IOException) {
                    ErrorLogger.logException(ImageLoader::class.java.simpleName, e)
                } finally {
                    try {
                        fis.close()
                    } catch (e: IOException) {
                        ErrorLogger.logException(ImageLoader::class.java.simpleName, e)
                    }
                }
            }
        } catch (e: OutOfMemoryError) {
            ErrorLogger.logException(ImageLoader::class.java.simpleName, Exception(e))
        }

        return bitmap
    }

    fun loadBitmap(urlString: String): Bitmap? {
        var response: Response? = null
        try {
            var bitmap = loadCachedBitmap(urlString)
            // A cached copy is returned as it is, already circular, without any request.
            if (bitmap != null) return bitmap

            val request = Request.Builder().url(urlString).build()
            val client = createHttpClient()
            response = client.newCall(request).execute()

            // A missing response counts as 404, so only status 200 is decoded and saved.
            val statusCode = response?.code ?: 404
            if (statusCode == 200) {
                val opts = BitmapFactory.Options()
                opts.inDither = false
                opts.inPurgeable = true
                opts.inInputShareable = true
                opts.inMutable = true
                val stream = response!!.body!!.byteStream()
                bitmap = BitmapFactory.decodeStream(stream, null, opts)
                saveBitmap(bitmap, urlString)
            }
        } catch (e: Exception) {
            ErrorLogger.logException(ImageLoader::class.java.simpleName, e)
        } finally {
            response?.let {
                try {
                    it.close()
                } catch (e: Exception) {
                    ErrorLogger.logException(ImageLoader::class.java.simpleName, e)
                }
            }
        }

        // The result is read back from the cache file instead of using the decoded bitmap. A
        // failed save or decode gives null, and a success comes back circular.
        return loadCachedBitmap(urlString)
    }

    /**
     * Reports connected only when the active network is in the CONNECTED state. If the check
     * itself throws, it returns true.
     */
    fun isNetworkConnected(context: Context): Boolean {
        try {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo: NetworkInfo? = connectivityManager.getActiveNetworkInfo()
            return networkInfo != null &&
                    networkInfo.getState() == NetworkInfo.State.CONNECTED
        } catch (e: Exception) {
            ErrorLogger.logException(ImageLoader::class.java.simpleName, e)
            return true
        }
    }

    /**
     * Checks for the same file name that saveBitmap writes, and any error counts as not cached.
     */
    fun isBitmapCached(url: String?): Boolean {
        if (url == null) return false
        try {
            val filesPath = SelriVioApplication.instance.applicationContext
                .filesDir.path
            val fileName = "images_" +
                    (if (url.contains("/")) url.replace(
                        "/",
                        ""
                    ) else url)

            val file = File(filesPath, fileName)
            return file.exists()
        } catch (e: Exception) {
            ErrorLogger.logException(ImageLoader::class.java.simpleName, e)
            return false
        }
    }
}
