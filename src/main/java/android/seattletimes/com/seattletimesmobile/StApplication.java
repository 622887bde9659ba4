/*
 * Runs once per app process to set up app-wide services: it subscribes to the breaking-news push
 * topic, starts Google Analytics on a background thread, starts Comscore only when the CCPA
 * setting allows it, purges old articles from the ArticleStore on another thread, and registers
 * the default notification channel. Google Analytics trackers are built lazily and cached per
 * TrackerType in a map shared by the analytics thread and any other caller, so every access goes
 * through the synchronized getTracker. The static appContext is only set once onCreate runs.
 */
package android.seattletimes.com.seattletimesmobile;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.seattletimes.com.seattletimesmobile.articlestore.ArticleStore;
import android.seattletimes.com.seattletimesmobile.util.CcpaSettings;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.seattletimes.android.SeattleTimesMobileNews.R;

import java.util.HashMap;

public class StApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize the singletons so their instances
        // are bound to the application process.
        appContext = this;

        // Subscribe to notification of breaking news, et al.
        subscribeToBreakingNews();

        // Initialize custom analytics service
        initAnalytics();

        // Initialize Comscore integration
        startComscore();

        // Clear any old articles from the article store
        clearOldArticles();

        // Create notification channel
        createNotificationChannel(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Enable multidex support
        MultiDex.install(this);
    }

    /**
     * Returns null until onCreate has stored the application; after that it returns the same
     * object for the rest of the process.
     */
    public static Context getContext() {
        return appContext;
    }

    /**
     * The system constructs the Application before attachBaseContext and onCreate, so instance is
     * set earlier than appContext.
     */
    public StApplication() {
        instance = this;
    }

    /*
        Returns the tracker of the given type, creating and caching it on first use.
     */
    public synchronized Tracker getTracker(TrackerType trackerType) {
        // The method is synchronized so the check-then-put on the shared HashMap cannot interleave
        // between the analytics thread started in initAnalytics and other callers; only the first
        // call per type builds a tracker.
        if (!trackers.containsKey(trackerType)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t;

            Tracker globalTracker = analytics.newTracker(R.xml.global_tracker);

            // Example: the first call with APP_TRACKER builds a tracker from app_tracker and
            // caches it, while a first call with GLOBAL_TRACKER caches the global_tracker one; any
            // later call with either type returns the cached object.
            if (trackerType == TrackerType.APP_TRACKER) {

                t = analytics.newTracker(R.xml.app_tracker);

            } else {
                t = globalTracker;
            }

            trackers.put(trackerType, t);

        }

        return trackers.get(trackerType);
    }

    /**
     * Keys of the trackers cache; each value maps to at most one tracker per process.
     */
    public enum TrackerType {
        APP_TRACKER,
        GLOBAL_TRACKER
    }
    /* =======================================================
       Class Variables
       ======================================================= */

    private final String logTag = getClass().getSimpleName();
    private static Context appContext;
    private static StApplication instance;
    /**
     * Filled lazily by getTracker, at most one entry per TrackerType.
     */
    HashMap<TrackerType, Tracker> trackers = new HashMap<>();

    /* =======================================================
       Class Methods
       ======================================================= */

    private void createNotificationChannel(Context context) {

        // Notification channels exist only from Android O (API 26), so on older releases this
        // method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            try {

                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                CharSequence name = "Breaking News";
                String description = "Breaking news";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // The id comes from the default_notification_channel_id resource; creating a
                // channel whose id already exists does not add a second channel.
                NotificationChannel mChannel = new NotificationChannel(context.getString(R.string.default_notification_channel_id), name, importance);
                mChannel.setDescription(description);

                mNotificationManager.createNotificationChannel(mChannel);

            } catch (NullPointerException e) {
                // A null NotificationManager surfaces as this exception, which is logged so that
                // application startup continues without the channel.
                Log.e(logTag, "Failed to create notification channel: " + e.getMessage());
            }
        }

    }

    /**
     * Runs on its own thread so the store deletion does not block onCreate on the main thread; it
     * is not awaited or cancelled.
     */
    private void clearOldArticles() {

        // Launch a thread to remove old articles from the store
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArticleStore articleStore = new ArticleStore(getApplicationContext());

                // Delete old articles
                int ret = articleStore.deleteArticlesOlderThan(7);

                // ret is the count returned by deleteArticlesOlderThan, logged only.
                Log.d(logTag, "Cleared " + ret + " old articles from DB");
            }
        }).start();
    }

    private void startComscore() {

        // When CCPA settings disallow it, Comscore is neither configured nor started for this
        // process.
        if (!CcpaSettings.Companion.isAllowed()) {
            return;
        }

        PublisherConfiguration st = new PublisherConfiguration.Builder()
                .publisherId("YOUR_COMSCORE_PUBLISHER_ID")
                .build();
        Analytics.getConfiguration().addClient(st);
        Analytics.start(this);
    }

    private void subscribeToBreakingNews() {
        // The default FirebaseApp is initialized before FirebaseMessaging.getInstance is called,
        // since messaging needs it.
        com.google.firebase.FirebaseApp.initializeApp(this);
        com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("breaking_news")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Subscription is asynchronous; the result is only logged and a failure is
                        // not retried.
                        if (task.isSuccessful()) {
                            Log.i(logTag, "User subscribed to breaking_news topic");
                        } else {
                            Log.w(logTag, "Could not subscribe to breaking_news topic");
                        }
                    }
                });
    }

    private void initAnalytics() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                GoogleAnalytics analytics = GoogleAnalytics.getInstance(getApplicationContext());
                // The dispatch period is in seconds, so queued hits are sent every 15 seconds.
                analytics.setLocalDispatchPeriod(15);

                // The returned tracker is discarded; the call only builds and caches the app
                // tracker off the main thread.
                getTracker(TrackerType.APP_TRACKER);
            }
        }).start();

    }
}
