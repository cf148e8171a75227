/*
 * Runs the app's home screen on a simulated phone as a JUnit test, for use as a start example.
 * start() installs the packages named in the "installed" property and sets up MainActivity. It
 * idles the main looper so the lists are filled, then prints the title, every on-screen text and
 * the apps to get. Finally it draws the whole window into a bitmap and saves it as a PNG. install
 * and setPhoneClock are static so that MainActivityTest and ApplicationDataTest reuse them. The
 * qualifiers fix a 360 by 720 dp screen at xhdpi (2 pixels per dp), so layout and image size stay
 * the same on every run; NATIVE graphics makes draw() paint real pixels.
 */
package com.ixrotor.messenger;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrotor.messenger.data.ApplicationData;
import com.ixrotor.messenger.model.Applications;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The start example (see README): does the device's part and no more. It installs the packages
 * of the setting "installed" (comma-separated) as launchable apps, starts MainActivity as Android
 * would, prints the texts on screen and writes a screenshot to the path of the setting
 * "screenshot". The Firebase stand-in reads its own setting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    /** Installs a package on the phone with a launcher Activity. */
    public static void install(String packageName) throws Exception {
        // The application's package manager, the same one that activities set up afterwards query.
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        packageManager.installPackage(info);
        // The ".Main" class name is only a label for the component. The MAIN/LAUNCHER filter below
        // is what lets getLaunchIntentForPackage resolve it, as StartApplicationActivity needs.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
    }

    /** Sets the phone's clock to now: Robolectric's, which DateUtils reads, starts at the epoch. */
    public static void setPhoneClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @Test
    public void start() throws Exception {
        setPhoneClock();
        // An unset property gives one empty string, which the trim check skips. Spaces around
        // names are dropped, so " com.whatsapp, ,com.viber.voip" installs two packages.
        for (String packageName : System.getProperty("installed", "").split(",")) {
            if (!packageName.trim().isEmpty())
                install(packageName.trim());
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the database read that onResume posted, so both RecyclerViews have rows before
        // printing and drawing.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Title: " + activity.getTitle());
        print(activity.findViewById(android.R.id.content));
        System.out.print("Apps to get (icons):");
        // A second ApplicationData on the same context reads the apps to get. It returns null when
        // the read was cancelled, which prints an empty list here.
        List<Applications> toGet = new ApplicationData(activity).getNonInstalledApp();
        for (Applications application : toGet == null ? new ArrayList<Applications>() : toGet)
            System.out.print(" " + application.getName());
        System.out.println();
        // Sized to the decor view, which setup() has already measured and laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String path = System.getProperty("screenshot", "target/home.png");
        // try-with-resources closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + path);
    }

    /**
     * Walks the view tree depth-first, printing each non-empty text and, before a RecyclerView's
     * rows, its resource id name in brackets, so the output shows which list each row belongs to.
     */
    private static void print(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof RecyclerView)
            System.out.println("[" + view.getResources().getResourceEntryName(view.getId()) + "]");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }
}
