/*
 * Opens the URL in an intent's "open_url" extra through an ACTION_VIEW activity, both when created
 * and on each later intent; on Android 13 and later it first requests notification permission.
 */
package com.zenronor.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        openUrl(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent is passed in directly because setIntent is not called, so getIntent() would
        // still return the first intent.
        openUrl(intent);
    }

    private void openUrl(Intent intent) {
        String url = intent.getStringExtra("open_url");
        if (url != null) startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
