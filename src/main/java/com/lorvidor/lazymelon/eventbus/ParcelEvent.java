package com.lorvidor.lazymelon.eventbus;

/**
 * Parcelable事件
 */
@Deprecated
public class ParcelEvent extends BundleParcel {
}
