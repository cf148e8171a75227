/*
 * Shows today's launch count, read at once from ApplicationData. Its list is filled only when
 * getInstalledAppData delivers, which in the tests happens once the main looper is idled. Unlike
 * MainActivity, it loads only in onCreate, so counts that change while this screen is open are not
 * shown again until it is rebuilt.
 */
package com.ixrotor.messenger;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixrotor.messenger.adapter.UsageListAdapter;
import com.ixrotor.messenger.data.ApplicationData;
import com.ixrotor.messenger.model.Applications;

import java.util.ArrayList;

/**
 * Today's launch count and the installed apps with their counts.
 */
public class UsageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usage);
        ApplicationData data = new ApplicationData(this);
        TextView dailyUsage = findViewById(R.id.dailyUsage);
        dailyUsage.setText(getString(R.string.daily_usage, data.getDailyUsage()));
        // Final, because the anonymous listener below captures it.
        final RecyclerView usageList = findViewById(R.id.usageList);
        usageList.setLayoutManager(new LinearLayoutManager(this));
        data.getInstalledAppData(new ApplicationData.OnDataReceivedListener() {
            @Override
            public void onDataReceived(ArrayList<Applications> applications) {
                usageList.setAdapter(new UsageListAdapter(UsageActivity.this, applications));
            }
        });
    }
}
