/*
 * Creates and versions the SQLite file articles.db that caches articles, with write-ahead logging
 * as an option. The WAL choice is stored in the constructor, and when it is set both the
 * constructor and onConfigure turn WAL on. onCreate makes an articles table keyed by article id
 * and an active_list table. Any change of version, up or down, drops both tables and recreates
 * them empty.
 */
package android.seattletimes.com.seattletimesmobile.articlestore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * ArticleDatabaseHelper class used to cache all active articles
 */
public class ArticleDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Set once in the constructor and read again in onConfigure each time a connection is
     * configured.
     */
    private boolean walEnabled;

    public ArticleDatabaseHelper(Context context, boolean enableWAL) {
        // Version 4; a stored file with any other version goes through onUpgrade or onDowngrade.
        // The null factory gives default cursors.
        super(context, "articles.db", null, 4);
        walEnabled = enableWAL;

        if (walEnabled) {
            setWriteAheadLoggingEnabled(walEnabled);
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);

        if (walEnabled) {
            db.enableWriteAheadLogging();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade call this again after dropping the tables; article_id as
        // primary key allows one row per article, and inserted_at holds the epoch millis that
        // age-based deletes compare against.
        String sql = "CREATE TABLE IF NOT EXISTS articles (" +
                "article_id INTEGER PRIMARY KEY, " +
                "inserted_at INTEGER NOT NULL, " +
                "content TEXT NOT NULL, " +
                "article TEXT NOT NULL" +
                ")";
        db.execSQL(sql);

        // Holds JSON text with the time it was stored, and is dropped and recreated together with
        // articles.
        sql = "CREATE TABLE IF NOT EXISTS active_list (" +
                "inserted_at INTEGER NOT NULL, " +
                "json TEXT NOT NULL" +
                 ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rows are not migrated: every version change discards all cached articles, and the cache
        // must be filled again.
        db.execSQL("DROP TABLE IF EXISTS articles");
        db.execSQL("DROP TABLE IF EXISTS active_list");
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Handled like an upgrade: the cache tables are dropped and recreated
        onUpgrade(db, oldVersion, newVersion);
    }
}
