/*
 * Starts one MockWebServer on loopback in a static initializer and publishes its URL as the
 * api.base.url system property before any test builds the app's services. The dispatcher answers
 * each request from the answers map keyed by method and path, with 404 otherwise, so a test
 * registers answers through answer or failWith before starting the screen that calls them. Tests
 * then read what was sent with requests or takeRequest, drive the main looper with idleUntil, and
 * find tracker hits through ShadowLog. The other helpers build backend-shaped article and image
 * maps and turn them into Article through Gson.
 */
package android.seattletimes.com.seattletimesmobile;

import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.seattletimes.com.seattletimesmobile.models.Article;
import android.seattletimes.com.seattletimesmobile.widgets.CustomTypefaceSpan;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' own server on loopback, which the app reaches through the api.base.url setting, and
 * the helpers the tests share. The services keep their first base URL, so one server serves the
 * whole run; reset() clears its answers and requests for each test.
 */
public final class Backend {

    /**
     * Concurrent because the dispatcher reads it on the server's thread while tests write it on
     * the test thread.
     */
    private static final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    private static final MockWebServer server = new MockWebServer();

    static {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The key is the method, a space and the path including any query, such as GET
                // /v3/latest/2; matching is exact, with no prefix or pattern rules.
                MockResponse answer = answers.get(request.getMethod() + " " + request.getPath());
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        try {
            // Port 0 lets the system choose a free port; a failure to start aborts class
            // initialization with IllegalStateException.
            server.start(InetAddress.getLoopbackAddress(), 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("api.base.url", server.url("/").toString());
    }

    /** Clears answers, requests and logs; gives the device its ANDROID_ID, as every device has. */
    public static void reset() {
        answers.clear();
        // Draining the recorded queue discards requests left over from earlier tests, so the next
        // requests call returns only this test's.
        requests();
        ShadowLog.clear();
        // Written through the shadowed secure settings, so code reading ANDROID_ID gets
        // test-device, which the tests then expect in request headers.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "test-device");
    }

    /** The answer is returned, so a test can hold it back with setHeadersDelay. */
    public static MockResponse answer(String request, Object body) {
        // Gson serializes whatever it is given, so a list of article maps becomes a JSON array
        // body with the default 200 status.
        MockResponse answer = new MockResponse().setBody(new Gson().toJson(body));
        answers.put(request, answer);
        return answer;
    }

    public static void failWith(String request, int code) {
        // Stores an empty reply with the given status under the same key format that answer uses.
        answers.put(request, new MockResponse().setResponseCode(code));
    }

    /** The requests made since the last call, as "GET /v3/top". */
    public static List<String> requests() {
        List<String> made = new ArrayList<>();
        try {
            RecordedRequest request;
            // A zero timeout returns null as soon as the queue is empty, so this never blocks; the
            // queue is consumed, so two calls in a row return separate requests.
            while ((request = server.takeRequest(0, TimeUnit.MILLISECONDS)) != null) {
                made.add(request.getMethod() + " " + request.getPath());
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return made;
    }

    /** The headers of the next request. */
    public static RecordedRequest takeRequest() throws InterruptedException {
        // Waits up to five seconds and returns null if no request arrives in that time.
        return server.takeRequest(5, TimeUnit.SECONDS);
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    public static void idleUntil(BooleanSupplier condition) {
        // At most 250 rounds with 20 ms sleeps, roughly five seconds, because replies come from
        // the server thread in real time and only then get posted to the looper.
        for (int i = 0; i < 250; i++) {
            // Idling before the first check means a condition that already holds still runs
            // pending main-thread work once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not met in time");
    }

    /** A tap on a list row, as a finger gives it. */
    public static void tap(RecyclerView list, int position) {
        // The row must already be bound and laid out; a position with no view holder makes
        // findViewHolderForAdapterPosition return null.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        long now = SystemClock.uptimeMillis();
        // The centre of the row in the list's coordinates; a row at top 200 with height 100 is
        // touched at y 250.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up follows down 10 ms later at the same point, so there is no movement and the list sees
        // a tap rather than a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** An article as the backend sends it; the caller adds fields. */
    public static Map<String, Object> article(int id, String title) {
        Map<String, Object> article = new HashMap<>();
        article.put("id", id);
        article.put("title", title);
        article.put("abstract", "About " + title);
        article.put("content", "<p>" + title + "</p>");
        article.put("permalink", "https://www.newsdesk.example/local/story-" + id + "/");
        // Higher ids get smaller timestamps: id 1 gives 1795999999 and id 2 gives 1795999998.
        article.put("created_at", 1796000000L - id);
        article.put("section_slug", "local");
        article.put("parent_section_slug", "news");
        // As the news API sends it: every article has a featured_video, empty when it has no video.
        Map<String, Object> video = new HashMap<>();
        for (String key : new String[] {"video_url", "thumbnail", "description"}) {
            video.put(key, "");
        }
        article.put("featured_video", video);
        return article;
    }

    /** The headline font of an external row, after the icon, must reach the end of the text. */
    public static void assertTheFontCoversTheHeadline(TextView title) {
        Spanned text = (Spanned) title.getText();
        int end = 0;
        // The furthest end of any CustomTypefaceSpan must equal the text length, so a span
        // stopping before the last character fails the assert.
        for (CustomTypefaceSpan span : text.getSpans(0, text.length(), CustomTypefaceSpan.class)) {
            end = Math.max(end, text.getSpanEnd(span));
        }
        assertEquals(text.length(), end);
    }

    /**
     * Each size key maps to the url followed by the size name and .jpg, and the image id is the
     * url itself; the gallery test expects the auto_medium address in a tracker label.
     */
    public static Map<String, Object> image(String url) {
        Map<String, Object> sizes = new HashMap<>();
        for (String size : new String[] {"standard_small", "iphone_6_portrait_auto", "auto_medium"}) {
            sizes.put(size, url + "/" + size + ".jpg");
        }
        Map<String, Object> image = new HashMap<>();
        image.put("id", url);
        image.put("caption", "Caption of " + url);
        image.put("sizes", sizes);
        return image;
    }

    public static Article parse(Map<String, Object> article) {
        // Goes through JSON so that Gson's field mapping for Article applies just as it would to a
        // JSON reply.
        return new Gson().fromJson(new Gson().toJson(article), Article.class);
    }

    /** The messages logged under a tag, e.g. the hits the analytics tracker sent. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // ShadowLog records android.util.Log calls, so the Tracker lines are the analytics hits in
        // the order they were sent.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Substring match over every message under the tag, so a short part such as action=save
     * matches any hit that contains it.
     */
    public static boolean logged(String tag, String part) {
        for (String message : logs(tag)) {
            if (message.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
