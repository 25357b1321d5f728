package com.mivorio.dev736739.app832459;

/** The audio player, as its playback broadcasts describe it. */
public final class AudioPlayer {

    public enum AudioPlaybackState {
        Paused
    }
}
