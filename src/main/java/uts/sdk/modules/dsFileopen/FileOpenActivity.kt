/*
 * Receives files or text shared or opened from other apps, turns them into a local path or a
 * string, and relaunches the app's entry activity with them as extras before closing itself.
 * onCreate inspects the launch intent: plain text goes to handleText, and anything else is
 * resolved to a Uri that handleUri converts through getFileFromUri. A content URI is first read
 * from the media data column; without that column it is copied into the external cache under its
 * display name, with a containment check on the destination. The window stays transparent and the
 * activity finishes in the same onCreate call, whether or not anything was forwarded.
 */
package uts.sdk.modules.dsFileopen

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import io.dcloud.uts.console
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

open class FileOpenActivity : Activity() {
    /**
     * Forwards non-empty shared text to the entry activity under the "text" extra, together with
     * the "Quickview3DReceive" marker; null or empty text starts nothing.
     */
    private fun handleText(intent:Intent) {
        val sharedText = intent.getStringExtra(Intent.EXTRA_TEXT)
        if(sharedText != null && sharedText.length > 0){
            // 获取当前应用的包名
            val currentPackageName = this.getPackageName();

            // 启动应用入口页面
            val intent = Intent(Intent.ACTION_MAIN);
            intent.setClassName(currentPackageName, "io.dcloud.PandoraEntry");
            intent.putExtra("Quickview3DReceive", "Quickview3DReceive");
            intent.putExtra("text", sharedText);
            startActivity(intent);
        }
    }

    /**
     * Does the same forwarding as handleText, but the "filePath" extra carries the resolved local
     * path; a Uri that resolves to null or empty starts nothing.
     */
    private fun handleUri(uri:Uri) {
        // 分享文件
        val filePath = getFileFromUri(this, uri)
        if(filePath != null && filePath.length > 0){
            // 获取当前应用的包名
            val currentPackageName = this.getPackageName();

            // 启动应用入口页面
            val intent = Intent(Intent.ACTION_MAIN);
            intent.setClassName(currentPackageName, "io.dcloud.PandoraEntry");
            intent.putExtra("Quickview3DReceive", "Quickview3DReceive");
            intent.putExtra("filePath", filePath);
            startActivity(intent);
        }
    }

    /**
     * Maps a Uri to a local path by scheme: content URIs go through the resolver, file URIs use
     * their own path, and any other scheme or a null Uri yields null.
     */
    private fun getFileFromUri(context: Context, uri: Uri?): String? {
        if (uri == null) return null

        val scheme = uri.scheme
        return when (scheme) {
            "content" -> getFilePathFromContentUri(context, uri)
            "file" -> File(uri.path!!).absolutePath
            else -> null
        }
    }

    /**
     * Returns the data column of the first row when the provider exposes that column; otherwise it
     * copies the stream into the cache under the display name and returns the copy's path. The
     * result is null when there is no cursor or row, when neither column exists, or when the copy
     * throws an IOException.
     */
    private fun getFilePathFromContentUri(context: Context, uri: Uri): String? {
        val contentResolver: ContentResolver  = context.contentResolver
        val projection = arrayOf(MediaStore.Images.Media.DATA, MediaStore.MediaColumns.DISPLAY_NAME)
        val cursor: Cursor? = contentResolver.query(uri, projection, null, null, null)
        cursor?.use {
            if (it.moveToFirst()) {
                val columnIndex = it.getColumnIndex(MediaStore.Images.Media.DATA)
                if(columnIndex >= 0){
                    // 直接获取文件路径
                    return it.getString(columnIndex)
                 }else{
                     // 需要复制文件到app缓存目录
                     val columnIndex = it.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
                     if(columnIndex >= 0){
                         val fileName = it.getString(columnIndex);
                         console.log("fileName:",fileName)
                         try {
                             val inputStream: InputStream? = contentResolver.openInputStream(uri)
                             if(inputStream != null){
                                 val file:File? = inputStream.use { createTemporalFileFrom(context,it, fileName) }
                                 if(file != null){
                                     return file.path
                                 }
                             }
                         } catch (e: IOException) {
                             e.printStackTrace()
                         }
                     }
                 }
            }
            it.close()
        }
        return null
    }

    companion object{
        @Throws(IOException::class)
        private fun createTemporalFileFrom(context: Context, inputStream: InputStream?, fileName:String): File? {
            if (inputStream != null) {
                val buffer = ByteArray(8 * 1024)
                val baseDir = context.externalCacheDir
                val file = File(baseDir, fileName)
                if (!isInsideDir(baseDir, file)) {
                    return null
                }
                if (file.exists()){
                    file.delete()
                }
                val outputStream = FileOutputStream(file)
                try {
                    var read: Int = 0

                    console.log("inputStream read")
                    while (inputStream.read(buffer).also { read = it } != -1) {
                        outputStream.write(buffer, 0, read)
                    }

                    outputStream.flush()
                } finally {
                    outputStream.close()
                }
                return file
            } else {
                return null
            }
        }

        @Throws(IOException::class)
        private fun isInsideDir(baseDir: File?, file: File): Boolean {
            val root = (baseDir ?: File("")).canonicalFile
            return file.canonicalPath.startsWith(root.path + File.separator)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 再处理完之前，给一个透明背景
        window.setBackgroundDrawableResource(android.R.color.transparent)

        val intent = getIntent()
        val action = intent.action
        val sharedType = intent.type
        var sharedUri:Uri? = null
        if (Intent.ACTION_SEND == action && sharedType != null) {
            // 接收到分享的文本
            if ("text/plain" == sharedType) {
                // 文本
                handleText(intent)
            } else {
                // 文件，有2中情况
                sharedUri = intent.data;
                if(sharedUri == null){
                    sharedUri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM);
                }
                if(sharedUri != null){
                    handleUri(sharedUri)
                }
            }
        } else {
            // 其他调用
            sharedUri = intent.data;
            if(sharedUri == null){
                sharedUri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM);
            }
            if(sharedUri != null){
                handleUri(sharedUri)
            }
        }


        // 接收完毕后，关闭当前页即可
        finish();
    }
}
