/*
 * Carries an Android Bundle across a Parcel: writeToParcel writes the bundle, and CREATOR rebuilds
 * an instance by reading it back through the protected Parcel constructor.
 */
package com.lorvidor.lazymelon.eventbus;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public class BundleParcel implements Parcelable {

    private Bundle bundle;

    @Override
    public int describeContents() {
        // Zero means the parcel content carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(bundle);
    }

    public static final Creator<BundleParcel> CREATOR = new Creator<BundleParcel>() {
        @Override
        public BundleParcel createFromParcel(Parcel source) {
            return new BundleParcel(source);
        }

        @Override
        public BundleParcel[] newArray(int size) {
            return new BundleParcel[size];
        }
    };

    /**
     * Leaves bundle null, and nothing in this class assigns it afterwards.
     */
    public BundleParcel() {

    }

    protected BundleParcel(Parcel in) {
        // Must read in the same order that writeToParcel writes.
        bundle = in.readBundle();
    }

}
