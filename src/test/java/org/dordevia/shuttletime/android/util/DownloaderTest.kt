/*
 * Runs Downloader against a local JDK HttpServer with three handlers: one sends the whole body,
 * one fails partway, and one stalls. Each test waits with idleUntil for the callback, then checks
 * the file in filesDir and when, or whether, the callback ran. The `release` latch holds the
 * stalling handler open. @After counts the latch down and stops the server, so no handler thread
 * is left blocked between tests.
 */
package org.dordevia.shuttletime.android.util

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.dordevia.shuttletime.android.idleUntil
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DownloaderTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * 5000 known bytes, compared byte for byte with the downloaded file.
     */
    private val body = ByteArray(5000) { (it % 251).toByte() }
    private val release = CountDownLatch(1)
    /**
     * Port 0 lets the system pick a free port, and `base` reads back the port it chose.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/full") { ex -> ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) } }
        // A length of 0 makes the server use chunked encoding; it writes the body and then throws,
        // so the reply breaks off before it is complete.
        createContext("/broken") { ex ->
            ex.sendResponseHeaders(200, 0)
            ex.responseBody.write(body); ex.responseBody.flush()
            throw IOException("connection lost")
        }
        // Announces 10000 bytes but sends only 5000, then waits up to a second on `release` before
        // closing, which keeps the download open.
        createContext("/slow") { ex ->
            ex.sendResponseHeaders(200, body.size * 2L)
            ex.responseBody.write(body); ex.responseBody.flush()
            release.await(1, TimeUnit.SECONDS)
            ex.close()
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"

    @After
    fun stop() {
        // Releases the slow handler before stopping, so stop(0) does not leave it waiting out its
        // timeout.
        release.countDown()
        server.stop(0)
    }

    @Test
    fun copiesTheUrlIntoTheFilesDirAndCallsBackOnTheMainThread() {
        var onMain: Boolean? = null
        // The callback records whether it ran on the main looper.
        Downloader(app) { onMain = Looper.myLooper() == Looper.getMainLooper() }.download("$base/full", "copy.pdf")

        idleUntil { onMain != null }
        assertTrue(onMain!!)
        assertArrayEquals(body, File(app.filesDir, "copy.pdf").readBytes())
    }

    @Test
    fun failedDownloadsStillCallBackAndLeaveNoFile() {
        var called = 0
        Downloader(app) { called++ }.download("$base/broken", "broken.mp4")
        idleUntil { called == 1 }
        assertFalse(File(app.filesDir, "broken.mp4").exists())

        // With the server stopped, the second download cannot connect; the callback still runs a
        // second time and no file is left.
        server.stop(0)
        Downloader(app) { called++ }.download("$base/full", "missing.pdf")
        idleUntil { called == 2 }
        assertFalse(File(app.filesDir, "missing.pdf").exists())
    }

    @Test
    fun canceledDownloadNeverCallsBack() {
        var called = false
        val downloader = Downloader(app) { called = true }
        downloader.download("$base/slow", "video.mp4")
        // Waits until part of the body is in the file, so cancel() hits a download that is still
        // running.
        idleUntil { File(app.filesDir, "video.mp4").length() > 0 }

        downloader.cancel()
        release.countDown()
        // Lets half a second of wall time pass while idling, giving any late callback the chance
        // to run before the check.
        val end = System.currentTimeMillis() + 500
        idleUntil { System.currentTimeMillis() > end }
        assertFalse(called)
    }
}
