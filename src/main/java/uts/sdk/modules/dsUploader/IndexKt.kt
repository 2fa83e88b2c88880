/*
 * Exposes upload controls to script: start and cancel send action intents to UploadService, while
 * status and events come back through UploadReceiver's shared companion state. initReceiver must
 * run first for the status and callback to update, and each function has a ByJs twin that adapts
 * the script argument types.
 */
package uts.sdk.modules.dsUploader

import android.content.Intent
import android.os.Build
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console

/**
 * 初始化广播订阅
 */
fun initReceiver() {

    val context = UTSAndroid.getAppContext()
    if(context != null){
        UploadReceiver.registerReceiver(context)
    }

}

/**
 * 获取当前上传状态
 */
fun getStatus(): UTSJSONObject {
    // Returns a snapshot: the values are copied at call time and do not follow later broadcasts.
    return object : UTSJSONObject() {
        var busy:Boolean = UploadReceiver.status.busy
        var progress:Number = UploadReceiver.status.progress
        var msg:String = UploadReceiver.status.msg
    }
}

/**
 * 设置回调
 */
fun setReceiverCallback(cb:(actionType: String) -> Unit) {
    UploadReceiver.setOnUploadCallback(cb)
}

/**
 * 取消上传
 */
fun cancelUpload() {
    if(UTSAndroid.getAppContext() != null) {
        val intent = Intent( UTSAndroid.getUniActivity() ,UploadService::class.java)
        intent.action = "CANCEL_ACTION"
        UTSAndroid.getAppContext()!!.startService(intent)
    }
}

/**
 * 启动上传
 */
fun startUpload(fileObj:FileObj):Boolean {
    // Refuses a second upload while the last received status is busy; the result is true even when
    // no app context exists and nothing is started.
    if(UploadReceiver.status.busy) {
        return false
    }
    if(UTSAndroid.getAppContext() != null) {
        val intent = Intent( UTSAndroid.getUniActivity(),UploadService::class.java)
        intent.action = "UPLOAD_ACTION"
        intent.putExtra("FILE_URI",fileObj.filePath)
        intent.putExtra("FILE_NAME",fileObj.fileName)
        intent.putExtra("UPLOAD_TOKEN",fileObj.token)
        // From Android O onward, this start goes through startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            console.log("startForegroundService1---------")
            UTSAndroid.getAppContext()!!.startForegroundService(intent)
        } else {
            console.log("startService1---------")
            UTSAndroid.getAppContext()!!.startService(intent)
        }
    }
    return true
}
fun initReceiverByJs() {
    initReceiver()
}

fun getStatusByJs():UTSJSONObject {
    return getStatus()
}

fun setReceiverCallbackByJs(cb:UTSCallback) {
    // Wraps the script callback once and caches the wrapper in fnJS, so later registrations reuse
    // it.
    setReceiverCallback((cb.fnJS ?: run {
        cb.fnJS = { actionType: String -> 
    cb.invoke(actionType)
    }
    cb.fnJS
    }) as (actionType: String) -> Unit)
}

fun cancelUploadByJs() {
    cancelUpload()
}

fun startUploadByJs(fileObj:FileObjJSONObject):Boolean {
    return startUpload(FileObj(
    fileObj.token,
    fileObj.filePath,
    fileObj.fileName
    ))
}
