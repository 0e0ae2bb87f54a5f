package com.alderen.alpha1s.library.UbtBanner.holder;

import android.content.Context;
import android.view.View;

/**
 * Builds and fills the view of one banner page.
 *
 * @param <T> the type of the page's data
 */
public interface BannerHolder<T> {

    /** Creates the page's view. */
    View createView(Context context);

    /** Shows data, the item at position, in the view made by {@link #createView}. */
    void updateView(Context context, int position, T data);
}
