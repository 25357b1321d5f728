package com.mivorio.dev736739.app832459;

/** When InterstitialHelperBase.showAdOrRun lets the caller's action run. */
interface AdState {
    /** At once, before the ad is shown. */
    int RUN_BEFORE_SHOW = 0;
    /** At once, and the ad is shown after it. */
    int RUN_AFTER_SHOW = 1;
    /** When the shown ad is closed. */
    int RUN_WHEN_SHOWN = 2;
    /** When the ad is closed or could not be shown. */
    int RUN_WHEN_FINISHED = 3;
}
