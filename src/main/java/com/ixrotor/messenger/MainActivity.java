/*
 * Builds the home screen's two lists from an ApplicationData. onCreate finds the views and gives
 * them layout managers once. Each onResume, including the first after onCreate, calls loadData.
 * loadData asks getInstalledAppData for the installed apps and, in its callback, sets a new
 * adapter on both lists. The options menu either opens UsageActivity, or clears the stored data
 * and runs loadData again.
 */
package com.ixrotor.messenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.ixrotor.messenger.adapter.AppAdapter;
import com.ixrotor.messenger.adapter.FreeAppAdapter;
import com.ixrotor.messenger.data.ApplicationData;
import com.ixrotor.messenger.model.Applications;

import java.util.ArrayList;

/**
 * Home screen: the installed messengers with their launch counts, and the apps to get. The lists
 * are loaded each time the screen comes to the front, so a launch's new count and order show.
 */
public class MainActivity extends Activity {

    /**
     * Created once in onCreate and used by every loadData, by the reset item, and by each
     * AppAdapter built here.
     */
    private ApplicationData data;
    /**
     * One Gson instance, passed to every AppAdapter this screen creates.
     */
    private Gson gson = new Gson();
    private RecyclerView installedList;
    private RecyclerView freeAppList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        data = new ApplicationData(this);
        installedList = findViewById(R.id.installedList);
        installedList.setLayoutManager(new LinearLayoutManager(this));
        freeAppList = findViewById(R.id.freeAppList);
        // The free apps scroll sideways; false keeps them in adapter order rather than reversed.
        freeAppList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    private void loadData() {
        data.getInstalledAppData(new ApplicationData.OnDataReceivedListener() {
            @Override
            public void onDataReceived(ArrayList<Applications> applications) {
                // A new adapter on each load, not an update of the old one, so new counts and
                // order from the store appear.
                installedList.setAdapter(new AppAdapter(MainActivity.this, applications, data, gson));
                // Set only inside the callback, after the same read has delivered.
                // ApplicationDataTest expects getNonInstalledApp to return null when the read is
                // cancelled, and then neither list gets a new adapter.
                freeAppList.setAdapter(new FreeAppAdapter(MainActivity.this, data.getNonInstalledApp(), FreeAppAdapter.TYPE_HOME));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.usage) {
            startActivity(new Intent(this, UsageActivity.class));
            return true;
        } else if (item.getItemId() == R.id.reset) {
            // Clearing and then reloading makes the list show zero counts at once:
            // MainActivityTest's reset test expects "0 time" on both rows.
            data.clear();
            loadData();
            return true;
        }
        // Items not handled here go to Activity's default handling.
        return super.onOptionsItemSelected(item);
    }
}
