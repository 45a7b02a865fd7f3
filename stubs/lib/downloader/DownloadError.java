/*
 * Stand-in for the app's fork of the PRDownloader library (lib.downloader, not served; c.l.* in
 * the release build): resumable HTTP downloads
 * over OkHttp with progress, pause, resume, cancel and status, and a repository of download items
 * kept in SQLite so that it survives a restart.
 */
package lib.downloader;

/** Why a download failed: the server's answer, or the connection. */
public class DownloadError {
    private final boolean serverError;
    private final int responseCode;
    private final String serverErrorMessage;
    private final Exception connectionException;

    public DownloadError(int responseCode, String serverErrorMessage) {
        this.serverError = true;
        this.responseCode = responseCode;
        this.serverErrorMessage = serverErrorMessage;
        this.connectionException = null;
    }

    public DownloadError(Exception connectionException) {
        this.serverError = false;
        this.responseCode = 0;
        this.serverErrorMessage = null;
        this.connectionException = connectionException;
    }

    public boolean isServerError() {
        return serverError;
    }

    public boolean isConnectionError() {
        return !serverError;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getServerErrorMessage() {
        return serverErrorMessage;
    }

    public Exception getConnectionException() {
        return connectionException;
    }

    @Override
    public String toString() {
        return serverError ? "server error " + responseCode + " " + serverErrorMessage : "connection error " + connectionException;
    }
}
