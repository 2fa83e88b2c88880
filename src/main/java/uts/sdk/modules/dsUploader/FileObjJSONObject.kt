/*
 * JSON-backed form of FileObj, which startUploadByJs converts field by field.
 */
package uts.sdk.modules.dsUploader

import io.dcloud.uts.UTSJSONObject

open class FileObjJSONObject : UTSJSONObject() {
	open lateinit var token:String
	open lateinit var filePath:String
	open lateinit var fileName:String
}
