// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner.listener.OnItemClickListener), written for this project.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {

    /** position is the index of the clicked page's item in the list given to setPages. */
    void onItemClick(int position);
}
