package com.obvifen.platinfo.api;

import android.app.Activity;
import android.os.Bundle;

/**
 * The SDK's screens: a subclass passes its layout, or 0 when it sets its own view in onCreate.
 */
public class JHqdazzleActivity extends Activity {
    private final int layoutId;

    public JHqdazzleActivity(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 is never a valid resource id, so it marks a subclass that calls setContentView itself
        // after super.onCreate.
        if (layoutId != 0) {
            setContentView(layoutId);
        }
    }
}
