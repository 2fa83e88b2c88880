/*
 * Runs the whole app once under Robolectric and prints what happens instead of asserting. It
 * starts PandoraEntry so UTSAndroid holds an activity, sends two shares through FileOpenActivity
 * and feeds each intent it starts back into PandoraEntry. It then uploads the report to a
 * LocalUploadServer on loopback, creating UploadService by hand from the queued intent and pumping
 * the main looper until the callback reports COMPLETE or ERROR.
 */
package com.fenlebex

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.qiniu.server.LocalUploadServer
import io.dcloud.PandoraEntry
import io.dcloud.uts.UTSCallback
import java.io.File
import java.nio.file.Files
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import uts.sdk.modules.dsFileopen.FileOpenActivity
import uts.sdk.modules.dsFileopen.sayHelloFromJarByJs
import uts.sdk.modules.dsUploader.FileObjJSONObject
import uts.sdk.modules.dsUploader.UploadService
import uts.sdk.modules.dsUploader.getStatusByJs
import uts.sdk.modules.dsUploader.initReceiverByJs
import uts.sdk.modules.dsUploader.setReceiverCallbackByJs
import uts.sdk.modules.dsUploader.startUploadByJs

/**
 * Starts the app under Robolectric, the Android host, and plays the pages' part:
 * mvn -B test -Dtest=AppExample
 */
@RunWith(RobolectricTestRunner::class)
class AppExample {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun run() {
        // Routes android.util.Log to stdout, so console.log lines from PandoraEntry and the
        // modules appear in the test output.
        ShadowLog.stream = System.out
        Robolectric.buildActivity(PandoraEntry::class.java).setup()
        println("sayHelloFromJarByJs: " + sayHelloFromJarByJs())

        val file = File(app.cacheDir, "report.txt").apply { writeText("quarterly report") }
        val shares = listOf(
            Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared text"),
            Intent(Intent.ACTION_SEND).setType("text/x-report").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)))
        for (share in shares) {
            Robolectric.buildActivity(FileOpenActivity::class.java, share).setup()
            // nextStartedActivity takes the intent FileOpenActivity started, so PandoraEntry logs
            // the text or filePath it was handed.
            Robolectric.buildActivity(PandoraEntry::class.java, shadowOf(app).nextStartedActivity).setup()
        }

        val stored = Files.createTempDirectory("qiniu").toFile()
        val server = LocalUploadServer(stored)
        // FixedZone.createWithRegionId reads qiniu.upHost.<regionId>, so zone z2 points at this
        // server's loopback port.
        System.setProperty("qiniu.upHost.z2", server.upHost())
        var done = false
        initReceiverByJs()
        setReceiverCallbackByJs(object : UTSCallback() {
            override fun invoke(vararg args: Any?): Any? {
                println("upload callback: " + args[0])
                // Either final action ends the wait loop; once true, later actions keep it true.
                done = done || args[0] == "COMPLETE" || args[0] == "ERROR"
                return null
            }
        })
        println("startUploadByJs: " + startUploadByJs(FileObjJSONObject().apply {
            // The token splits into three non-empty colon parts, which the server accepts;
            // fileName is the key, so the bytes land in stored/uploads/report.txt.
            token = "access-key:signature:policy"; filePath = file.path; fileName = "uploads/report.txt" }))
        Robolectric.buildService(UploadService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        while (!done) {
            // Handlers are posted to the main looper and the upload thread waits for each one, so
            // without idle() the upload would stall.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val status = getStatusByJs()
        println("getStatusByJs: busy=${status["busy"]} progress=${status["progress"]} msg=${status["msg"]}")
        println("server stored: " + File(stored, "uploads/report.txt").readText())
        server.stop()
    }
}
