package com.zalretor.android.jarvis;

import android.support.v7.app.AppCompatActivity;

/**
 * Empty activity; all behavior comes from AppCompatActivity.
 */
public class MainActivity extends AppCompatActivity {
}
