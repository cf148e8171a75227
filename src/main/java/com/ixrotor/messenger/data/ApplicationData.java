/*
 * Keeps the app lists as Gson JSON strings in the private SharedPreferences file "Pref" and
 * reconciles them with what is installed on the device. The catalog is read from the Firebase node
 * "Apps", cached under FIREBASE_INIT_LIST and afterwards served from that cache.
 * getInstalledAppData uses PackageManager lookups to split the catalog into the installed list
 * (DATA, which carries the launch counters), the installed package set and the non-installed list.
 * Results arrive through OnDataReceivedListener, possibly after a network round trip. A separate
 * date and counter pair tracks launches for the current day.
 */
package com.ixrotor.messenger.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.ixrotor.messenger.model.Applications;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static android.content.ContentValues.TAG;

public class ApplicationData {


    private static final String PREF_NAME = "Pref";
    private static String INSTALLED_PACKAGE = "installedPackage";
    private static String DATA = "data";
    private static String NON_INSTALLED_APP = "NonInstalled";
    private static String FIREBASE_INIT_LIST = "FIREBASE_INIT_LIST";
    private static String DAILY_USAGE = "dailyUsage";
    private static String DATE = "date";
    private Gson gson = new Gson();
    /**
     * Type token for List<Applications>, reused for every list read and write so all list keys
     * share one JSON format.
     */
    private Type type = new TypeToken<List<Applications>>() {
    }.getType();
    private Context _context;

    private SharedPreferences pref;
    /**
     * Every save goes through this one editor and calls commit, so values are written
     * synchronously before the save method returns.
     */
    private SharedPreferences.Editor editor;
    private PackageManager pm;

    public ApplicationData(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
        this.pm = context.getPackageManager();
    }

    public interface OnDataReceivedListener {
        void onDataReceived(ArrayList<Applications> applications);
    }


    /**
     * Delivers the app catalog. It uses the cached copy when that copy holds at least one app and
     * a listener was given; otherwise it does a one-time read from Firebase. With a null listener
     * the cache is skipped, Firebase is queried anyway, and the result is only cached.
     */
    private void getAllAppListAsync(final OnDataReceivedListener onDataReceivedListener) {
        String jsonFromPref = pref.getString(FIREBASE_INIT_LIST, null);
        ArrayList<Applications> preloadedAllApp = gson.fromJson(jsonFromPref, type);
        if (preloadedAllApp != null && preloadedAllApp.size() > 0 && onDataReceivedListener != null) {
            onDataReceivedListener.onDataReceived(preloadedAllApp);
            return;
        }
        final DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("Apps");
        myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The list of apps is the value of the first child of the snapshot
                HashMap<String, ArrayList<HashMap>> hm = (HashMap<String, ArrayList<HashMap>>) dataSnapshot.getValue();
                // Only the first entry the iterator yields is read, so any other children under
                // Apps are ignored; its value is the list of app maps.
                Iterator itr1 = hm.entrySet().iterator();
                Map.Entry pair = (Map.Entry) itr1.next();
                ArrayList<HashMap> appMaps = (ArrayList<HashMap>) pair.getValue();
                ArrayList<Applications> allAppList = new ArrayList<>();
                for (HashMap appMap : appMaps) {
                    //Conversion from HashMap to JsonTree
                    JsonElement jsonElement = gson.toJsonTree(appMap);
                    //Conversion from JsonTree to data
                    Applications application = gson.fromJson(jsonElement, Applications.class);
                    //Adding to list
                    allAppList.add(application);
                }
                // Caching before delivering means later calls skip the network once this list is
                // non-empty.
                saveFirebaseList(gson.toJson(allAppList, type));
                Log.i("ab", "ab");
                // Detaching inside the first callback turns the persistent listener into a single
                // read, so later catalog changes do not call back again.
                myRef.removeEventListener(this);
                if (onDataReceivedListener != null)
                    onDataReceivedListener.onDataReceived(allAppList);
            }

            // A cancelled read delivers nothing, so the listener passed to this method is not
            // called in that case.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

    }

    /**
     * First-run setup: asks PackageManager about every catalog app, sorts each into installed or
     * not installed, and writes the three derived entries before handing back the installed list.
     */
    private void initializeData(final OnDataReceivedListener onDataReceivedListener) {
        getAllAppListAsync(new OnDataReceivedListener() {
            @Override
            public void onDataReceived(ArrayList<Applications> allAppList) {
                ArrayList<Applications> installedApplications = new ArrayList<>();
                ArrayList<Applications> nonInstalledArrayList = new ArrayList<>();
                Set<String> installedPackages = new HashSet<>();
                for (int i = 0; i < allAppList.size(); i++) {
                    Applications app = allAppList.get(i);
                    if (isPackageInstalled(app.getPackageName())) {
                        installedPackages.add(app.getPackageName());
                        installedApplications.add(app);
                    } else
                        nonInstalledArrayList.add(app);
                }
                saveNonInstalledApp(gson.toJson(nonInstalledArrayList, type));
                saveData(gson.toJson(installedApplications, type));
                // The set's runtime class (HashSet) serves as the serialization type, giving a
                // JSON array of package names that refreshData reads back as a HashSet.
                saveInstalledPackage(gson.toJson(installedPackages, installedPackages.getClass()));
                Log.d(TAG, "initializeData: initializing data" + gson.toJson(installedApplications, type));
                if (onDataReceivedListener != null)
                    onDataReceivedListener.onDataReceived(installedApplications);
            }
        });

    }

    /**
     * The choice depends on whether DATA exists. If it is missing (first run or after clear), the
     * catalog is split fresh; otherwise refreshData keeps the stored entries and their counters.
     */
    public void getInstalledAppData(final OnDataReceivedListener onDataReceivedListener) {
        if (pref.getString(DATA, null) == null) {
            this.initializeData(new OnDataReceivedListener() {
                @Override
                public void onDataReceived(ArrayList<Applications> applications) {
                    if (onDataReceivedListener != null)
                        onDataReceivedListener.onDataReceived(applications);
                }
            });
        } else {
            this.refreshData(new OnDataReceivedListener() {
                @Override
                public void onDataReceived(ArrayList<Applications> applications) {
                    if (onDataReceivedListener != null)
                        onDataReceivedListener.onDataReceived(applications);
                }
            });
        }
    }


    /**
     * Reconciles the stored installed list with the device and the catalog. Stored entries keep
     * their saved counters, and catalog apps join the list only when they are installed and not
     * already tracked.
     */
    private void refreshData(final OnDataReceivedListener onDataReceivedListener) {
        getAllAppListAsync(new OnDataReceivedListener() {
            @Override
            public void onDataReceived(ArrayList<Applications> allAppList) {
                ArrayList<Applications> nonInstalledApps = new ArrayList<>();
                ArrayList<Applications> storedApplications = gson.fromJson(pref.getString(DATA, null), type);
                Set<String> actualInstalledPackage = gson.fromJson(pref.getString(INSTALLED_PACKAGE, null), HashSet.class);
                // If either stored value is missing, nothing is saved and an empty list is
                // delivered.
                if (storedApplications != null && actualInstalledPackage != null) {
                    for (int i = 0; i < storedApplications.size(); i++) {
                        Applications applicationInfo = storedApplications.get(i);
                        if (isPackageInstalled(applicationInfo.getPackageName())) {
                            actualInstalledPackage.add(applicationInfo.getPackageName());
                        } else {
                            Log.d(TAG, "refreshData: " + applicationInfo.getName() + " is uninstalled");
                            // Removing shifts later items left, so i is stepped back to revisit
                            // the same index: removing B from [A, B, C] at i = 1 sets i to 0, and
                            // the loop's i++ then looks at C.
                            storedApplications.remove(i);
                            i--;
                            actualInstalledPackage.remove(applicationInfo.getPackageName());
                        }
                    }
                    // Appends installed catalog apps whose package the set does not yet hold,
                    // adding each to the set, so a package listed twice in the catalog is added
                    // only once.
                    for (int i = 0; i < allAppList.size(); i++) {
                        Applications applicationInfo = allAppList.get(i);
                        if (!actualInstalledPackage.contains(applicationInfo.getPackageName())) {
                            if (isPackageInstalled(applicationInfo.getPackageName())) {
                                actualInstalledPackage.add(applicationInfo.getPackageName());
                                storedApplications.add(applicationInfo);
                            }
                        }
                    }
                    // The non-installed list is rebuilt from the whole catalog each time rather
                    // than updated.
                    for (int i = 0; i < allAppList.size(); i++) {
                        Applications applicationInfo = allAppList.get(i);
                        if (!isPackageInstalled(applicationInfo.getPackageName())) {
                            nonInstalledApps.add(applicationInfo);
                        }
                    }
                    for (int i = 0; i < storedApplications.size(); i++) {
                        Log.d(TAG, "refreshData: counter + " + storedApplications.get(i).getCounter());
                    }
                    saveNonInstalledApp(gson.toJson(nonInstalledApps, type));
                    saveData(gson.toJson(storedApplications, type));
                    saveInstalledPackage(gson.toJson(actualInstalledPackage, HashSet.class));
                    if (onDataReceivedListener != null)
                        onDataReceivedListener.onDataReceived(storedApplications);
                } else {
                    if (onDataReceivedListener != null)
                        onDataReceivedListener.onDataReceived(new ArrayList<Applications>());
                }


            }
        });
    }


    /**
     * Sums the counters of the saved DATA list, not of any in-memory list, so the total reflects
     * the last save; with no saved data it returns 0. Counters 2, 5 and 3 give 10.
     */
    public int getTotalCount() {
        String jsonFromPref = pref.getString(DATA, null);
        ArrayList<Applications> installedApplications = gson.fromJson(jsonFromPref, type);
        int totalCount = 0;
        if (installedApplications != null) {
            for (int i = 0; i < installedApplications.size(); i++) {
                Log.d(TAG, "refreshData: counter + " + installedApplications.get(i).getCounter());
                totalCount += installedApplications.get(i).getCounter();
            }
        }
        return totalCount;
    }

    /**
     * Returns today's launch count. When the stored date is not today (including the default 0
     * before any save), it stamps today, resets the count to 0 and returns 0.
     */
    public int getDailyUsage() {
        if (DateUtils.isToday(pref.getLong(DATE, 0))) {
            return pref.getInt(DAILY_USAGE, 0);
        } else {
            editor.putLong(DATE, new Date().getTime());
            editor.putInt(DAILY_USAGE, 0);
            editor.commit();
        }
        return 0;
    }

    /**
     * Counts one launch for today: it increments the stored count when the date is today,
     * otherwise it starts a new day at 1. A count of 4 earlier today becomes 5, while a count left
     * from yesterday is replaced by 1.
     */
    public void addDailyUsage() {
        if (DateUtils.isToday(pref.getLong(DATE, 0))) {
            int dailyCount = pref.getInt(DAILY_USAGE, 0);
            editor.putInt(DAILY_USAGE, dailyCount + 1);
            editor.commit();
        } else {
            editor.putLong(DATE, new Date().getTime());
            editor.putInt(DAILY_USAGE, 1);
            editor.commit();
        }
    }

    public void saveData(String data) {
        editor.putString(DATA, data);
        editor.commit();
    }

    public void saveNonInstalledApp(String data) {
        editor.putString(NON_INSTALLED_APP, data);
        editor.commit();
    }

    /**
     * Returns null when the non-installed list has never been saved.
     */
    public ArrayList<Applications> getNonInstalledApp() {

        String jsonFromPref = pref.getString(NON_INSTALLED_APP, null);

        ArrayList<Applications> nonInstalledApp = gson.fromJson(jsonFromPref, type);
        return nonInstalledApp;
    }

    /**
     * Wipes every key in the file, including the cached catalog, so the next getInstalledAppData
     * runs first-run setup and reads Firebase again.
     */
    public void clear() {
        editor.clear();
        editor.commit();
    }

    private void saveInstalledPackage(String data) {
        editor.putString(INSTALLED_PACKAGE, data);
        editor.commit();
    }

    private void saveFirebaseList(String data) {
        editor.putString(FIREBASE_INIT_LIST, data);
        editor.commit();
    }

    /**
     * A package counts as installed when getPackageInfo finds it; the NameNotFoundException for an
     * unknown name becomes false.
     */
    private boolean isPackageInstalled(String packagename) {
        try {
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
