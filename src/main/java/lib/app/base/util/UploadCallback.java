/*
 * Adapts OssUploader.Listener to chat messages. Each of the three default methods forwards the
 * listener call, with the same arguments, to the matching onUpload method. Chat code therefore
 * implements only the three onUpload methods.
 */
package lib.app.base.util;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.app.main.util.OssUploader;

import lib.app.chat.model.ChatMessage;

/**
 * The chat's upload callback: OssUploader's, under the chat's method names.
 */
public interface UploadCallback extends OssUploader.Listener<ChatMessage> {
    /**
     * Reached through onSuccess with the uploaded file's URL and the message it belongs to.
     */
    void onUploadSuccess(PutObjectRequest request, PutObjectResult result, String url, ChatMessage message);

    /**
     * Receives both exception arguments exactly as OssUploader passed them to onFailure.
     */
    void onUploadFailed(PutObjectRequest request, ClientException clientException, ServiceException serviceException, ChatMessage message);

    /**
     * The sizes come unchanged from the listener's onProgress.
     */
    void onUploadProgress(PutObjectRequest request, long currentSize, long totalSize, ChatMessage message);

    @Override
    default void onSuccess(PutObjectRequest request, PutObjectResult result, String url, ChatMessage message) {
        onUploadSuccess(request, result, url, message);
    }

    @Override
    default void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException, ChatMessage message) {
        onUploadFailed(request, clientException, serviceException, message);
    }

    @Override
    default void onProgress(PutObjectRequest request, long currentSize, long totalSize, ChatMessage message) {
        onUploadProgress(request, currentSize, totalSize, message);
    }
}
