/*
 * Plain mutable holder for an upload's busy flag, progress and message.
 */
package uts.sdk.modules.dsUploader

open class UploadStatus () {
    open var busy: Boolean = false;
    open var progress: Number = 0;
    open var msg: String = "";
}
