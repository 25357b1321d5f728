/*
 * Base for interstitial ad helpers: subclasses load ads and report their state, while showAdOrRun
 * decides when a caller's Runnable runs relative to the ad. The action is kept in pendingAction
 * and run at most once, either at once or later from finishShown or finishFailed, depending on
 * getAdState(). Each of these paths also calls AdLoader.onInterstitialFinished. Static audio
 * fields are updated separately by AudioServiceReceiver.
 */
package com.mivorio.dev736739.app832459;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {

	boolean adsEnabled = true;
	private Runnable pendingAction;
	
	/**
	 * Clears pendingAction after running it, so a later finish call cannot run the same action
	 * twice.
	 */
	private void runPendingAction() {
		if (pendingAction != null) {
			pendingAction.run();
			pendingAction = null;
		}
	}
	
	
    protected abstract void loadAd();
    protected abstract int getAdState();
    protected abstract boolean isFailed();
    protected abstract boolean canShow();
    protected abstract boolean isLoaded();
    protected abstract boolean showAd(Activity activity);
    
	
	/**
	 * For subclasses to call when an ad fails; only the RUN_WHEN_FINISHED state runs the stored
	 * action here.
	 */
	protected final void finishFailed() {
		if (getAdState() == AdState.RUN_WHEN_FINISHED) 
			runPendingAction();
		AdLoader.onInterstitialFinished();
	}
	
	protected final void finishShown() {
		if (getAdState() == AdState.RUN_WHEN_SHOWN || getAdState() == AdState.RUN_WHEN_FINISHED) 
			runPendingAction();
		AdLoader.onInterstitialFinished();
	}
	
	
    public String getPlacementId() 
    {
    	return "developer_forgot_about_this_one";
    }
	

	/**
	 * Returns the result of canShow(). Example: with RUN_AFTER_SHOW the action always runs at
	 * once, while with RUN_WHEN_SHOWN and canShow() true it waits for finishShown.
	 */
	public final boolean showAdOrRun(Runnable action) 
	{
	    pendingAction = action;
		if (getAdState() == AdState.RUN_BEFORE_SHOW) {
			runPendingAction();
			AdLoader.onInterstitialFinished();
		}
		
		boolean shown = canShow();

		if (shown && (getAdState() != AdState.RUN_AFTER_SHOW)) 
		{
			// The action runs when the ad is closed.
		} else
		{
			runPendingAction();
			AdLoader.onInterstitialFinished();
		}
		return shown;
	}
	
	public static class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only handle the paused state
			if (intent == null || !"".equals(intent.getAction())) return;
			String stateStr = intent.getStringExtra("");
			switch(AudioPlayer.AudioPlaybackState.valueOf(stateStr)) {
			case Paused:
				// The parcelable extra is stored in lastAudioItem only while audioPaused is set,
				// and the flag is then cleared, so later paused broadcasts leave the stored item
				// alone.
				if (audioPaused) {
					lastAudioItem = (AudioItem)intent.getParcelableExtra("");
					audioPaused = false;
				}
				break;
			}
		}
	}

	static Context appContext;
	
	static android.support.v4.content.LocalBroadcastManager localBroadcastManager;
	static AudioServiceReceiver audioReceiver;
	static AudioItem lastAudioItem;
	static boolean audioPaused; 
}
