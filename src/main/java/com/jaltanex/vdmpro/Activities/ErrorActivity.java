package com.jaltanex.vdmpro.Activities;

import android.app.Activity;
import android.os.Bundle;

import com.jaltanex.vdmpro.R;

/**
 * Says that this version of the app is disabled.
 */
public class ErrorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
    }
}
