package com.alderen.alpha1s.data.model;

import java.io.Serializable;

/**
 * A picture of the banner carousel.
 */
public class BannerInfo implements Serializable {
}
