/*
 * Shows the upgrade dialog and runs an APK download with live progress and an optional install.
 * showUpdateDialog fills static view fields that the instance methods update later. The OK button
 * creates an AppUpdater, which requests the storage permission and then enqueues the download. A
 * ContentObserver on the downloads provider turns the byte counts into a percentage and posts it
 * to a main-looper Handler, which updates the bar and the message text. A completion broadcast
 * runs queryStatus. On success or failure it calls release, which tears down the observer,
 * receiver and handler and re-enables the buttons; success can also launch the installer.
 */
package app.update;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.base.AppState;

import app.base.FinishClickListener;

import com.sd.huolient.R;
import com.soli.permissions.Permission;
import com.soli.permissions.RxPermissions;

import java.io.File;
import java.io.IOException;

public class AppUpdater {
    /**
     * Static and shared by all instances. The first startDownload sets it, and the observer reads
     * it through getDownloadManager.
     */
    private static DownloadManager downloadManager;
    private long downloadId;
    private String apkPath;
    private Context context;
    private String url;
    private boolean installAfterDownload;

    /**
     * These views are set by showUpdateDialog and shared statically. Progress and button state
     * therefore always go to the dialog shown most recently.
     */
    private static TextView messageView;
    private static TextView cancelView;
    private static ProgressBar progressBar;
    private static View okView;
    private DownloadProgressObserver observer;
    private Handler handler;
    private int progress;
    /**
     * Built in the observer's constructor from the download id. Both onChange and queryStatus
     * reuse it.
     */
    private DownloadManager.Query query;
    /**
     * Holds the cursor the observer opened last, so release can close it if it is still open.
     */
    private Cursor cursor;
    private String fileName;
    private String dirPath;

    private boolean downloading = false;
    /**
     * Stops startDownload from registering completeReceiver a second time on repeat calls. release
     * checks it before unregistering.
     */
    private boolean receiverRegistered = false;

    private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshStatus(AppUpdater.this);
        }
    };

    /**
     * The order of steps matters. The handler must exist before the observer, because the
     * observer's super constructor takes getHandler(this) to choose its delivery thread.
     * downloadId must be enqueued first, because the observer builds its query filter from it.
     */
    public void startDownload(int notificationVisibility, boolean doInstall) {
        installAfterDownload = doInstall;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedOverRoaming(false);
        request.setNotificationVisibility(notificationVisibility);
        request.setVisibleInDownloadsUi(true);
        File destFile = new File(dirPath, fileName);
        request.setDestinationUri(Uri.fromFile(destFile));
        apkPath = destFile.getAbsolutePath();

        if (downloadManager == null) {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }

        if (downloadManager != null) {
            downloadId = downloadManager.enqueue(request);
        }

        // Progress messages from the observer are applied on the main thread
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.what carries the 0 to 100 percentage that the observer sends with
                // sendEmptyMessage.
                updateProgressFrom(AppUpdater.this, msg.what);
            }
        };

        observer = new DownloadProgressObserver(downloadId);
        // With notifyForDescendants set to true, a change to any row under the downloads URI
        // triggers onChange. The observer then re-queries only its own id.
        context.getContentResolver().registerContentObserver(
                Uri.parse("content://downloads/"), true,
                observer);

        if (!receiverRegistered) {
            context.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            receiverRegistered = true;
        }

        ToastUtils.show("开始下载");
    }

    /**
     * Depends on the query field that the observer constructor builds, so it can only run after
     * startDownload.
     */
    private void queryStatus() {

        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {

            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {

                // release runs first so no pending progress message can overwrite the final view.
                // Progress is then forced to 100, because the last observer update may have
                // reported less.
                case DownloadManager.STATUS_SUCCESSFUL:
                    release();
                    progress = 100;
                    updateProgressView(progress);
                    if (installAfterDownload) {
                        installApk();
                    }
                    ToastUtils.show("下载完成");
                    cursor.close();
                    break;

                case DownloadManager.STATUS_FAILED:
                    ToastUtils.show("下载失败");
                    release();
                    break;

                // Paused and pending keep the observer and receiver registered, so the download
                // can still report later.
                case DownloadManager.STATUS_PAUSED:
                    downloading = false;
                    break;

                case DownloadManager.STATUS_PENDING:
                    downloading = false;
                    ToastUtils.show("下载延迟");
                    break;

                case DownloadManager.STATUS_RUNNING:
                    ToastUtils.show("正在下载");
                    break;
            }
        }
        cursor.close();
    }

    /**
     * Tears down everything startDownload set up, then re-enables both buttons so the user can act
     * again. The receiver is unregistered only if it was registered, and any still-open observer
     * cursor is closed.
     */
    private void release() {
        downloading = false;
        if (receiverRegistered) context.unregisterReceiver(completeReceiver);
        context.getContentResolver().unregisterContentObserver(observer);

        if (cursor != null) {
            if (!cursor.isClosed()) cursor.close();
            cursor = null;
        }

        if (okView != null) okView.setEnabled(true);
        if (cancelView != null) cancelView.setEnabled(true);

        if (handler != null) {
            // Passing null removes every queued message, so no stale percentage reaches the views
            // after release.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void installApk() {
        makeExecutable(apkPath);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        File file = new File(apkPath);
        Uri apkUri;
        // From Android N, file URIs cannot go to other apps, so a FileProvider content URI with a
        // read grant is used. Older versions take the plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(context, "com.sd20241216.huolient.filesprovider", file);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            apkUri = Uri.fromFile(file);
        }

        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        context.startActivity(installIntent);
    }

    /**
     * An inner class, so it reads and writes the outer instance's query, cursor, progress and
     * handler.
     */
    public class DownloadProgressObserver extends ContentObserver {
        public DownloadProgressObserver(long downloadId) {
            // onChange is delivered on the outer handler's looper, the main thread, because
            // startDownload creates that handler before this observer.
            super(getHandler(AppUpdater.this));
            query = new DownloadManager.Query().setFilterById(downloadId);
        }

        @SuppressLint("NewApi")
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Stored in the outer cursor field so release can close it if this method returns
            // before closing it.
            cursor = getDownloadManager().query(query);
            if (cursor == null || !cursor.moveToFirst()) return;

            int downloadedBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            int totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // Until the server sends a length, the total column is not positive. Dividing by it
            // would give no meaningful share.
            if (totalBytes <= 0) {
                // the total is not known yet, so no share of it can be shown
                cursor.close();
                return;
            }
            // Float division avoids integer division, which would give 0 for any partial download.
            // For example, 3,000,000 of 12,000,000 bytes gives 0.25, so the progress is 25. The
            // cast truncates, so 99.9 percent shows as 99.
            progress = (int) (100 * ((float) downloadedBytes / (float) totalBytes));
            Log.e("mamz", "progress=" + progress);
            Log.e("mamz", "bytes_downloaded=" + downloadedBytes);
            Log.e("mamz", "bytes_total=" + totalBytes);
            Log.e("mamz", "(float) bytes_downloaded=" + (float) downloadedBytes);
            Log.e("mamz", "(float) bytes_total=" + (float) totalBytes);
            Log.e("mamz", "((float) bytes_downloaded) / ((float) bytes_total)=" + ((float) downloadedBytes) / ((float) totalBytes));
            cursor.close();
            // The percentage travels as the message code, and updateProgressFrom applies it on the
            // main thread.
            getHandler(AppUpdater.this).sendEmptyMessage(progress);
        }
    }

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
     * This and the static accessors below take the instance explicitly, so the handler, receiver
     * and observer can reach its fields and methods.
     */
    public static Handler getHandler(AppUpdater appUpdater) {
        return appUpdater.handler;
    }

    public static DownloadManager.Query getQuery(AppUpdater appUpdater) {
        return appUpdater.query;
    }

    public static DownloadManager.Query setQuery(AppUpdater appUpdater, DownloadManager.Query query) {
        appUpdater.query = query;
        return query;
    }

    public static Cursor getCursor(AppUpdater appUpdater) {
        return appUpdater.cursor;
    }

    public static Cursor setCursor(AppUpdater appUpdater, Cursor cursor) {
        appUpdater.cursor = cursor;
        return cursor;
    }

    public static DownloadManager getDownloadManager() {
        return downloadManager;
    }

    public static int getProgress(AppUpdater appUpdater) {
        return appUpdater.progress;
    }

    public static int setProgress(AppUpdater appUpdater, int progress) {
        appUpdater.progress = progress;
        return progress;
    }

    public static void updateProgressFrom(AppUpdater appUpdater, int progress) {
        appUpdater.updateProgressView(progress);
    }

    public static void refreshStatus(AppUpdater appUpdater) {
        appUpdater.queryStatus();
    }

    /**
     * Only stores its arguments. Nothing is downloaded until requestPermissionAndDownload or
     * startDownload is called.
     */
    public AppUpdater(Context context, String url, String fileName, String dirPath) {
        this.context = context;
        this.url = url;
        this.fileName = fileName;
        this.dirPath = dirPath;
    }

    public void requestPermissionAndDownload(int notificationVisibility, boolean doInstall) {
        // context must be an AppCompatActivity, or this cast throws ClassCastException.
        // requestEach emits one Permission result per requested permission.
        RxPermissions rxPermission = new RxPermissions((AppCompatActivity) context);
        rxPermission.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(permission -> startIfGranted(notificationVisibility, doInstall, permission));
    }

    /**
     * On denial it re-enables the buttons that the OK click disabled, so the user can try again.
     */
    private void startIfGranted(int notificationVisibility, boolean doInstall, Permission permission) throws Exception {
        if (permission.granted) {
            startDownload(notificationVisibility, doInstall);
        } else {
            if (okView != null) okView.setEnabled(true);
            if (cancelView != null) cancelView.setEnabled(true);
        }
    }

    public static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void finishActivity(Activity activity, View view) {
        activity.finish();
    }

    /**
     * When isForce is set, the close view is hidden, the dialog cannot be cancelled and the cancel
     * button finishes the activity. Otherwise the cancel button opens the APK URL in a browser.
     */
    public static void showUpdateDialog(Activity context, boolean isForce, final String newVersionName, String updateLog) {
        final Dialog dialog = new Dialog(context, R.style.BottomPopupDialog);
        @SuppressLint("InflateParams") View layout = LayoutInflater.from(context).inflate(R.layout.popup_upgrade, null);
        // Assigning these static fields replaces the views of any dialog shown earlier.
        cancelView = layout.findViewById(R.id.cancel);
        okView = layout.findViewById(R.id.ok);
        TextView title = layout.findViewById(R.id.title);
        View closeView = layout.findViewById(R.id.close);
        if (isForce) {
            closeView.setVisibility(View.GONE);
        } else {
            closeView.setOnClickListener(new DismissClickListener(dialog));
        }
        messageView = layout.findViewById(R.id.content);
        progressBar = layout.findViewById(R.id.pb_progressbar);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // Disabling both buttons stops a second download from starting while one runs. release or
        // a denied permission enables them again.
        okView.setOnClickListener(v -> {
            progressBar.setVisibility(View.VISIBLE);
            messageView.setGravity(Gravity.CENTER);
            messageView.setText("下载中");
            cancelView.setEnabled(false);
            okView.setEnabled(false);
            String downloadApkUrl = AppState.getConfig(context).getNew_apk_url();
            String apkFileName = ImageLoader.getFileName(downloadApkUrl);
            progressBar.setProgress(0);
            // Uses the shared download directory, shows a visible notification and installs once
            // the download succeeds.
            new AppUpdater(context, downloadApkUrl, apkFileName, DownloadConfig.downloadDir).requestPermissionAndDownload(DownloadManager.Request.VISIBILITY_VISIBLE, true);
        });
        title.setText("发现新版本 V" + newVersionName);
        messageView.setText("更新日志：\n" + updateLog);
        if (isForce) {
            cancelView.setText("退出");
            dialog.setCancelable(false);
            cancelView.setOnClickListener(new FinishClickListener(context));
        } else {
            cancelView.setText("手动升级");
            dialog.setCancelable(true);
            cancelView.setOnClickListener(v -> {
                dialog.dismiss();
                Uri uri = Uri.parse(AppState.getConfig(context).getNew_apk_url());
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            });
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * The null check on messageView covers the case where no dialog was ever shown. progressBar is
     * assigned alongside messageView in showUpdateDialog. Values of 100 or more show the
     * completion text instead of a percentage.
     */
    private void updateProgressView(int progress) {
        Log.e("mamz", "updateView progress=" + progress);
        if (messageView != null) {
            progressBar.setProgress(progress);
            if (progress < 100) {
                messageView.setText("下载中" + progress + "%");
            } else {
                messageView.setText("下载完成");
            }
        }
    }
}
