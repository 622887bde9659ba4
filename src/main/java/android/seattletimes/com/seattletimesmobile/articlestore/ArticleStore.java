/*
 * Reads and writes the article cache in articles.db through ArticleDatabaseHelper, with WAL turned
 * on. Each method opens the database from the helper, runs one statement or one transaction,
 * closes it and returns, and times the work with a Firebase Performance trace. saveArticles stores
 * each article's content and Gson JSON under its id along with the current time. getArticleById
 * and readArticleContent read those columns back, articleExists checks for an id, and
 * deleteArticlesOlderThan removes rows by their stored time.
 */
package android.seattletimes.com.seattletimesmobile.articlestore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.seattletimes.com.seattletimesmobile.models.Article;
import android.util.Log;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * ArticleStore class used to cache all active articles
 */
public class ArticleStore {
    private final String logTag = getClass().getSimpleName();
    private ArticleDatabaseHelper dbHelper;

    public ArticleStore(Context context) {
        // WAL is always requested here, so readers can run alongside a writer.
        dbHelper = new ArticleDatabaseHelper(context, true);
    }

    public int deleteArticlesOlderThan(int days) {

        final Trace perfLogArticles = FirebasePerformance.getInstance().newTrace("delete_old_articles");

        // Cutoff in epoch millis: days = 7 gives now - 7 × 86,400,000 = now - 604,800,000 ms; the
        // 1000L makes the product a long, so large day counts do not overflow int.
        long tsLong = new Date(System.currentTimeMillis() - (24 * 60 * 60 * 1000L * days)).getTime();
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        int rows = 0;

        perfLogArticles.start();
        // Deletes rows with inserted_at at or before the cutoff and returns their count; because
        // saveArticles resets inserted_at on every save, age counts from the last save.
        rows = database.delete("articles",
                "inserted_at <= " + tsLong, new String[] {});
        database.close();
        perfLogArticles.putMetric("articles", rows);
        perfLogArticles.stop();

        return rows;
    }

    public boolean articleExists(int articleId) {

        final Trace perfLogArticles = FirebasePerformance.getInstance().newTrace("article_exists");

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        boolean exists = false;

        perfLogArticles.start();

        // The int id is written straight into the SQL text, and the empty array binds nothing.
        cursor = database.rawQuery("SELECT 1 FROM articles WHERE article_id = " + articleId,
                new String[] {});
        exists = cursor.getCount() > 0;
        cursor.close();
        database.close();

        perfLogArticles.stop();

        return exists;
    }

	/**
	 * Returns a freshly constructed Article, not null, when no row has the id; the primary key
	 * allows at most one row.
	 */
	public Article getArticleById(int articleId) {

        Article article = new Article();

        final Gson gson = new Gson();

        final Trace perfLogArticles = FirebasePerformance.getInstance().newTrace("get_article_by_id");

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = null;

        perfLogArticles.start();

        cursor = database.rawQuery("SELECT *  FROM articles WHERE article_id = " + articleId,
                new String[] {});

        if (cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();

            // Start performance monitoring.
            Trace perfLogDeserializeArticle = FirebasePerformance.getInstance().newTrace("deserialize_article");
            perfLogDeserializeArticle.start();
            // The article column holds the JSON that saveArticles wrote with gson.toJson; the
            // inner trace times only this step.
            article = gson.fromJson(cursor.getString(cursor.getColumnIndex("article")), Article.class);
            perfLogDeserializeArticle.stop();
        }

        if (cursor != null) {
            cursor.close();
        }
        database.close();

        perfLogArticles.stop();

        return article;
    }



    /**
     * Returns the stored content column, or null when no row has the id.
     */
    public String readArticleContent(int articleId) {

        final Trace perfLogArticles = FirebasePerformance.getInstance().newTrace("read_article_content");

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        String content = null;

        perfLogArticles.start();

        cursor = database.rawQuery("SELECT content FROM articles WHERE article_id = " + articleId,
                new String[] {});


        if (cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();
            content = cursor.getString(cursor.getColumnIndex("content"));
        }
        if (cursor != null) {
            cursor.close();
        }
        database.close();

        perfLogArticles.stop();

        return content;
    }

    public void saveArticles(ArrayList<Article> articles) {

        final Trace perfLogArticles = FirebasePerformance.getInstance().newTrace("write_article");

        perfLogArticles.start();
        perfLogArticles.putMetric("articles", articles.size() );

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        final Gson gson = new Gson();

        // Every insert shares one transaction: the whole batch commits, or an exception skips
        // setTransactionSuccessful and endTransaction rolls back every row in the batch.
        database.beginTransaction();
        try {

            for (Article article : articles) {
                // Id and time are formatted as numbers with Locale.US so the digits stay ASCII,
                // while content and JSON are bound as arguments; INSERT OR REPLACE overwrites the
                // existing row with the same article_id and refreshes its inserted_at.
                String query = String.format(Locale.US,
                        "INSERT OR REPLACE INTO %s(%s, %s, %s, %s) VALUES(%d, %d, ?, ?)",
                        "articles", "article_id", "inserted_at", "content", "article",
                        article.getId(), System.currentTimeMillis());

                Trace perfLogSerializeArticle = FirebasePerformance.getInstance().newTrace("serialize_article");
                perfLogSerializeArticle.start();
                String[] args = new String[] { article.getContent(), gson.toJson(article) };
                perfLogSerializeArticle.stop();

                database.execSQL(query, args);
            }

            database.setTransactionSuccessful();
        }
        catch(Exception err) {
            // The error is only logged, so the caller gets no sign that the batch was not saved.
            Log.e(logTag, err.getMessage());
        }
        finally {
            // Runs after a failure too, so the transaction always ends and the database is closed.
            database.endTransaction();
            database.close();
        }

        perfLogArticles.stop();
    }

}
