/*
 * Stand-in for io.dcloud.PandoraEntry, the uni-app runtime's entry activity, which can't be had
 * here. The pages run in it: when it starts it gives UTSAndroid its activity and app context, and it
 * logs what FileOpenActivity handed it.
 */
package io.dcloud

import android.app.Activity
import android.os.Bundle
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console

open class PandoraEntry : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UTSAndroid.setUniActivity(this)
        console.log("PandoraEntry received", intent.getStringExtra("text"), intent.getStringExtra("filePath"))
    }
}
