// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner.holder.CBViewHolderCreator), written for this project.
package com.bigkoo.convenientbanner.holder;

/** Creates one Holder per banner page; H is a Holder implementation. */
public interface CBViewHolderCreator<H> {

    H createHolder();
}
