package com.ixrotor.messenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Opened by AppAdapter's tap with the extras "package" and "count": shows the count, starts the
 * app's launch intent and finishes.
 */
public class StartApplicationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String packageName = getIntent().getStringExtra("package");
        int count = getIntent().getIntExtra("count", 0);
        Toast.makeText(this, getString(R.string.launch_count, count), Toast.LENGTH_SHORT).show();
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null)
            startActivity(launchIntent);
        finish();
    }
}
