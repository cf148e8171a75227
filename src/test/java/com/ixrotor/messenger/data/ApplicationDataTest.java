/*
 * Robolectric tests of ApplicationData against the application context. The package manager is
 * filled with StartApp.install, and the database comes from the JSON file the Firebase stub reads.
 * load() runs getInstalledAppData and idles the main looper, so a posted read has delivered, or
 * been cancelled, before the test looks. A test that points the file property at a missing file
 * makes reads cancel; the @After step undoes this for later tests.
 */
package com.ixrotor.messenger.data;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.ixrotor.messenger.StartApp;
import com.ixrotor.messenger.model.Applications;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ApplicationData's rules for the stored lists and counts, through the Firebase stand-in and
 * Robolectric's PackageManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationDataTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own ApplicationData.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ApplicationData data = new ApplicationData(context);

    @Before
    public void setPhoneClock() {
        StartApp.setPhoneClock();
    }

    @After
    public void restoreDatabaseFile() {
        // Without this, a missing-file setting would make every later test's read cancel.
        System.clearProperty("firebase.database.file");
    }

    /** getInstalledAppData once the database read has been delivered; null when nothing came. */
    private List<Applications> load() {
        final List<List<Applications>> delivered = new ArrayList<>();
        // The listener has a single method, so a method reference fits. add just records each
        // delivery, and the idle runs the posted read.
        data.getInstalledAppData(delivered::add);
        shadowOf(Looper.getMainLooper()).idle();
        // Empty means the listener was never called, as on a cancelled read.
        return delivered.isEmpty() ? null : delivered.get(0);
    }

    private static List<String> names(List<Applications> applications) {
        List<String> names = new ArrayList<>();
        for (Applications application : applications)
            names.add(application.getName());
        return names;
    }

    @Test
    public void firstRunSplitsTheCatalogueIntoInstalledAndNotInstalled() throws Exception {
        StartApp.install("com.whatsapp");
        StartApp.install("com.viber.voip");

        assertEquals(asList("WhatsApp", "Viber"), names(load()));
        assertEquals(asList("Telegram", "Signal", "Messenger", "KakaoTalk"), names(data.getNonInstalledApp()));
    }

    @Test
    public void laterStartKeepsCountersDropsUninstalledAndAddsNewlyInstalled() throws Exception {
        StartApp.install("com.whatsapp");
        StartApp.install("org.telegram.messenger");
        List<Applications> firstRun = load();
        firstRun.get(1).setCounter(4);
        firstRun.get(1).setLastUsed("03-14 09:05:07");
        // Stores a state as after an earlier run: Telegram has 4 launches and a last-use time,
        // saved as JSON in the same form the next load reads back.
        data.saveData(new Gson().toJson(firstRun));
        shadowOf(context.getPackageManager()).removePackage("com.whatsapp");
        StartApp.install("org.thoughtcrime.securesms");

        List<Applications> later = load();

        // WhatsApp was uninstalled and dropped; Signal was installed and added. Telegram keeps its
        // counter of 4 and its time, and WhatsApp goes back among the apps to get.
        assertEquals(asList("Telegram", "Signal"), names(later));
        assertEquals(4, later.get(0).getCounter());
        assertEquals("03-14 09:05:07", later.get(0).getLastUsed());
        assertEquals(asList("WhatsApp", "Viber", "Messenger", "KakaoTalk"), names(data.getNonInstalledApp()));
    }

    @Test
    public void cachedCatalogueIsUsedWithoutReadingTheDatabase() throws Exception {
        StartApp.install("com.whatsapp");
        load();
        // From here on, any read of the database file would cancel.
        System.setProperty("firebase.database.file", "no-such-file.json");
        final List<List<Applications>> delivered = new ArrayList<>();

        data.getInstalledAppData(delivered::add);

        // No looper idle before this check. The cached catalogue from the first load is delivered
        // at once, on this call, without a read.
        assertEquals(asList("WhatsApp"), names(delivered.get(0)));
    }

    @Test
    public void cancelledReadDeliversNothing() {
        System.setProperty("firebase.database.file", "no-such-file.json");

        assertNull(load());
        // A cancelled read also leaves the apps-to-get list unset, so it is null rather than
        // empty.
        assertNull(data.getNonInstalledApp());
    }

    @Test
    public void dailyUsageCountsTodayAndStartsAgainOnANewDay() {
        data.addDailyUsage();
        data.addDailyUsage();
        assertEquals(2, data.getDailyUsage());

        // Writing the "date" key of the "Pref" preferences two days back makes the stored count
        // belong to another day. getDailyUsage then gives 0, and the next add starts again at 1.
        context.getSharedPreferences("Pref", Context.MODE_PRIVATE).edit()
                .putLong("date", System.currentTimeMillis() - 2 * DateUtils.DAY_IN_MILLIS).commit();
        assertEquals(0, data.getDailyUsage());
        data.addDailyUsage();
        assertEquals(1, data.getDailyUsage());
    }

    @Test
    public void totalCountSumsTheStoredCounters() {
        // Nothing stored yet, so the sum is 0.
        assertEquals(0, data.getTotalCount());

        // Fields absent from this JSON keep their defaults; only the counters matter here: 3 + 5 =
        // 8.
        data.saveData("[{\"name\":\"WhatsApp\",\"counter\":3},{\"name\":\"Telegram\",\"counter\":5}]");

        assertEquals(8, data.getTotalCount());
    }
}
