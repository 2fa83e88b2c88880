/*
 * Checks FileOpenActivity, the module's hello call and the two callback entry activities under
 * Robolectric. FilesProvider answers whatever column and value a content Uri's query names, so one
 * provider can serve a row with a _data path or one with only a _display_name. Each test drives an
 * activity through setup and reads what it started from the shadow application. A null start means
 * nothing was forwarded to PandoraEntry.
 */
package com.fenlebex

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import com.fenlebex.wxapi.WXEntryActivity
import com.fenlebex.wxapi.WXPayEntryActivity
import io.dcloud.PandoraEntry
import io.dcloud.uts.UTSAndroid
import java.io.ByteArrayInputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.dsFileopen.FileOpenActivity
import uts.sdk.modules.dsFileopen.sayHelloFromJarByJs

/** A provider that answers one row: the column and value given in the Uri's query. */
class FilesProvider : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
        MatrixCursor(arrayOf(uri.getQueryParameter("column"))).apply { addRow(arrayOf(uri.getQueryParameter("value"))) }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class EntriesTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Android starts FileOpenActivity with the intent; answers what it handed to PandoraEntry. */
    private fun open(intent: Intent): Intent? {
        val activity = Robolectric.buildActivity(FileOpenActivity::class.java, intent).setup().get()
        // FileOpenActivity must finish itself whether or not it forwards anything.
        assertTrue(activity.isFinishing)
        // Pops the next started intent, or gives null when FileOpenActivity started nothing.
        return shadowOf(app).nextStartedActivity
    }

    private fun send(type: String) = Intent(Intent.ACTION_SEND).setType(type)

    @Test
    fun sharedTextGoesToTheEntry() {
        val started = open(send("text/plain").putExtra(Intent.EXTRA_TEXT, "hello"))!!
        assertEquals("io.dcloud.PandoraEntry", started.component!!.className)
        assertEquals("hello", started.getStringExtra("text"))
        assertEquals("Quickview3DReceive", started.getStringExtra("Quickview3DReceive"))

        // Empty text counts as nothing shared: no intent reaches PandoraEntry.
        assertNull(open(send("text/plain").putExtra(Intent.EXTRA_TEXT, "")))
    }

    @Test
    fun sharedFileGivesItsPath() {
        val file = File(app.filesDir, "a.pdf")
        // A file Uri gives its path directly; the file is never created, so no copy or read is
        // needed.
        assertEquals(file.absolutePath, open(Intent(Intent.ACTION_VIEW, Uri.fromFile(file)))!!.getStringExtra("filePath"))

        Robolectric.setupContentProvider(FilesProvider::class.java, "files")
        val withData = Uri.parse("content://files/1?column=_data&value=/sdcard/b.pdf")
        assertEquals("/sdcard/b.pdf", open(send("application/pdf").putExtra(Intent.EXTRA_STREAM, withData))!!.getStringExtra("filePath"))

        val named = Uri.parse("content://files/2?column=_display_name&value=c.pdf")
        // Makes openInputStream on this Uri return these bytes; with only a display name the
        // activity has to copy the stream.
        shadowOf(app.contentResolver).registerInputStream(named, ByteArrayInputStream("pdf".toByteArray()))
        val copy = File(open(send("application/pdf").putExtra(Intent.EXTRA_STREAM, named))!!.getStringExtra("filePath")!!)
        // The copy goes to externalCacheDir under the display name c.pdf.
        assertEquals(File(app.externalCacheDir, "c.pdf"), copy)
        assertEquals("pdf", copy.readText())

        val escaping = Uri.parse("content://files/3?column=_display_name&value=../d.pdf")
        shadowOf(app.contentResolver).registerInputStream(escaping, ByteArrayInputStream("pdf".toByteArray()))
        // The display name ../d.pdf would resolve outside externalCacheDir, so nothing is
        // forwarded and no file is written in its parent.
        assertNull(open(send("application/pdf").putExtra(Intent.EXTRA_STREAM, escaping)))
        assertFalse(File(app.externalCacheDir!!.parentFile, "d.pdf").exists())
    }

    @Test
    fun fileReceiverIsRegistered() {
        // UTSAndroid is an object, so its activity is cleared to get the answer given when no
        // runtime activity has been handed in.
        UTSAndroid.setUniActivity(null)
        assertEquals("需要在自定义基座运行", sayHelloFromJarByJs())

        Robolectric.buildActivity(PandoraEntry::class.java).setup()
        assertEquals("yes", sayHelloFromJarByJs())
    }

    @Test
    fun weChatEntriesStartAndFinish() {
        for (entry in listOf(WXEntryActivity::class.java, WXPayEntryActivity::class.java)) {
            val intent = Intent().setClassName(app, entry.name)
            // resolveActivity is non-null only if the manifest declares an activity under this
            // exact class name.
            assertNotNull(app.packageManager.resolveActivity(intent, 0))
            assertTrue(Robolectric.buildActivity(entry, intent).setup().get().isFinishing)
        }
        val pay = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        // The pay entry reports RESULT_CANCELED even when started with no intent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).resultCode)
    }
}
