package com.mivorio.dev736739.app832459;

/** Told which grid position was tapped. */
public interface ItemClickListener {
    void onItemClick(int position);
}
