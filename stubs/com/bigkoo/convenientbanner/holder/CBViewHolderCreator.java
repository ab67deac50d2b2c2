/*
 * Replacement of ConvenientBanner (com.bigkoo:convenientbanner, not served), written for this
 * project: makes the holder that shows one page of a banner.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
