/*
 * Stand-in for the app's fork of the PRDownloader library (lib.downloader, not served; c.l.* in
 * the release build): resumable HTTP downloads
 * over OkHttp with progress, pause, resume, cancel and status, and a repository of download items
 * kept in SQLite so that it survives a restart.
 */
package lib.downloader;

/** Timeouts, and whether items are kept in a database file (else only while the app runs). */
public class DownloaderConfig {
    private final int readTimeout;
    private final int connectTimeout;
    private final boolean databaseEnabled;

    private DownloaderConfig(Builder builder) {
        readTimeout = builder.readTimeout;
        connectTimeout = builder.connectTimeout;
        databaseEnabled = builder.databaseEnabled;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public boolean isDatabaseEnabled() {
        return databaseEnabled;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        int readTimeout = 20_000;
        int connectTimeout = 20_000;
        boolean databaseEnabled = false;

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setDatabaseEnabled(boolean databaseEnabled) {
            this.databaseEnabled = databaseEnabled;
            return this;
        }

        public DownloaderConfig build() {
            return new DownloaderConfig(this);
        }
    }
}
