/*
 * Downloads an APK through the system DownloadManager and hands it to the package installer once
 * the download succeeds. The constructor enqueues the request right away and registers a receiver
 * for the download-complete broadcast. That receiver calls back into checkStatus, which reads the
 * status row for the stored download id. On success, checkStatus unregisters the receiver and runs
 * installApk, which builds a view intent for the saved file. apkPath and downloadId are set in
 * startDownload and must be in place before any broadcast arrives.
 */
package app.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

public class ApkDownloader {
    private DownloadManager downloadManager;
    private long downloadId;
    private String apkPath;
    private Context context;
    private String fileName;

    /**
     * context is assigned before startDownload runs, because startDownload needs it to get the
     * download service and to register the receiver.
     */
    public ApkDownloader(Context context, String downloadUrl, String fileName) {
        this.context = context;
        startDownload(downloadUrl, fileName);
        this.fileName = fileName;
    }

    /**
     * Any completion broadcast this receiver gets leads to checkStatus. checkStatus filters by
     * downloadId, so only this download's status row is acted on.
     */
    private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDownloadEvent(ApkDownloader.this);
        }
    };

    /**
     * Only the terminal states, success and failure, unregister the receiver. Paused, pending and
     * running leave it registered so a later broadcast can check again.
     */
    private void checkStatus() {

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        Cursor cursor = downloadManager.query(query);
        // An empty cursor, such as for a removed or unknown id, skips every case and goes straight
        // to the final close.
        if (cursor.moveToFirst()) {

            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {

                case DownloadManager.STATUS_PAUSED:
                    ToastUtils.show("开始下载");
                    Toast.makeText(context, "下载暂停", Toast.LENGTH_SHORT).show();
                    break;

                case DownloadManager.STATUS_PENDING:
                    ToastUtils.show("下载延迟");
                    break;

                case DownloadManager.STATUS_RUNNING:
                    ToastUtils.show("正在下载");
                    break;

                case DownloadManager.STATUS_SUCCESSFUL:
                    ToastUtils.show("下载完成");
                    cursor.close();
                    // Unregistering before the install means no further broadcast reaches
                    // checkStatus and starts the install again.
                    context.unregisterReceiver(completeReceiver);
                    installApk();
                    break;

                case DownloadManager.STATUS_FAILED:
                    ToastUtils.show("下载失败");
                    cursor.close();
                    context.unregisterReceiver(completeReceiver);
                    break;
            }
        }
        cursor.close();
    }

    public static void onDownloadEvent(ApkDownloader apkDownloader) {
        apkDownloader.checkStatus();
    }

    private void installApk() {
        makeExecutable(apkPath);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri apkUri;
        // From Android N, a file URI handed to another app throws FileUriExposedException. So a
        // FileProvider content URI with a read grant is used, and its authority must match a
        // provider declared for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(apkPath);
            apkUri = FileProvider.getUriForFile(context, "com.sd20241216.huolient.filesprovider", file);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            apkUri = Uri.fromFile(new File(apkPath));
        }
        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        context.startActivity(installIntent);
    }

    /**
     * Runs chmod as a separate process. An IOException from exec is only printed, so installApk
     * goes on to start the installer either way.
     */
    private void makeExecutable(String filePath) {
        String cmd = "chmod 777 " + filePath;
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(cmd);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The request is barred from roaming and shows a notification while running. The file goes
     * into the DOWNLOAD_SUBDIR folder under external storage.
     */
    public void startDownload(String downloadUrl, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setAllowedOverRoaming(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        File destFile = new File(Environment.getExternalStorageDirectory() + "/" + DownloadConfig.DOWNLOAD_SUBDIR, fileName);
        request.setDestinationUri(Uri.fromFile(destFile));
        // installApk later opens the file at this recorded path.
        apkPath = destFile.getAbsolutePath();
        // The manager is looked up once and then reused. If the lookup returns null, nothing is
        // enqueued and downloadId stays 0.
        if (downloadManager == null)
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager != null) downloadId = downloadManager.enqueue(request);
        // Registered on every call, so the completion check runs for whatever id was enqueued
        // last.
        context.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        ToastUtils.show("开始下载");
    }
}
