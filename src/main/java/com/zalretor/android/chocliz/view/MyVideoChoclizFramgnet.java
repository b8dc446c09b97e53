package com.zalretor.android.chocliz.view;

/**
 * The audio bullet comments on the my-video screen.
 */
public class MyVideoChoclizFramgnet extends ChoclizFragment {
    public static MyVideoChoclizFramgnet newInstance() {
        return new MyVideoChoclizFramgnet();
    }
}
