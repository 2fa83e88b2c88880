/*
 * Holds a one-way cancel flag; @Volatile lets another thread polling isCancelled see cancel() at
 * once.
 */
package uts.sdk.modules.dsUploader

import com.qiniu.android.storage.UpCancellationSignal

open class MyCancellationSignal : UpCancellationSignal {
    @Volatile private var cancelled: Boolean = false

    fun cancel() {
        cancelled = true
    }

    override fun isCancelled(): Boolean {
        return cancelled
    }
}
