/*
 * Stand-in for part of the Qiniu Android SDK 8.x, which no registry serves (Maven Central has only
 * 7.5.2, which lacks these members): only what UploadService and its handlers call.
 */
package com.qiniu.android.http;

public final class ResponseInfo {
    /** The server's HTTP status, or -1 when there was no answer. */
    public final int statusCode;

    public ResponseInfo(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isOK() {
        return statusCode == 200;
    }
}
