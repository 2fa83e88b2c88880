/*
 * Stand-in for the uni-app runtime (io.dcloud.uts), the host that runs the app's JavaScript pages
 * and calls the modules' ...ByJs functions. It can't be had here: these are only the members that
 * the modules call, plus UTSJSONObject.get so a page can read what getStatus answers.
 */
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.util.Log

object UTSAndroid {
    private var uniActivity: Activity? = null

    /** The runtime's entry (io.dcloud.PandoraEntry) hands its activity in when it starts. */
    fun setUniActivity(activity: Activity?) {
        uniActivity = activity
    }

    fun getUniActivity(): Activity? = uniActivity

    fun getAppContext(): Context? = uniActivity?.applicationContext
}

object console {
    fun log(vararg args: Any?) {
        Log.i("console", args.joinToString(" "))
    }

    fun error(vararg args: Any?) {
        Log.e("console", args.joinToString(" "))
    }
}

annotation class JsonNotNull

open class UTSObject

open class UTSJSONObject {
    /** A field of the object, as the page sees it. */
    operator fun get(key: String): Any? {
        val field = javaClass.getDeclaredField(key)
        field.isAccessible = true
        return field.get(this)
    }
}

/** A function of a page, handed to a module. */
abstract class UTSCallback {
    var fnJS: Any? = null

    abstract fun invoke(vararg args: Any?): Any?
}
