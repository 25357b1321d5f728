package com.mivorio.dev736739.app832459;

/** Ad settings. */
public final class AdConfig {

    /** Where on a screen a banner goes. */
    public enum AdPlacements {
        CONTENT
    }
}
