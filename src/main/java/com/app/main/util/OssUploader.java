package com.app.main.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;

/**
 * Uploads a local file to object storage (Alibaba OSS) under FileUtils.getFileKey and reports
 * the public URL, on the main thread, together with the caller's tag. Endpoint, bucket and keys
 * are settings (system properties huolient.oss, huolient.oss.bucket, huolient.oss.key,
 * huolient.oss.secret); the tests and the start point the endpoint at stubs/oss.
 */
public class OssUploader {
    public static String endpoint = System.getProperty("huolient.oss", "http://oss.huolient.invalid");
    public static String bucket = System.getProperty("huolient.oss.bucket", "huolient");

    public interface Listener<T> {
        void onSuccess(PutObjectRequest request, PutObjectResult result, String url, T tag);

        void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException, T tag);

        void onProgress(PutObjectRequest request, long currentSize, long totalSize, T tag);
    }

    public static <T> void upload(Context context, T tag, String localPath, Listener<T> listener) {
        ClientConfiguration conf = new ClientConfiguration();
        // an endpoint given as an IP address takes its Host header from here
        conf.setIpWithHeader(Uri.parse(endpoint).getAuthority());
        OSSClient client = new OSSClient(context.getApplicationContext(), endpoint, new OSSPlainTextAKSKCredentialProvider(
                System.getProperty("huolient.oss.key", "none"), System.getProperty("huolient.oss.secret", "none")), conf);
        String key = FileUtils.getFileKey(new File(localPath));
        PutObjectRequest request = new PutObjectRequest(bucket, key, localPath);
        Handler main = new Handler(Looper.getMainLooper());
        request.setProgressCallback((r, current, total) -> main.post(() -> listener.onProgress(r, current, total, tag)));
        client.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest r, PutObjectResult result) {
                // an OSS host serves the bucket under its own name; another (the stand-in) by path
                String url = OSSUtils.isOssOriginHost(Uri.parse(endpoint).getHost())
                        ? client.presignPublicObjectURL(bucket, key) : endpoint + "/" + key;
                main.post(() -> listener.onSuccess(r, result, url, tag));
            }

            @Override
            public void onFailure(PutObjectRequest r, ClientException clientException, ServiceException serviceException) {
                main.post(() -> listener.onFailure(r, clientException, serviceException, tag));
            }
        });
    }
}
