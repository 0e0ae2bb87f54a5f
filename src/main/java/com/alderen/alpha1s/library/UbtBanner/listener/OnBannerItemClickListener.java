package com.alderen.alpha1s.library.UbtBanner.listener;

/**
 * Hears taps on the pages of a {@link com.alderen.alpha1s.library.UbtBanner.ConvenientBanner}.
 */
public interface OnBannerItemClickListener {

    /** Called with the position, in the banner's data, of the tapped page. */
    void onItemClick(int position);
}
