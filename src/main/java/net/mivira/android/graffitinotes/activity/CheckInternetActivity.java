package net.mivira.android.graffitinotes.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import net.mivira.android.graffitinotes.R;

/**
 * Opens the store page of the app named by the "AdvPackage" extra when a network is connected,
 * else tells the user there is none; it closes either way.
 */
public class CheckInternetActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check sends
        // that case to the toast branch as well.
        if (network != null && network.isConnected()) {
            String advPackage = getIntent().getStringExtra("AdvPackage");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + advPackage)));
        } else {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
        }
        // Runs on both branches, so this screen never stays open.
        finish();
    }
}
