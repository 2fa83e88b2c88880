/*
 * Keeps the upload status in companion state, updates it from UPLOAD_CHANGED broadcasts, and then
 * notifies the script-set callback with the event type. registerReceiver attaches one receiver
 * instance per process, guarded by isRegistered, and setOnUploadCallback replaces the default
 * logging callback.
 */
package uts.sdk.modules.dsUploader

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import io.dcloud.uts.console

open class UploadReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action:String? = intent.action ?: return

        if (ACTION_UPLOAD_CHANGED == action) {
            // The UPLOAD_TYPE extra is required; a value outside the five handled cases leaves the
            // status untouched but still reaches the callback.
            val uploadType = intent.getStringExtra("UPLOAD_TYPE")!!
            console.log("onReceive1",action,uploadType)
            // 更新上传状态
            when(uploadType){
                "START"->{
                    status.busy = true
                    status.progress = 0
                    status.msg = ""
                }
                "PROGRESS"->{
                    status.busy = true
                    // A PROGRESS broadcast without UPLOAD_PROGRESS sets progress to -1.
                    status.progress = intent.getIntExtra("UPLOAD_PROGRESS",-1)
                    status.msg = ""
                }
                "COMPLETE"-> {
                    status.busy = false
                    status.progress = 0
                    status.msg = ""
                }
                "ERROR"-> {
                    status.busy = false
                    status.progress = 0
                    status.msg = "error"
                }
                "CANCEL"-> {
                    status.busy = false
                    status.progress = 0
                    status.msg = ""
                }
            }
            onUploadStatusChanged(uploadType)
        }
    }

    companion object {
        val ACTION_UPLOAD_CHANGED = "UPLOAD_CHANGED"
        var isRegistered = false
        var status = UploadStatus()
        /**
         * Only logs until setOnUploadCallback replaces it.
         */
        var onUploadStatusChanged:(actionType: String) -> Unit = fun(actionType:String){
            console.log("initial uploadStatusChanged callback called",actionType)
        }
        fun setOnUploadCallback(callback:(actionType: String) -> Unit) {

            onUploadStatusChanged = callback
        }
        /**
         * Later calls return early even with a different context, so registration happens once for
         * the life of the process.
         */
        fun registerReceiver(context:Context) {
            if(isRegistered){
                console.log("UploadReceiver already registered...")
                return
            }
            val filter = IntentFilter()
            filter.addAction(ACTION_UPLOAD_CHANGED)
            context.registerReceiver(UploadReceiver(), filter)
            isRegistered = true
            console.log("UploadReceiver initialized...")
        }
    }
}
