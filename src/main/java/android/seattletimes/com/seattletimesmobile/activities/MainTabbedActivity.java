/*
 * Runs the app's main screen: a ViewPager of four news fragments under a TabLayout, a banner ad, a
 * navigation drawer built from a bundled JSON resource, and a toolbar menu. Before building any of
 * this, onCreate may hand off to another screen: notification extras with a "type" key, or a VIEW
 * intent whose URI yields a numeric article ID, start that screen and call finish(). The privacy
 * SDK's geolocation result can switch the CCPA setting, and a shared-preferences listener rebuilds
 * the options menu when "ccpa_enabled" changes. The drawer is rebuilt on every window focus
 * change, and openSection and isExpandable index back into the same parsed JSON by group and child
 * position.
 */
package android.seattletimes.com.seattletimesmobile.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.seattletimes.com.seattletimesmobile.StApplication;
import android.seattletimes.com.seattletimesmobile.adapter.DrawerListAdapter;
import android.seattletimes.com.seattletimesmobile.analytics.GoogleAnalyticsTracker;
import android.seattletimes.com.seattletimesmobile.fragments.LatestFragment;
import android.seattletimes.com.seattletimesmobile.fragments.SeattleNewsFragment;
import android.seattletimes.com.seattletimesmobile.fragments.TopStoriesFragment;
import android.seattletimes.com.seattletimesmobile.fragments.TrendingFragment;
import android.seattletimes.com.seattletimesmobile.util.AdHelper;
import android.seattletimes.com.seattletimesmobile.util.AppRatingDialog;
import android.seattletimes.com.seattletimesmobile.util.BreakingNewsNotifier;
import android.seattletimes.com.seattletimesmobile.util.CcpaSettings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.onetrust.otpublishers.headless.Public.OTCallback;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;
import com.seattletimes.android.SeattleTimesMobileNews.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTabbedActivity extends AppCompatActivity {
    AdManagerAdView adBanner;
    TabLayout tabLayout;

    /**
     * Log tag taken from the runtime class's simple name, so a subclass would log under its own
     * name.
     */
    private final String tag = getClass().getSimpleName();

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    ExpandableListView navigationList;
    List<String> sectionNames;
    /**
     * Maps each section name to its child names; a repeated section name overwrites the earlier
     * entry, while sectionNames keeps both.
     */
    HashMap<String, List<String>> sectionChildren;
    /**
     * The parsed "sections" array; drawer group positions are indices into it, so the drawer lists
     * and this array must stay in step.
     */
    private JSONArray navigationData;
    private final SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> {
        onPreferenceChanged(prefs, key);
    };

    /**
     * Builds fresh name and child collections on every call and attaches a new adapter, so
     * repeated calls replace the drawer contents instead of appending to them.
     */
    private void setupDrawer() {
        sectionNames = new ArrayList<String>();
        sectionChildren = new HashMap<String, List<String>>();
        navigationList = (ExpandableListView)findViewById(R.id.left_drawer);

        // Load navigation data from json file.
        loadNavigation(sectionNames, sectionChildren);

        DrawerListAdapter adapter = new DrawerListAdapter(this, navigationList, sectionNames, sectionChildren);
        navigationList.setAdapter(adapter);

        navigationList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false lets ExpandableListView run its default expand or collapse for
                // sections marked expandable, or for any group whose flag can't be read.
                if (isExpandable(groupPosition)) {
                    return false;
                } else {
                    MainTabbedActivity.this.drawerLayout.closeDrawers();
                    // Group 0 always opens the reading list, whatever the JSON says about that
                    // section.
                    if (groupPosition == 0) {
                        Intent intent = new Intent(MainTabbedActivity.this.getApplicationContext(), ReadingListActivity.class);
                        MainTabbedActivity.this.startActivity(intent);
                    } else {
                        // A non-expandable section opens its first child, so openSection takes
                        // that child's name as the title and sends no subsection.
                        MainTabbedActivity.this.openSection(groupPosition, 0);
                    }
                    // isExpandable is false on this path, so this returns true and marks the click
                    // as handled.
                    return !isExpandable(groupPosition);
                }
            }
        });

        navigationList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {}
        });

        navigationList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {}
        });

        navigationList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
                MainTabbedActivity.this.drawerLayout.closeDrawers();
                MainTabbedActivity.this.openSection(groupPosition, childPosition);
                // Returning false reports the child click as not handled; the drawer is already
                // closed and the section started.
                return false;
            }
        });
    }

    /**
     * Starts a new SDK instance on each call, which onCreate makes once per activity creation;
     * both outcomes arrive through the callback.
     */
    private void startPrivacySdk() {
        OTPublishersHeadlessSDK headlessSDK = new OTPublishersHeadlessSDK(this);

        headlessSDK.startSDK("cdn.cookielaw.org", "YOUR_ONETRUST_DOMAIN_ID", "en", null,
                new OTCallback() {
                    @Override
                    public void onSuccess(OTResponse otSuccessResponse) {
                        String payload = otSuccessResponse.getResponseData();
                        Log.i(MainTabbedActivity.this.tag, "OneTrust OT YES " + payload);
                        try {
                            // The payload must hold a "domain" object with both "countryCode" and
                            // "regionCode"; if any is missing, the JSONException is logged and the
                            // CCPA setting is left as it was.
                            JSONObject data = new JSONObject(payload).getJSONObject("domain");

                            String country = data.getString("countryCode");
                            String region = data.getString("regionCode");
                            Log.i(MainTabbedActivity.this.tag, "OneTrust country: " + country);
                            Log.i(MainTabbedActivity.this.tag, "OneTrust region: " + region);

                            // Only two transitions happen: enabled for a non-California user turns
                            // CCPA off, and disabled for a California user turns it on. A setting
                            // that already matches the location changes nothing and shows no
                            // prompt.
                            if (CcpaSettings.Companion.isEnabled() && !CcpaSettings.Companion.isCaliforniaUser(region, country)) {
                                // Turn off CCPA.
                                CcpaSettings.Companion.setEnabled(false);
                            } else if (!CcpaSettings.Companion.isEnabled() && CcpaSettings.Companion.isCaliforniaUser(region, country)) {
                                // California user: turn on CCPA and show the prompt if needed.
                                CcpaSettings.Companion.setEnabled(true);

                                // The consent dialog is considered only right after CCPA is
                                // switched on, never when it was already enabled.
                                boolean showPopup = CcpaSettings.Companion.shouldShowConsent(region, country);
                                if (showPopup) {
                                    Log.i(MainTabbedActivity.this.tag, "OneTrust: Show prompt");
                                    CcpaSettings.Companion.buildConsentDialog(MainTabbedActivity.this).show();
                                } else {
                                    Log.i(MainTabbedActivity.this.tag, "OneTrust: Do not show prompt");
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(MainTabbedActivity.this.tag, "OneTrust Invalid JSON");
                        }
                    }

                    @Override
                    public void onFailure(OTResponse otErrorResponse) {
                        otErrorResponse.getResponseCode();
                        String message = otErrorResponse.getResponseMessage();
                        Log.e(MainTabbedActivity.this.tag, "OneTrust Error: " + message);
                        Log.e(MainTabbedActivity.this.tag, "OneTrust Error: " + otErrorResponse.toString());
                    }
                });
    }

    /**
     * Reads the group's "slug", the child's "name" and, for children after the first, the child's
     * "path". For group 3 and child 0 the API slug is the section slug and the subsection is null;
     * for child 2 both the API slug and the subsection are children[2].path. A missing key or an
     * index out of range is logged and no screen is opened.
     */
    private void openSection(int groupPosition, int childPosition) {
        try {
            JSONArray children = navigationData.getJSONObject(groupPosition).getJSONArray("children");
            String sectionSlug = navigationData.getJSONObject(groupPosition).getString("slug");
            String sectionTitle = children.getJSONObject(childPosition).getString("name");
            String subsectionUrl = null;

            if (childPosition > 0) {
                subsectionUrl = children.getJSONObject(childPosition).getString("path");
            }

            Intent intent = new Intent(this, SectionListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("section_title", sectionTitle);
            bundle.putString("section_slug", sectionSlug);
            bundle.putString("section_api_slug", subsectionUrl != null ? subsectionUrl : sectionSlug);

            // Child 0 stands for the whole section, so it carries a null subsection even if its
            // JSON has a path.
            if (childPosition > 0) {
                bundle.putString("subsection_slug", subsectionUrl);
            } else {
                bundle.putString("subsection_slug", null);
            }

            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            Log.e(this.tag, e.getMessage());
        }
    }

    /**
     * Only the "ccpa_enabled" key triggers invalidateOptionsMenu, which makes onCreateOptionsMenu
     * run again so the settings menu appears or disappears.
     */
    private void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("ccpa_enabled")) {
            MainTabbedActivity.this.invalidateOptionsMenu();
        }
    }

    /**
     * If the lookup fails, this returns true, so an unreadable group falls back to the list's own
     * expand behaviour rather than opening a section.
     */
    private boolean isExpandable(int groupPosition) {
        try {
            return this.navigationData.getJSONObject(groupPosition).getBoolean("expandable");
        } catch (Exception e) {
            Log.e(this.tag, e.getMessage());
            return true;
        }
    }

    /**
     * Expects {"sections":[{"name", "slug", "expandable", "children":[{"name", "path"}]}]}. The
     * resource is read one byte at a time into memory and decoded with the platform default
     * charset.
     */
    private void loadNavigation(List<String> sectionNames, Map<String, List<String>> sectionListData) {
        // Read navigation
        Resources r = this.getResources();
        InputStream is = r.openRawResource(R.raw.navigation);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            int i = is.read();
            while (i != -1) {
                baos.write(i);
                i = is.read();
            }
            is.close();
        } catch (IOException e) {
            Log.e(MainTabbedActivity.this.tag, e.getMessage());
        }
        Log.v(this.tag, "Navigation=" + baos);

        try {
            JSONObject navigationJson = new JSONObject(baos.toString());
            // navigationData is set before the loop, so a parse error partway through leaves the
            // array complete while the name lists hold only the sections read before the error.
            this.navigationData = navigationJson.getJSONArray("sections");

            for (int i = 0; i < this.navigationData.length(); i++) {
                sectionNames.add(this.navigationData.getJSONObject(i).getString("name"));

                List<String> children = new ArrayList<String>();
                JSONArray sectionChildren = this.navigationData.getJSONObject(i).getJSONArray("children");

                for (int j = 0; j < sectionChildren.length(); j++) {
                    children.add(sectionChildren.getJSONObject(j).getString("name"));
                }

                // The child list is keyed by the section name just added at index i, which is how
                // the adapter pairs groups with their children.
                sectionListData.put(sectionNames.get(i), children);
            }
        } catch (Exception e) {
            Log.e(this.tag, e.getMessage());
        }
    }

    /**
     * Tab order follows the order of addPage calls, so positions 0 to 3 are top stories, latest,
     * local news and trending.
     */
    private void setupPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addPage(new TopStoriesFragment(), getString(R.string.section_top_stories_label));
        adapter.addPage(new LatestFragment(), getString(R.string.section_latest_stories_label));
        adapter.addPage(new SeattleNewsFragment(), getString(R.string.section_local_news_label));
        adapter.addPage(new TrendingFragment(), getString(R.string.section_trending_stories_label));
        viewPager.setAdapter(adapter);
    }

    /**
     * Walks the tab strip, the TabLayout's first child, and sets the bundled font on each TextView
     * placed directly inside a tab view. The tab views must already exist, so this runs after
     * setupWithViewPager.
     */
    private void applyTabTypeface() {
        ViewGroup vg = (ViewGroup)tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();

        Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Medium.ttf");
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();

            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(font);
                }
            }
        }
    }

    /**
     * Gives every tab view a layout weight of 1 so the tabs split the strip's width evenly. The
     * cast assumes the strip lays out its tabs with LinearLayout.LayoutParams.
     */
    private void equalizeTabWidths() {
        ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tab = slidingTabStrip.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
            layoutParams.weight = 1;
            tab.setLayoutParams(layoutParams);
        }
    }

    /**
     * Checks connectivity itself, so calls from tab selection also skip the request while offline.
     */
    public void loadAd() {
        if(!AdHelper.Companion.isConnected(this)) {
            return;
        }

        AdManagerAdRequest adRequest = AdHelper.Companion.createAdRequest();
        this.adBanner.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tabbed);
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER);

        AppRatingDialog appRatingDialog = new AppRatingDialog(this);
        if (appRatingDialog.shouldShowRatingDialog()) {
            appRatingDialog.showRatingDialog();
        }
        startPrivacySdk();

        // Notification launches are forwarded to the screen that BreakingNewsNotifier builds.
        // finish() does not end onCreate, so the rest of the setup below still runs.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("type")) {
            Bundle extras = getIntent().getExtras();
            Intent nextActivityIntent = new BreakingNewsNotifier().createNotificationIntent(this, extras);
            startActivity(nextActivityIntent);
            finish();
        }

        // Deep links: scheme "st" takes the first path segment as the ID, while http and https
        // need exactly three segments and take the third. A path like /section/slug/12345 gives
        // 12345; any other count leaves the ID empty.
        String action = getIntent().getAction();
        if (action != null && action.equals(Intent.ACTION_VIEW)) {
            Uri data = getIntent().getData();
            String scheme = data.getScheme();
            String articleId = "";
            if (Arrays.asList(new String [] {"st", "http", "https"}).contains(scheme)) {
                List<String> pathParts = data.getPathSegments();
                if (pathParts.size() > 0) {
                    if (scheme.equals("st")) {
                        // 'st' URI.
                        articleId = pathParts.get(0);
                    } else if ((scheme.equals("http") || scheme.equals("https")) && pathParts.size() == 3) {
                        // Article URL.
                        articleId = pathParts.get(2);
                    }

                    // An ID that does not parse as an int opens no article; the main screen shows.
                    try {
                        Integer.parseInt(articleId);
                    } catch (NumberFormatException e) {
                        articleId = "";
                    }

                    if (org.apache.commons.lang3.StringUtils.isNotEmpty(articleId)) {
                        String source = data.getQueryParameter("source");
                        // Related-link analytics are sent only when source=related and a type
                        // parameter is present; a type of "single" is passed as true.
                        if (source != null && source.equals("related")) {
                            String type = data.getQueryParameter("type");
                            if (type != null) {
                                GoogleAnalyticsTracker.trackRelatedLinks(articleId, type.equals("single"));
                            }
                        }

                        Intent intent = new Intent(this, ArticleActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("from_content_deeplink", true);
                        bundle.putInt("current_position", 0);
                        bundle.putInt("article_id", Integer.parseInt(articleId));
                        intent.putExtras(bundle);
                        // SINGLE_TOP reuses an ArticleActivity already at the top of the stack
                        // instead of stacking another one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }

        adBanner = (AdManagerAdView) findViewById(R.id.ad_banner);
        // Offline, the banner is hidden and no ad is requested; it stays hidden even if a later
        // tab selection loads an ad.
        if (AdHelper.Companion.isConnected(this)) {
            loadAd();
        } else {
            adBanner.setVisibility(View.GONE);
        }

        Toolbar toolbar = findViewById(R.id.tabanim_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            // The up arrow is replaced by a menu icon; onOptionsItemSelected maps
            // android.R.id.home to opening the drawer.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
        }

        final ViewPager viewPager = (ViewPager) findViewById(R.id.tabanim_viewpager);
        setupPager(viewPager);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        tabLayout = (TabLayout) findViewById(R.id.tabanim_tabs);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
            // Each tab selection moves the pager and requests a new ad.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(final TabLayout.Tab tab) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(tab.getPosition());
                    }

                    loadAd();
                }

                @Override
                public void onTabUnselected(final TabLayout.Tab tab) { }

                @Override
                public void onTabReselected(final TabLayout.Tab tab) { }
            });

            // Both calls change the tab views that setupWithViewPager has just created.
            equalizeTabWidths();
            applyTabTypeface();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The settings menu is inflated only while CCPA is enabled; true is returned either way,
        // so an empty menu is still shown.
        if(CcpaSettings.Companion.isEnabled()) {
            getMenuInflater().inflate(R.menu.settings, menu);
        }

        // The listener is a field because SharedPreferences holds listeners weakly; registering
        // it again on a later menu build changes nothing.
        PreferenceManager.getDefaultSharedPreferences(StApplication.getContext()).registerOnSharedPreferenceChangeListener(listener);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home opens the drawer in both branches; the privacy and settings items are handled only
        // while CCPA is enabled and otherwise go to the superclass.
        if(CcpaSettings.Companion.isEnabled()) {
            if (itemId == android.R.id.home) {
                this.drawerLayout.openDrawer(GravityCompat.START);
                return true;
            } else if (itemId == R.id.action_privacy) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.news-site.example/notices/privacy.html"));
                startActivity(i);
                return true;
            } else if (itemId == R.id.action_settings) {
                Intent i = new Intent(this.getApplicationContext(), SettingsActivity.class);
                startActivity(i);
                return true;
            }
        } else {
            if (itemId == android.R.id.home) {
                this.drawerLayout.openDrawer(GravityCompat.START);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs when focus is gained and also when it is lost; each call rebuilds the drawer through
     * setupDrawer, which rereads and reparses the raw resource.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Log.d(this.tag, "Drawer Width=" + this.navigationView.getWidth());
        this.setupDrawer();
    }

    /**
     * Holds prebuilt fragments and their titles in two lists that share indices; getItem returns
     * the stored instance instead of creating a new one.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<Fragment>();
        private final List<String> titles = new ArrayList<String>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addPage(Fragment fragment, String pageTitle) {
            fragments.add(fragment);
            titles.add(pageTitle);
            // Tells the pager the count changed, so pages added after setAdapter also appear.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() { return fragments.size(); }

        @Override
        public CharSequence getPageTitle(final int position) { return titles.get(position); }

        @Override
        public Fragment getItem(final int position) { return fragments.get(position); }
    }
}
