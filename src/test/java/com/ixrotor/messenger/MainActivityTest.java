/*
 * Robolectric tests of the whole home flow. Each test first sets the phone clock, installs
 * WhatsApp and Telegram as launchable apps, and sets up MainActivity. It then idles the main
 * looper so the posted database read delivers and both adapters exist before any assertion. Rows
 * are read as laid-out children of the RecyclerViews. Started activities are taken from the home
 * activity's shadow and built by hand from those intents, since Robolectric does not start them
 * itself.
 */
package com.ixrotor.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The home screen, its taps and its options menu, each driven through MainActivity, with WhatsApp
 * and Telegram on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept as a controller, not just the activity, so backToHome can pause and resume the same
     * instance.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void startHome() throws Exception {
        StartApp.setPhoneClock();
        StartApp.install("com.whatsapp");
        StartApp.install("org.telegram.messenger");
        // setup() runs through onResume, so loadData has already posted its read; the idle below
        // runs it.
        home = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list(int id) {
        return home.get().findViewById(id);
    }

    /**
     * Text of one view inside the installed row at that child index; children match positions only
     * while the list is unscrolled.
     */
    private String installedText(int row, int viewId) {
        return ((TextView) list(R.id.installedList).getChildAt(row).findViewById(viewId)).getText().toString();
    }

    /**
     * Pause then resume runs onResume and so loadData, as when the user returns from a launched
     * app; the idle delivers the new read.
     */
    private void backToHome() {
        home.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstRunListsTheInstalledAppsAndTheAppsToGet() {
        assertEquals("WhatsApp", installedText(0, R.id.name));
        assertEquals("Telegram", installedText(1, R.id.name));
        assertEquals("0 time", installedText(1, R.id.useCount));
        // Four apps to get: the catalogue has six (see ApplicationDataTest), and two are
        // installed, so 6 − 2 = 4.
        assertEquals(4, list(R.id.freeAppList).getAdapter().getItemCount());
    }

    @Test
    public void tapCountsTheLaunchAndStartsTheApp() {
        // Row 1 is Telegram, as the first test shows.
        list(R.id.installedList).getChildAt(1).performClick();

        Intent start = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(StartApplicationActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("org.telegram.messenger", start.getStringExtra("package"));
        // The tap counts the launch before starting the activity, so the extra is already 1, not
        // 0.
        assertEquals(1, start.getIntExtra("count", 0));
        StartApplicationActivity starter = Robolectric.buildActivity(StartApplicationActivity.class, start).setup().get();
        // Resolves to Telegram because StartApp.install registered a MAIN/LAUNCHER activity for
        // the package.
        assertEquals("org.telegram.messenger", shadowOf(starter).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(starter.isFinishing());

        backToHome();
        // With 1 launch against WhatsApp's 0, Telegram moves to the top; its share is 1 of 1 total
        // launches, which is 100%.
        assertEquals("Telegram", installedText(0, R.id.name));
        assertEquals("1 time", installedText(0, R.id.useCount));
        assertEquals("100%", installedText(0, R.id.percentage));
        // Only the shape is checked (month-day and time), since the value depends on the current
        // clock.
        assertTrue(installedText(0, R.id.lastUse).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void appToGetOpensItsPage() {
        list(R.id.freeAppList).getChildAt(0).performClick();

        Intent page = shadowOf(home.get()).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("Signal", web.getTitle());
        // WebViewActivity passes its WebView straight to setContentView, so it is the only child
        // of the content frame.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://play.google.com/store/apps/details?id=org.thoughtcrime.securesms",
                shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void usageScreenShowsTodaysLaunchesAndEachAppsCount() {
        list(R.id.installedList).getChildAt(0).performClick();
        // Discards the StartApplicationActivity intent so the next one taken is the usage
        // screen's.
        shadowOf(home.get()).getNextStartedActivity();
        shadowOf(home.get()).clickMenuItem(R.id.usage);

        Intent usage = shadowOf(home.get()).getNextStartedActivity();
        UsageActivity screen = Robolectric.buildActivity(UsageActivity.class, usage).setup().get();
        // Runs UsageActivity's posted read, so its list has rows.
        shadowOf(Looper.getMainLooper()).idle();
        // The single tap above is the only launch today, so the count is 1.
        assertEquals("Launches today: 1", ((TextView) screen.findViewById(R.id.dailyUsage)).getText().toString());
        ViewGroup row = (ViewGroup) ((RecyclerView) screen.findViewById(R.id.usageList)).getChildAt(0);
        assertEquals("WhatsApp", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("1 time", ((TextView) row.findViewById(R.id.usage)).getText().toString());
    }

    @Test
    public void laterStartFollowsInstalledAndUninstalledApps() throws Exception {
        // The installed set changes after the first load: WhatsApp is removed and Viber added, so
        // backToHome must reflect both.
        shadowOf(home.get().getPackageManager()).removePackage("com.whatsapp");
        StartApp.install("com.viber.voip");

        backToHome();

        assertEquals("Telegram", installedText(0, R.id.name));
        assertEquals("Viber", installedText(1, R.id.name));
        // Still two of six installed, so 4 apps to get.
        assertEquals(4, list(R.id.freeAppList).getAdapter().getItemCount());
    }

    @Test
    public void resetStartsTheCountersFromZero() {
        list(R.id.installedList).getChildAt(0).performClick();
        backToHome();
        assertEquals("1 time", installedText(0, R.id.useCount));

        // Reset clears the store and posts a new read; the idle below delivers it before the
        // counts are read.
        shadowOf(home.get()).clickMenuItem(R.id.reset);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("0 time", installedText(0, R.id.useCount));
        assertEquals("0 time", installedText(1, R.id.useCount));
    }
}
