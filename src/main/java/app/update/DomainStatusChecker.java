/*
 * Checks whether a URL answers with a 2xx status, then posts the result to a reporting endpoint;
 * both steps run as AsyncTasks. checkDomain builds the URL from a host and a scheme, and checkUrl
 * starts a StatusCheckTask. That task's onPostExecute passes the status to the callback and then
 * chains a StatusReportTask when a report URL is set. The callback therefore gets onStatus first,
 * then onSuccess or onFailure from the report step, or onFailure right away when no report URL is
 * given. reportStatus runs only the report step.
 */
package app.update;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class DomainStatusChecker {
    private static final String TAG = "DomainStatusChecker";
    /**
     * Applied to both the connect and the read timeouts, so each phase can wait up to ten seconds.
     */
    private static final int TIMEOUT_MS = 10000;
    private static final String USER_AGENT = "Mozilla/5.0 (Linux; Android)";
    /**
     * Reported for any non-2xx response or I/O error. The real HTTP code then survives only inside
     * the error message.
     */
    private static final int FAILURE_CODE = -1;

    // Callback interface for status results
    public interface StatusCallback {
        /**
         * Called only after a report post gets a 2xx response.
         */
        void onSuccess();
        /**
         * statusCode is either the 2xx code or FAILURE_CODE. description is null when the check
         * succeeded.
         */
        void onStatus(int statusCode, String description);
        /**
         * Called when the report post fails or when no report URL is set.
         */
        void onFailure(String error);
    }

    /**
     * Check domain status
     */
    public void checkDomain(String domain, boolean useHttps, String apiUrl, StatusCallback callback) {
        String protocol = useHttps ? "https://" : "http://";
        String fullUrl = protocol + domain;
        checkUrl(fullUrl, apiUrl, callback);
    }

    /**
     * Execute URL detection
     */
    public void checkUrl(String url, String apiUrl, StatusCallback callback) {
        // A new task is created each time, because an AsyncTask instance can be executed only
        // once.
        new StatusCheckTask(apiUrl, callback).execute(url);
    }

    /**
     * Async task to check URL status
     */
    public static class StatusCheckTask extends AsyncTask<String, Void, Integer> {
        private String reportUrl;       // 上报服务器URL
        private String requestUrl;  // 被检测的URL地址
        private StatusCallback callback;
        private String errorMessage;

        public StatusCheckTask(String reportUrl, StatusCallback callback) {
            this.reportUrl = reportUrl;
            this.callback = callback;
        }

        @Override
        public Integer doInBackground(String... params) {
            // Only the first parameter is used. Both fields written here are read later in
            // onPostExecute.
            requestUrl = params[0];
            HttpURLConnection connection = null;
            try {
                URL url = new URL(requestUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setRequestProperty("User-Agent", USER_AGENT);
                connection.setRequestProperty("Connection", "Keep-Alive");

                int statusCode = connection.getResponseCode();
                // HttpURLConnection follows same-protocol redirects by itself. A 3xx that reaches
                // this point, such as an http to https redirect, therefore counts as a failure.
                if (statusCode >= 200 && statusCode < 300) {
                    errorMessage = null;
                    return statusCode;
                } else {
                    errorMessage = "HTTP error code: " + statusCode;
                    Log.e(TAG, "检测URL状态失败: " + errorMessage);
                    return FAILURE_CODE;
                }
            } catch (IOException e) {
                errorMessage = e.getMessage();
                Log.e(TAG, "检测URL状态失败: " + errorMessage);
                return FAILURE_CODE;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        public void onPostExecute(Integer statusCode) {
            // 通知检测结果
            if (callback != null) {
                // Always called first, with either the success code or FAILURE_CODE plus its
                // message.
                callback.onStatus(statusCode, errorMessage);
            }

            // 检查是否设置了上报URL
            if (reportUrl != null && !reportUrl.isEmpty()) {
                // 自动上报检测结果到服务器
                new StatusReportTask(requestUrl, statusCode, errorMessage, callback).execute(reportUrl);
            } else {
                // With no report URL, the check result is still delivered through onStatus, but
                // onFailure follows.
                if (callback != null) {
                    callback.onFailure("未设置上报服务器URL");
                }
            }
        }
    }

    /**
     * Async task to report status
     */
    public static class StatusReportTask extends AsyncTask<String, Void, Boolean> {
        private String originalUrl;
        private int statusCode;
        private String errorMessage;
        private StatusCallback callback;
        private String reportError;

        public StatusReportTask(String originalUrl, int statusCode, String errorMessage, StatusCallback callback) {
            this.originalUrl = originalUrl;
            this.statusCode = statusCode;
            this.errorMessage = errorMessage;
            this.callback = callback;
        }

        private String buildFormBody(String url, int statusCode, String errorMessage) {
            try {
                return "url=" + URLEncoder.encode(url, "UTF-8") +
                        "&statusCode=" + statusCode +
                        "&errorMessage=" + URLEncoder.encode(errorMessage == null ? "" : errorMessage, "UTF-8") +
                        "&timestamp=" + System.currentTimeMillis();
            } catch (Exception e) {
                Log.e(TAG, "创建表单数据失败: " + e.getMessage());
                return "";
            }
        }

        @Override
        public Boolean doInBackground(String... params) {
            String reportUrl = params[0];
            HttpURLConnection connection = null;

            try {
                // The body is encoded before the connection opens, so Content-Length matches the
                // exact byte count that is written.
                byte[] postData = buildFormBody(originalUrl, statusCode, errorMessage)
                        .getBytes(StandardCharsets.UTF_8);

                URL url = new URL(reportUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setRequestProperty("User-Agent", USER_AGENT);
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setRequestProperty("Content-Length", String.valueOf(postData.length));

                try (BufferedOutputStream os = new BufferedOutputStream(connection.getOutputStream())) {
                    os.write(postData);
                    os.flush();
                    os.close();
                }

                // The response code is read only after the body stream has been written and
                // closed.
                int responseCode = connection.getResponseCode();
                return responseCode >= 200 && responseCode < 300;
            } catch (IOException e) {
                // Only I/O errors set reportError. A non-2xx reply leaves it null, and
                // onPostExecute then uses its generic failure message.
                reportError = e.getMessage();
                Log.e(TAG, "上报状态失败: " + reportError);
                return false;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        public void onPostExecute(Boolean success) {
            // Runs on the main thread. A true result calls onSuccess; a false one passes the I/O
            // error text, or a generic message if there is none.
            if (callback != null) {
                if (success) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(reportError != null ? reportError : "上报失败");
                }
            }
        }
    }

    /**
     * Report status to server
     */
    public void reportStatus(String originalUrl, int statusCode, String errorMessage, String apiUrl, StatusCallback callback) {
        // Skips the URL check and posts the given values directly. The callback gets onSuccess or
        // onFailure but no onStatus.
        new StatusReportTask(originalUrl, statusCode, errorMessage, callback).execute(apiUrl);
    }
}
