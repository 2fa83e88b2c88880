/*
 * Drives the upload module end to end against a LocalUploadServer on loopback, playing both the
 * page and Android. Each test gets a fresh server, folder and UploadService controller. @Before
 * resets UploadReceiver's status, starts PandoraEntry, creates the service and installs a page
 * callback that records every action and the notification's progress. A start only queues a
 * service intent, which deliverToService hands to onStartCommand. awaitAction then pumps the main
 * looper, where the upload's handlers run, until the expected action arrives.
 */
package com.fenlebex

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.os.Looper
import com.qiniu.server.LocalUploadServer
import io.dcloud.PandoraEntry
import io.dcloud.uts.UTSCallback
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.dsUploader.FileObjJSONObject
import uts.sdk.modules.dsUploader.UploadReceiver
import uts.sdk.modules.dsUploader.UploadService
import uts.sdk.modules.dsUploader.UploadStatus
import uts.sdk.modules.dsUploader.cancelUploadByJs
import uts.sdk.modules.dsUploader.getStatusByJs
import uts.sdk.modules.dsUploader.initReceiverByJs
import uts.sdk.modules.dsUploader.setReceiverCallbackByJs
import uts.sdk.modules.dsUploader.startUploadByJs

@RunWith(RobolectricTestRunner::class)
class UploadTest {
    private val app = RuntimeEnvironment.getApplication()
    private val stored = Files.createTempDirectory("stored").toFile()
    private val server = LocalUploadServer(stored)
    private val service = Robolectric.buildService(UploadService::class.java)
    /**
     * Each delivery uses a new start id, as Android would give.
     */
    private var startId = 0
    private val actions = mutableListOf<String>()
    /**
     * Progress extra of the notification with NOTIFICATION_ID, sampled at every callback.
     */
    private val notifiedProgress = mutableListOf<Int>()
    /** What the page does when the first progress reaches it. */
    private var onFirstProgress: () -> Unit = {}

    @Before
    fun startPage() {
        System.setProperty("qiniu.upHost.z2", server.upHost())
        // The status and registration flag are set on the class, not an instance, so they are
        // reset before each test.
        UploadReceiver.status = UploadStatus()
        UploadReceiver.isRegistered = false
        Robolectric.buildActivity(PandoraEntry::class.java).setup()
        service.create()
        initReceiverByJs()
        setReceiverCallbackByJs(object : UTSCallback() {
            override fun invoke(vararg args: Any?): Any? {
                actions += args[0] as String
                // The hook runs first and is then replaced by a no-op, so only the first PROGRESS
                // triggers it.
                if (args[0] == "PROGRESS") onFirstProgress().also { onFirstProgress = {} }
                val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // ?.let skips samples taken while no upload notification is posted.
                shadowOf(nm).getNotification(UploadService.NOTIFICATION_ID)?.let { notifiedProgress += it.extras.getInt(Notification.EXTRA_PROGRESS) }
                return null
            }
        })
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Byte i holds i mod 256 because toByte wraps, so a piece sent twice or out of order would
     * change the stored copy.
     */
    private fun file(size: Int) = File(app.cacheDir, "f.bin").apply { writeBytes(ByteArray(size) { it.toByte() }) }

    /**
     * The default token splits into three non-empty parts, which the server accepts; the key
     * dir/f.bin is stored as stored/dir/f.bin.
     */
    private fun start(filePath: String, token: String = "ak:sign:policy") =
        startUploadByJs(FileObjJSONObject().apply { this.token = token; this.filePath = filePath; fileName = "dir/f.bin" })

    /** Android hands what the page started to the service. */
    private fun deliverToService() {
        // Passes the intent the page's start queued, taking it off the shadow's list of started
        // services.
        service.get().onStartCommand(shadowOf(app).nextStartedService, 0, ++startId)
    }

    private fun awaitAction(action: String) {
        // Waits up to 10 s, idling the main looper because UploadManager blocks until each posted
        // handler has run.
        val end = System.currentTimeMillis() + 10_000
        while (action !in actions && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // The message lists the actions seen, for a failing run.
        assertTrue("$action in $actions", action in actions)
    }

    @Test
    fun fileUploads() {
        // The system recreates the sticky service with no intent.
        assertEquals(Service.START_STICKY, (service.get() as Service).onStartCommand(null, 0, ++startId))
        // 600,000 bytes is two full 256 KiB pieces plus 75,712 bytes, so progress arrives at about
        // 0.44, 0.87 and 1.0. This leaves values strictly between 0 and 100 percent.
        val file = file(600_000)
        assertTrue(start(file.path))
        deliverToService()
        awaitAction("COMPLETE")
        assertTrue(file.readBytes().contentEquals(File(stored, "dir/f.bin").readBytes()))
        assertTrue("PROGRESS" in actions)
        assertTrue(notifiedProgress.any { it in 1..99 })
        assertEquals(false, getStatusByJs()["busy"])
    }

    @Test
    fun failedUploadsEndInError() {
        // not-a-token has only one part, so the server answers 401 and stores nothing.
        assertTrue(start(file(10).path, token = "not-a-token"))
        deliverToService()
        awaitAction("ERROR")
        assertEquals("error", getStatusByJs()["msg"])
        assertFalse(File(stored, "dir/f.bin").exists())

        actions.clear()
        // The file does not exist, so FileInputStream fails before any request and the completion
        // gets status -1.
        start(File(app.cacheDir, "missing.bin").path)
        deliverToService()
        awaitAction("ERROR")
    }

    @Test
    fun busyUploadRefusesAnotherAndCancels() {
        var refused = false
        // Runs on the main thread inside the first progress handler while the upload thread waits
        // on its latch, so the cancel is set before the second piece is read.
        onFirstProgress = {
            refused = !start(File(app.cacheDir, "other.bin").path)
            cancelUploadByJs()
            deliverToService()
        }
        // 4 × 256 KiB is exactly four pieces, so after the first progress three pieces remain for
        // the cancel to stop.
        start(file(4 * 256 * 1024).path)
        deliverToService()
        awaitAction("CANCEL")
        // Both CANCEL and ERROR must appear, since the cancelled put still completes, with status
        // -1.
        awaitAction("ERROR")
        assertTrue(refused)
        // The fixed-length body was cut short, so the server never stored the key.
        assertFalse(File(stored, "dir/f.bin").exists())
        assertEquals(false, getStatusByJs()["busy"])
    }
}
