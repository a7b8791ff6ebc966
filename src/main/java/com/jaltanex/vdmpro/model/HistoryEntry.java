/*
 * Stores history rows in the SQLite table HISTORY_TABLE through the app's shared database helper.
 * createTableSql supplies the schema. save upserts one entry keyed by ID, loadAll reads every row
 * into new entries with the newest ADD_DATE first, and deleteAll clears the table. The channel
 * column is spelled CHANEL_NAME in the schema, the query and the insert alike, so a rename must
 * change all three together.
 */
package com.jaltanex.vdmpro.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jaltanex.vdmpro.VDM;

import java.util.ArrayList;
import java.util.List;

public class HistoryEntry {
    private String id, channelName, thumbnailUrl, title;
    /**
     * date and addDate are stored as INTEGER columns; addDate is the one loadAll sorts by.
     */
    private long date;
    private long addDate;

    public static void deleteAll() {
        // A null where clause removes every row in the table.
        VDM.dbHelper.getWritableDatabase().delete("HISTORY_TABLE", null, null);
    }

    public static String createTableSql() {
        // Because ID is the primary key, save can replace an existing row that has the same id
        // instead of adding a duplicate.
        return "CREATE TABLE IF NOT EXISTS HISTORY_TABLE(ID TEXT PRIMARY KEY,DATE INTEGER,ADD_DATE INTEGER,TITLE TEXT,THMB_URL TEXT,CHANEL_NAME TEXT);";
    }

    public static List<HistoryEntry> loadAll() {
        SQLiteDatabase db = VDM.dbHelper.getReadableDatabase();
        // Null columns select every column; the order clause puts the most recently added entries
        // first.
        Cursor cursor = db.query("HISTORY_TABLE", null, null, null, null, null, "ADD_DATE DESC");
        List<HistoryEntry> entries = new ArrayList<>();
        // On an empty table moveToFirst returns false and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                HistoryEntry info = new HistoryEntry();
                // Columns are looked up by name, so their position in the schema does not matter
                // here.
                info.setId(cursor.getString(cursor.getColumnIndex("ID")));
                info.setAddDate(cursor.getLong(cursor.getColumnIndex("ADD_DATE")));
                info.setDate(cursor.getLong(cursor.getColumnIndex("DATE")));
                info.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
                info.setChannelName(cursor.getString(cursor.getColumnIndex("CHANEL_NAME")));
                info.setThumbnailUrl(cursor.getString(cursor.getColumnIndex("THMB_URL")));
                entries.add(info);
            } while (cursor.moveToNext());
        }
        // Only the cursor is closed; the database object belongs to the shared helper.
        cursor.close();
        return entries;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void save() {
        SQLiteDatabase db = VDM.dbHelper.getWritableDatabase();
        // INSERT OR REPLACE overwrites the whole row when the ID exists, so saving again also
        // replaces the stored ADD_DATE.
        SQLiteStatement insertStatement = db.compileStatement("INSERT OR REPLACE INTO HISTORY_TABLE(ID,TITLE,ADD_DATE,CHANEL_NAME,THMB_URL,DATE)VALUES(?,?,?,?,?,?)");
        // Every value is bound as text. SQLite's INTEGER affinity on DATE and ADD_DATE turns
        // numeric text back into integers, which loadAll then reads with getLong.
        insertStatement.bindAllArgsAsStrings(new String[]{getId(), getTitle(), String.valueOf(getAddDate()), getChannelName(), getThumbnailUrl(), String.valueOf(getDate())});
        insertStatement.execute();
        insertStatement.close();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getId() {
        return id;
    }

    public long getDate() {
        return date;
    }

    public long getAddDate() {
        return addDate;
    }

    public String getTitle() {
        return title;
    }

    public String getChannelName() {
        return channelName;
    }
}
