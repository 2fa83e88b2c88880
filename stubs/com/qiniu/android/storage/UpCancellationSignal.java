/*
 * Stand-in for part of the Qiniu Android SDK 8.x, which no registry serves (Maven Central has only
 * 7.5.2, which lacks these members): only what UploadService and its handlers call.
 */
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
