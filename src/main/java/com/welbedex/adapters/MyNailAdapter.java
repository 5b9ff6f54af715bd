package com.welbedex.adapters;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Common base that stores the click callback and the WelbeDex type, which the subclasses check to
 * choose how rows are bound.
 */
public class MyNailAdapter extends AdapterWithNative {
    AdapterInterface mAdapterInterface;
    int currentType = 0;

    MyNailAdapter(Activity activity, ArrayList<Object> data, NativeAdSettings nativeAdSettings, boolean shownative, AdapterInterface adapterInterface, int type) {
        super(activity, data, nativeAdSettings, shownative);
        mAdapterInterface = adapterInterface;
        currentType = type;
    }
}
