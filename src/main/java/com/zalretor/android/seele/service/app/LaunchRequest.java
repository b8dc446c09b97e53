/*
 * Carries a user id, an Intent, a target component and a source component through a Parcel. The
 * parcel constructor reads the fields in exactly the order writeToParcel writes them: the int
 * first, then the three parcelables. Changing one side without the other shifts every field after
 * the change.
 */
package com.zalretor.android.seele.service.app;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class LaunchRequest implements Parcelable {
    public int userId;
    public Intent intent;
    public ComponentName component;
    public ComponentName sourceComponent;

    public LaunchRequest(int userId, Intent intent, ComponentName component, ComponentName sourceComponent) {
        this.userId = userId;
        this.intent = intent;
        this.component = component;
        this.sourceComponent = sourceComponent;
    }

    protected LaunchRequest(Parcel in) {
        userId = in.readInt();
        // writeParcelable records null values, so any of the three objects can come back null. The
        // framework class loaders are enough because all three types are platform classes.
        intent = in.readParcelable(Intent.class.getClassLoader());
        component = in.readParcelable(ComponentName.class.getClassLoader());
        sourceComponent = in.readParcelable(ComponentName.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeParcelable(intent, flags);
        dest.writeParcelable(component, flags);
        dest.writeParcelable(sourceComponent, flags);
    }

    @Override
    public int describeContents() {
        // None of the fields carries file descriptors, so no content flags are reported.
        return 0;
    }

    /**
     * Parcel unmarshalling looks up this static CREATOR field to rebuild instances, and it uses
     * newArray for typed arrays.
     */
    public static final Creator<LaunchRequest> CREATOR = new Creator<LaunchRequest>() {
        @Override
        public LaunchRequest createFromParcel(Parcel in) {
            return new LaunchRequest(in);
        }

        @Override
        public LaunchRequest[] newArray(int size) {
            return new LaunchRequest[size];
        }
    };
}
