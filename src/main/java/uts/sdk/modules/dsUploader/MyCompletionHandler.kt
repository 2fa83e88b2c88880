/*
 * Adapts a Kotlin lambda to the Qiniu UpCompletionHandler interface and passes the key, response
 * info and JSON response through unchanged.
 */
package uts.sdk.modules.dsUploader

import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCompletionHandler
import org.json.JSONObject

open class MyCompletionHandler(private val callback:(key:String, info:ResponseInfo, response:JSONObject?)->Unit) : UpCompletionHandler {
    override fun complete(key: String, info: ResponseInfo, response: JSONObject?) {
        callback.invoke(key,info,response)
    }
}
