/*
 * Stand-in for the app's fork of the PRDownloader library (lib.downloader, not served; c.l.* in
 * the release build): resumable HTTP downloads
 * over OkHttp with progress, pause, resume, cancel and status, and a repository of download items
 * kept in SQLite so that it survives a restart.
 */
package lib.downloader.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import lib.downloader.model.DownloadItem;

import java.util.ArrayList;
import java.util.List;

/** The download items table. */
public class DbHelper extends SQLiteOpenHelper {
    private static final String TABLE = "downloads";
    private static final String[] COLUMNS = {"id", "url", "video_id", "format_id", "dir_path", "file_name",
            "thumb_url", "duration", "channel_id", "channel_name", "title", "total_bytes", "downloaded_bytes",
            "last_modified_at"};

    /** A null name keeps the table in memory only. */
    DbHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, url TEXT, video_id TEXT, format_id TEXT, "
                + "dir_path TEXT, file_name TEXT, thumb_url TEXT, duration INTEGER, channel_id TEXT, "
                + "channel_name TEXT, title TEXT, total_bytes INTEGER, downloaded_bytes INTEGER, last_modified_at INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Adds the item, or replaces the one with its id. */
    public void insert(DownloadItem item) {
        getWritableDatabase().insertWithOnConflict(TABLE, null, values(item), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void update(DownloadItem item) {
        item.setLastModifiedAt(System.currentTimeMillis());
        getWritableDatabase().update(TABLE, values(item), "id = ?", new String[]{String.valueOf(item.getId())});
    }

    public void updateProgress(int id, long downloadedBytes, long totalBytes) {
        ContentValues v = new ContentValues();
        v.put("downloaded_bytes", downloadedBytes);
        v.put("total_bytes", totalBytes);
        v.put("last_modified_at", System.currentTimeMillis());
        getWritableDatabase().update(TABLE, v, "id = ?", new String[]{String.valueOf(id)});
    }

    public void remove(int id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    public DownloadItem find(int id) {
        List<DownloadItem> found = query("id = ?", new String[]{String.valueOf(id)});
        return found.isEmpty() ? null : found.get(0);
    }

    public DownloadItem find(String videoId, String formatId) {
        if (videoId == null || formatId == null) return null;
        List<DownloadItem> found = query("video_id = ? AND format_id = ?", new String[]{videoId, formatId});
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every item, the most recently changed last. */
    public List<DownloadItem> getAll() {
        return query(null, null);
    }

    private List<DownloadItem> query(String selection, String[] args) {
        List<DownloadItem> items = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE, COLUMNS, selection, args, null, null, "last_modified_at, id")) {
            while (c.moveToNext()) {
                DownloadItem item = new DownloadItem();
                item.setId(c.getInt(0));
                item.setUrl(c.getString(1));
                item.setVideoId(c.getString(2));
                item.setFormatId(c.getString(3));
                item.setDirPath(c.getString(4));
                item.setFileName(c.getString(5));
                item.setThumbUrl(c.getString(6));
                item.setDuration(c.getInt(7));
                item.setChannelId(c.getString(8));
                item.setChannelName(c.getString(9));
                item.setTitle(c.getString(10));
                item.setTotalBytes(c.getLong(11));
                item.setCurrentBytes(c.getLong(12));
                item.setLastModifiedAt(c.getLong(13));
                items.add(item);
            }
        }
        return items;
    }

    private static ContentValues values(DownloadItem item) {
        ContentValues v = new ContentValues();
        v.put("id", item.getId());
        v.put("url", item.getUrl());
        v.put("video_id", item.getVideoId());
        v.put("format_id", item.getFormatId());
        v.put("dir_path", item.getDirPath());
        v.put("file_name", item.getFileName());
        v.put("thumb_url", item.getCoverUrl());
        v.put("duration", item.getDuration());
        v.put("channel_id", item.getChannelId());
        v.put("channel_name", item.getChannelName());
        v.put("title", item.getTitle());
        v.put("total_bytes", item.getTotalBytes());
        v.put("downloaded_bytes", item.getCurrentBytes());
        v.put("last_modified_at", item.getLastModifiedAt());
        return v;
    }
}
