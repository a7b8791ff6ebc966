/*
 * Shows an update prompt with two choices. The update choice closes the prompt, opens the store
 * listing for VDM.remotePackage and clears VDM.updateAvailable; the other choice only closes the
 * prompt.
 */
package com.jaltanex.vdmpro.Activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaltanex.vdmpro.R;
import com.jaltanex.vdmpro.VDM;

public class UpdateActivity extends Activity {

    /**
     * Tries the store app through a market: URI first. If no activity handles it, it opens the
     * store's web page for the same package instead. NO_HISTORY keeps the store screen out of the
     * back stack once the user leaves it.
     */
    protected void openPlayStore(String appPackageName){
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_dialog_layout);

        final TextView update = (TextView) findViewById(R.id.rateThisAppTxtV);
        TextView remindMeLater = (TextView) findViewById(R.id.remindMeLaterTxtV);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only schedules the close, so the store launch and the flag reset below
                // still run.
                finish();
                openPlayStore(VDM.remotePackage);
                VDM.updateAvailable = false;
            }
        });
        remindMeLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
