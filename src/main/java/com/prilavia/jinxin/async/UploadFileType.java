/*
 * Chooses image or voice handling in UploadFileAsyncTask: endpoint, file extension and message
 * shape.
 */
package com.prilavia.jinxin.async;

public enum UploadFileType {
	imageFile,voiceFile;
}
