/*
 * Forwards a chat upload to OssUploader.upload with the same message, local path and callback, so
 * results arrive through UploadCallback's onUpload methods.
 */
package lib.app.base.util;

import android.content.Context;

import com.app.main.util.OssUploader;

import lib.app.chat.model.ChatMessage;

/**
 * The chat's name for OssUploader.upload.
 */
public class UploadHelper {
    public static void upload(Context context, ChatMessage message, String localPath, UploadCallback callback) {
        OssUploader.upload(context, message, localPath, callback);
    }
}
