/*
 * Stores song records in a Downloads table inside its own SQLite database and reads them back.
 * Add_Song inserts a row from a Class_Playlist_Item, Update_Song rewrites the row with that item's
 * id, and Delete_Song removes rows by song code. Get_Song reads one row by id, and Get_Songs reads
 * every row into Class_Downloads_Item objects kept in the song_list field. The column order set in
 * onCreate is the index order every reader relies on.
 */
package com.sydenex.cokestudiopk.db_helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class Class_DatabaseHandler_Downloads extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade drop the Downloads table and recreate it empty, losing
     * every stored row.
     */
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "CokeStudio_dl";

    // Songs table name
    private static final String TABLE_SONGS = "Downloads";

    // Songs Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_SONG_CODE = "song_code";
    private static final String KEY_SONG_NAME = "song_name";
    private static final String KEY_SONG_ARTIST = "song_artist";
    private static final String KEY_SONG_DURATION = "song_duration";
    private static final String KEY_SONG_THUMBNAIL = "song_thumbnail";
    private static final String KEY_SONG_BG = "song_bg";
    private static final String KEY_SONG_AUDIO = "song_audio";
    private static final String KEY_SONG_VIDEO = "song_video";
    private static final String KEY_SONG_DOWNLOAD = "song_download";
    private static final String KEY_SONG_LYRICS = "song_lyrics";
    private static final String KEY_SHARE_MSG = "share_msg";

    /**
     * The database file is created or opened only when getReadableDatabase or getWritableDatabase
     * is first called, not here.
     */
    public Class_DatabaseHandler_Downloads(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    public void onCreate(SQLiteDatabase db) {
        // id is an INTEGER PRIMARY KEY, so SQLite fills it with a new rowid whenever an insert
        // leaves it out. The other columns are TEXT, and their order here sets the indexes 0 to 11
        // the readers use.
        String CREATE_SONGS_TABLE = "CREATE TABLE " + TABLE_SONGS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_SONG_CODE + " TEXT," + KEY_SONG_NAME
                + " TEXT," + KEY_SONG_ARTIST + " TEXT," + KEY_SONG_DURATION + " TEXT," + KEY_SONG_THUMBNAIL
                + " TEXT," + KEY_SONG_BG + " TEXT," + KEY_SONG_AUDIO + " TEXT," + KEY_SONG_VIDEO + " TEXT,"
                + KEY_SONG_DOWNLOAD + " TEXT," + KEY_SONG_LYRICS + " TEXT," + KEY_SHARE_MSG + " TEXT)";
        db.execSQL(CREATE_SONGS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SONGS);

        // Create tables again
        onCreate(db);
    }

    //ALL CRUD operations - CREATE,READ,UPDATE,DELETE

    // CREATE
    public void Add_Song(Class_Playlist_Item song_detail) {
        // Each call adds a new row, even when a row with the same song code already exists.
        SQLiteDatabase db = this.getWritableDatabase();

        // No id is put, so the item's own id is ignored and the database picks one.
        ContentValues Put = new ContentValues();
        Put.put(KEY_SONG_CODE, song_detail.getSongCode()); //SONG CODE
        Put.put(KEY_SONG_NAME, song_detail.getSongName()); //SONG NAME
        Put.put(KEY_SONG_ARTIST, song_detail.getSongArtist()); //SONG ARTIST
        Put.put(KEY_SONG_DURATION, song_detail.getSongDuration()); //SONG DURATION
        Put.put(KEY_SONG_THUMBNAIL, song_detail.getSongThumbnail()); //SONG THUMBNAIL
        Put.put(KEY_SONG_BG, song_detail.getSongBg()); //SONG BG
        Put.put(KEY_SONG_AUDIO, song_detail.getSongAudio()); //SONG AUDIO
        Put.put(KEY_SONG_VIDEO, song_detail.getSongVideo()); //SONG VIDEO
        Put.put(KEY_SONG_DOWNLOAD, song_detail.getSongDownload()); //SONG DOWNLOAD
        Put.put(KEY_SONG_LYRICS, song_detail.getSongLyrics()); //SONG LYRICS
        Put.put(KEY_SHARE_MSG, song_detail.getShareMsg()); //SHARE MSG
        // insert returns the new row id, or -1 if the row could not be written; that value is not
        // passed back to the caller.
        db.insert(TABLE_SONGS, null, Put);
        db.close();
    }

    // READ
    Class_Playlist_Item Get_Song(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_SONGS, new String[]{KEY_ID,
                        KEY_SONG_CODE, KEY_SONG_NAME, KEY_SONG_ARTIST, KEY_SONG_DURATION, KEY_SONG_THUMBNAIL,
                        KEY_SONG_BG, KEY_SONG_AUDIO, KEY_SONG_VIDEO, KEY_SONG_DOWNLOAD, KEY_SONG_LYRICS, KEY_SHARE_MSG},
                KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);

        if (cursor != null) {
            // Callers must pass an id that exists: with no match the cursor has no row, and the
            // getString calls below throw.
            cursor.moveToFirst(); // MOVE TO THE FIRST ROW
        }

        // Column 0 is the integer id, read as text and parsed back. Columns 1 to 11 go to the
        // constructor in the order of the projection above.
        Class_Playlist_Item song_detail = new Class_Playlist_Item(Integer.parseInt(cursor.getString(0)),
                cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
                cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8),
                cursor.getString(9), cursor.getString(10), cursor.getString(11));

        cursor.close();
        db.close();
        return song_detail;
    }

    // READ
    // Get All Songs List
    public ArrayList<Class_Downloads_Item> Get_Songs() {
        try {
            // song_list is one list held by this handler, so clearing it also empties any list an
            // earlier call returned. Callers that need a stable result must copy it.
            song_list.clear();
            // Select All Query
            String selectQuery = "SELECT  * FROM " + TABLE_SONGS; //READ ALL ROW

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            // moveToFirst is false on an empty table, so the loop is skipped and an empty list is
            // returned.
            if (cursor.moveToFirst()) { // SET CURSOR TO START POSITION
                do {
                    Class_Downloads_Item song_detail = new Class_Downloads_Item();

                    // SELECT * returns columns in CREATE TABLE order, so index 0 is id and index
                    // 11 is the share message. Reordering columns in onCreate would shift every
                    // field.
                    song_detail.setID(Integer.parseInt(cursor.getString(0)));
                    song_detail.setSongCode(cursor.getString(1));
                    song_detail.setSongName(cursor.getString(2));
                    song_detail.setSongArtist(cursor.getString(3));
                    song_detail.setSongDuration(cursor.getString(4));
                    song_detail.setSongThumbnail(cursor.getString(5));
                    song_detail.setSongBg(cursor.getString(6));
                    song_detail.setSongAudio(cursor.getString(7));
                    song_detail.setSongVideo(cursor.getString(8));
                    song_detail.setSongDownload(cursor.getString(9));
                    song_detail.setSongLyrics(cursor.getString(10));
                    song_detail.setShareMsg(cursor.getString(11));

                    song_list.add(song_detail);

                } while (cursor.moveToNext()); // GET CURSOR TO NEXT POSITION
            }

            cursor.close();
            db.close();

        } catch (Exception e) {
            // Any exception is logged under the tag all_contact, and song_list is still returned,
            // holding only the rows added before the failure.
            Log.e("all_contact", "" + e);
        }
        // return song list
        return song_list;
    }

    // UPDATE
    public int Update_Song(Class_Playlist_Item song_detail) {
        // The row is chosen by getID alone, and every other column, song code included, is
        // overwritten from the item. The returned count is 0 when no row has that id.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_SONG_CODE, song_detail.getSongCode()); //SONG CODE
        values.put(KEY_SONG_NAME, song_detail.getSongName()); //SONG NAME
        values.put(KEY_SONG_ARTIST, song_detail.getSongArtist()); //SONG ARTIST
        values.put(KEY_SONG_DURATION, song_detail.getSongDuration()); //SONG DURATION
        values.put(KEY_SONG_THUMBNAIL, song_detail.getSongThumbnail()); //SONG THUMBNAIL
        values.put(KEY_SONG_BG, song_detail.getSongBg()); //SONG BG
        values.put(KEY_SONG_AUDIO, song_detail.getSongAudio()); //SONG AUDIO
        values.put(KEY_SONG_VIDEO, song_detail.getSongVideo()); //SONG VIDEO
        values.put(KEY_SONG_DOWNLOAD, song_detail.getSongDownload()); //SONG DOWNLOAD
        values.put(KEY_SONG_LYRICS, song_detail.getSongLyrics()); //SONG LYRICS
        values.put(KEY_SHARE_MSG, song_detail.getShareMsg()); //SHARE MSG
        // updating row
        return db.update(TABLE_SONGS, values, KEY_ID + " = ?", new String[]{String.valueOf(song_detail.getID())});
    }

    // Deleting songs with the given song code
    public void Delete_Song(String song_code) {
        SQLiteDatabase db = this.getWritableDatabase();
        // This removes every row with this song code, so duplicates added by Add_Song all go at
        // once. String.valueOf turns a null code into the text "null".
        db.delete(TABLE_SONGS, KEY_SONG_CODE + " = ?", new String[]{String.valueOf(song_code)});
        db.close();
    }

    /**
     * Counts rows by fetching all of them and reading the cursor's count, so an empty table gives
     * 0. Get_Total_Songs_Count computes the same number.
     */
    public int Get_Total_Songs() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_SONGS, null);

        int rowcount = cursor.getCount();
        cursor.close();
        return rowcount;

    }

    /**
     * Result buffer shared by every Get_Songs call; it is created with the handler, before any
     * method can run.
     */
    private final ArrayList<Class_Downloads_Item> song_list = new ArrayList<Class_Downloads_Item>();

    public int Get_Total_Songs_Count() {
        //TOTAL ROWS
        String countQuery = "SELECT  * FROM " + TABLE_SONGS; //READ ALL ROWS
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int total = cursor.getCount();

        cursor.close();

        return total;
    }
}
