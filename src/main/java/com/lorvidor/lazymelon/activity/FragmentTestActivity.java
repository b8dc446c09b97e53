/*
 * Hosts a single fragment whose class name comes from the "fragment" extra: the class is
 * instantiated by reflection and placed into the container, and the activity finishes when that is
 * not possible.
 */
package com.lorvidor.lazymelon.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lorvidor.lazymelon.uikit.app.BaseActivity;
import com.zalretor.android.jarvis.R;

public class FragmentTestActivity extends BaseActivity {


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_test);

        String className = getIntent().getStringExtra("fragment");

        Fragment fragment = null;
        try {
            // Any failure, such as a null or unknown class name, no public no-argument
            // constructor, or a class that is not a Fragment, leaves fragment null, which finishes
            // the activity.
            Class clazz = Class.forName(className);
            fragment = (Fragment) clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fragment == null) {
            finish();
            return;
        }
        // commitNow applies the replacement synchronously, before onCreate returns.
        getSupportFragmentManager().beginTransaction().replace(android.support.design.R.id.container, fragment).commitNow();
    }
}
