/*
 * Parcelable hook whose subclasses fill in a dialog's views in convertView, given a ViewHolder and
 * the DialogFragment. Nothing is written to or read from the parcel, so unparceling cannot rebuild
 * the original subclass.
 */
package com.lorvidor.lazymelon.uikit.dialog;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class ViewConverter implements Parcelable {
    public static final Creator<ViewConverter> CREATOR = new Creator<ViewConverter>() {
        @Override
        public ViewConverter createFromParcel(Parcel source) {
            return createInstance(source);
        }

        @Override
        public ViewConverter[] newArray(int size) {
            return createArray(size);
        }

        // Unparceled converters get this default, which dismisses the dialog with state loss
        // allowed instead of binding views.
        public ViewConverter createInstance(Parcel source) {
            // default impl: dismiss
            return new ViewConverter(source) {
                @Override
                protected void convertView(ViewHolder vh, DialogFragment dialogFragment) {
                    dialogFragment.dismissAllowingStateLoss();
                }
            };
        }

        public ViewConverter[] createArray(int size) {
            return new ViewConverter[size];
        }
    };

    public ViewConverter() {
    }

    protected ViewConverter(Parcel source) {
    }

    protected abstract void convertView(ViewHolder vh, DialogFragment dialogFragment);

    @Override
    public int describeContents() {
        // Reports no special parcel contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
