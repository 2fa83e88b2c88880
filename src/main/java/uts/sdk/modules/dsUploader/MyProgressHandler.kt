/*
 * Adapts a lambda to the Qiniu UpProgressHandler interface and forwards each key and percent
 * unchanged.
 */
package uts.sdk.modules.dsUploader

import com.qiniu.android.storage.UpProgressHandler

open class MyProgressHandler(private val callback:(key:String, percent:Double)->Unit): UpProgressHandler {
    override fun progress(key: String, percent: Double) {
        callback.invoke(key, percent)
    }
}
