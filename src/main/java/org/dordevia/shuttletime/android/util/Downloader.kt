package org.dordevia.shuttletime.android.util

import android.content.Context
import android.os.AsyncTask
import android.util.Log
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URL

/**
 * Copies a URL into a file under the app's files dir on the shared AsyncTask pool. onFinish runs
 * on the main thread unless cancel() was called first.
 */
class Downloader(private val context: Context, private val onFinish: () -> Any) {

    @Volatile var inputStream: InputStream? = null
    @Volatile var outputStream: OutputStream? = null
    @Volatile var canceled = false

    fun download(url: String, name: String) {
        object : AsyncTask<Any, Any, Any>() {

            override fun doInBackground(vararg params: Any?) {
                Log.d("Downloader", "Downloading " + name + " from " + url)
                try {
                    inputStream = BufferedInputStream(URL(url).openStream(), 10240)
                    val output = File(context.filesDir, name)
                    outputStream = FileOutputStream(output)
                    val data = ByteArray(1024)
                    // Reads in 1024-byte chunks through a 10240-byte buffer. -1 marks end of
                    // stream.
                    var read = inputStream!!.read(data)
                    var total = 0
                    while (read != -1) {
                        if (canceled) throw IOException("Canceled")
                        total += read
                        // Reports cumulative bytes, e.g. after three full chunks total is 3072.
                        publishProgress(total)
                        outputStream!!.write(data, 0, read)
                        read = inputStream!!.read(data)
                    }
                    inputStream!!.close()
                    outputStream!!.close()
                } catch (e: IOException) {
                    Log.d("Downloader", e.message, e)
                    if (inputStream != null)
                        inputStream!!.close()
                    if (outputStream != null)
                        outputStream!!.close()
                    // A partial file would pass for a finished one with every caller.
                    File(context.filesDir, name).delete()
                }
            }

            override fun onPostExecute(result: Any?) {
                if (!canceled) {
                    Log.d("Downloader", "Finished downloading " + name)
                    try {
                        onFinish()
                    } catch (e: RuntimeException) {
                        // The screen that asked may be gone (a null or detached view).
                        Log.d("Downloader", e.message, e)
                    }
                } else {
                    Log.d("Downloader", "Canceled downloading " + name)
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Closing the streams makes the pending read or write in doInBackground throw IOException,
     * which ends the loop; a cancel before they open ends it at the next chunk. The flag then stops
     * onPostExecute from calling onFinish.
     */
    fun cancel() {
        if (inputStream != null)
            inputStream!!.close()
        if (outputStream != null)
            outputStream!!.close()
        canceled = true
    }

}
