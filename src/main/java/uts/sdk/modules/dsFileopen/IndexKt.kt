/*
 * Reports whether the package manager resolves FileOpenActivity for the current app activity; a
 * JS-facing wrapper returns the same string.
 */
package uts.sdk.modules.dsFileopen

import android.app.Activity
import android.content.Intent
import io.dcloud.uts.UTSAndroid

/**
 * 检测 FileOpenActivity 是否已在清单文件中注册。
 * @returns 已注册返回 "yes"，否则返回提示信息。
 */
fun sayHelloFromJar(): String {
    try {
        val activity:Activity = UTSAndroid.getUniActivity()!!
        // 检测是否已经在清单文件中注册
        var intent = Intent(
            activity,
            FileOpenActivity::class.java
        )
        var packageManager = activity.packageManager
        var resInfo = packageManager.queryIntentActivities(intent, 0)
        if (resInfo.size != 0) {
            return "yes";
        }
    }catch (e:Exception){}
    return "需要在自定义基座运行"
}
fun sayHelloFromJarByJs(): String {
    return sayHelloFromJar()
}
