/*
 * Replacement of ConvenientBanner (com.bigkoo:convenientbanner, not served), written for this
 * project: shows one page of a banner.
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
