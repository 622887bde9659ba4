/*
 * Runs one start-up of the main screen under Robolectric against a live local backend and reports
 * what was drawn. Control runs from starting the backend, through the system property and secure
 * setting the app can read, into an activity built by Robolectric. A polling loop then pumps the
 * main looper until the first pager page shows list rows. The results go to stdout and to a PNG
 * file. The property is set before the activity is built, because anything the app reads at
 * start-up sees only what is already set.
 */
package android.seattletimes.com.seattletimesmobile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.seattletimes.com.seattletimesmobile.activities.MainTabbedActivity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.seattletimes.android.SeattleTimesMobileNews.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.NewsBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way its host does: the backend stand-in on a free loopback port, the app
 * pointed at it, StApplication and MainTabbedActivity built from the manifest, the main looper run
 * until the first tab has loaded. Prints the tabs and the first tab's headlines and saves a
 * picture of the screen. Not a test: run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        NewsBackend backend = NewsBackend.start();
        System.setProperty("api.base.url", backend.url());
        // Puts a fixed ANDROID_ID into Robolectric's secure settings for any app code that reads
        // it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "start-device");

        // setup() runs create, start, postCreate, resume and visible, so the views exist before
        // the lookups below.
        MainTabbedActivity activity = Robolectric.buildActivity(MainTabbedActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.tabanim_viewpager);
        RecyclerView list = null;
        // Polls at most 200 times, 50 ms apart, which is about 10 s plus looper work. It ends
        // early once the first page's RecyclerView has a child. On timeout, list may still be null
        // or empty.
        for (int i = 0; i < 200 && (list == null || list.getChildCount() == 0); i++) {
            // Runs the tasks queued on the main looper so far. The sleep gives work on other
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            // The pager's first child is taken as the first tab's page. Until a page is attached,
            // both page and list stay null.
            View page = pager.getChildCount() > 0 ? pager.getChildAt(0) : null;
            list = page == null ? null : page.findViewById(R.id.list);
        }

        TabLayout tabs = activity.findViewById(R.id.tabanim_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("TAB " + tabs.getTabAt(i).getText());
        }
        // The null check covers the case where the loop timed out before any page appeared.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            // A row without an R.id.title view is printed as (ad).
            System.out.println("HEADLINE " + (title == null ? "(ad)" : title.getText()));
        }

        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size. A width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode, set by the annotation, makes this draw real pixels.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target must already exist or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN target/start.png");
        backend.stop();
    }
}
