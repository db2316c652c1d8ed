// Stand-in for the cube UI library (com.company.cube), a third-party library with no registry:
// only the members the app uses, written over the Android framework.
package com.company.cube.mints.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.company.cube.util.LocalDisplay;

/** Base activity of the app's screens; reads the screen metrics for LocalDisplay. */
public class MintsBaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalDisplay.init(this);
    }
}
