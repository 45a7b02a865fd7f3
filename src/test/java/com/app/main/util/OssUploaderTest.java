/*
 * Uploads a small temp file through the chat UploadHelper and the personal-centre OssUploader
 * against a local ObjectStore, and checks the callbacks. setUp starts the store and points the
 * static OssUploader.endpoint at it; the chat test expects its URL under that same store address.
 * Results arrive asynchronously, so each callback stores into an AtomicReference, and waitFor
 * polls it while idling the main looper. tearDown stops the store.
 */
package com.app.main.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.app.common.upload.UploadMessage;

import lib.app.base.util.UploadCallback;
import lib.app.base.util.UploadHelper;
import lib.app.chat.model.ChatMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import oss.ObjectStore;

/** Uploads of the chat (UploadHelper) and the personal centre (OssUploader) against stubs/oss. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OssUploaderTest {
    private ObjectStore store;
    private File file;

    @Before
    public void setUp() throws Exception {
        store = ObjectStore.start();
        // The endpoint is static, so it must be set before any upload starts; each test points it
        // at its own store.
        OssUploader.endpoint = store.url();
        file = File.createTempFile("voice", ".amr");
        Files.write(file.toPath(), "recorded audio".getBytes("UTF-8"));
    }

    @After
    public void tearDown() throws Exception {
        store.stop();
    }

    /**
     * Polls at most 200 times at 50 ms, about 10 seconds. Each round idles the main looper so
     * callbacks posted there can run, and the assert fails if nothing arrived.
     */
    private static void waitFor(AtomicReference<?> result) throws InterruptedException {
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("upload finished", result.get());
    }

    @Test
    public void chatUploadReportsItsUrlWithItsMessage() throws Exception {
        ChatMessage message = new ChatMessage();
        AtomicReference<String> url = new AtomicReference<>();
        AtomicReference<ChatMessage> tag = new AtomicReference<>();
        UploadHelper.upload(RuntimeEnvironment.getApplication(), message, file.getPath(), new UploadCallback() {
            @Override
            public void onUploadSuccess(PutObjectRequest request, PutObjectResult result, String u, ChatMessage m) {
                tag.set(m);
                url.set(u);
            }

            @Override
            public void onUploadFailed(PutObjectRequest request, ClientException c, ServiceException s, ChatMessage m) {
                // A failure also sets a value, so waitFor returns at once and the URL check below
                // fails, showing both exceptions.
                url.set("failed: " + c + " " + s);
            }

            @Override
            public void onUploadProgress(PutObjectRequest request, long current, long total, ChatMessage m) {
            }
        });
        waitFor(url);
        assertSame(message, tag.get());
        // The reported URL must be the store address, a slash, and the key that
        // FileUtils.getFileKey gives for the file.
        assertEquals(store.url() + "/" + FileUtils.getFileKey(file), url.get());
    }

    @Test
    public void storeDownIsReportedAsFailure() throws Exception {
        // The store is stopped before the upload, so the client cannot reach any store.
        store.stop();
        AtomicReference<String> outcome = new AtomicReference<>();
        // No message is attached (null).
        OssUploader.upload(RuntimeEnvironment.getApplication(), null, file.getPath(), new com.app.main.util.UploadCallback() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result, String url, UploadMessage msg) {
                outcome.set("success");
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException c, ServiceException s, UploadMessage msg) {
                outcome.set("failure " + c);
            }

            @Override
            public void onProgress(PutObjectRequest request, long current, long total, UploadMessage msg) {
            }
        });
        waitFor(outcome);
        // The outcome is used as the assert message, so a wrong result shows what came back.
        assertTrue(outcome.get(), outcome.get().startsWith("failure"));
    }
}
