package com.alderen.alpha1s.library.UbtBanner.holder;

/**
 * Makes the holders of a {@link com.alderen.alpha1s.library.UbtBanner.ConvenientBanner}, one for
 * each page.
 */
public interface BannerHolderCreator {

    /** Returns a new {@link BannerHolder}. */
    Object createHolder();
}
