/*
 * Sets up the about screen. It turns the credit line into a tappable HTML link, enables the
 * action-bar up arrow (onOptionsItemSelected finishes on it), and appends the installed
 * versionName to the version text from the layout.
 */
package com.jaltanex.vdmpro.Activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import com.jaltanex.vdmpro.R;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        TextView versionTextView = (TextView) findViewById(R.id.versionTxtV);
        TextView creditTextView = (TextView) findViewById(R.id.smartGateTxtV);

        creditTextView.setText(Html.fromHtml("Powered by <a href=\"http://www.author.example\">ExampleSoft\u00a9</a>"));
        // LinkMovementMethod makes the anchor in the HTML text respond to taps; without it the
        // link would show but do nothing.
        creditTextView.setMovementMethod(LinkMovementMethod.getInstance());
        creditTextView.setClickable(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Appends to the layout's own text, so "Version" with versionName 1.2 becomes "Version
            // 1.2". If the lookup fails, the layout text stays unchanged.
            versionTextView.setText(versionTextView.getText() + " " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns false even after handling home, so the event is never reported as consumed.
        return false;
    }
}
