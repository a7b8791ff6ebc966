package com.jaltanex.vdmpro.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaltanex.vdmpro.R;
import com.jaltanex.vdmpro.VDM;

/**
 * The update prompt's dialog, asking for a rating instead: rating opens this app's store page and
 * is remembered; "Remind me later" just closes.
 */
public class RateActivity extends UpdateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.messageTxtV)).setText(R.string.rate_message);
        TextView rate = (TextView) findViewById(R.id.rateThisAppTxtV);
        rate.setText(R.string.rate_this_app);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                openPlayStore(getPackageName());
                VDM.rated = true;
                VDM.prefs.edit().putBoolean("HAS_RATED", true).apply();
            }
        });
    }
}
