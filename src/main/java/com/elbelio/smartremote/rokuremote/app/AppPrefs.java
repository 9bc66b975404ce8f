/*
 * Wraps one private SharedPreferences file named after the app package, with a typed getter and
 * setter per key. Every setter writes through apply, so later getters see the change at once while
 * it reaches disk in the background. Getters fall back to fixed defaults when a key was never
 * written.
 */
package com.elbelio.smartremote.rokuremote.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and state, over SharedPreferences.
 */
public class AppPrefs {

    /**
     * All accessors share this one instance, opened in the constructor.
     */
    private final SharedPreferences prefs;

    public AppPrefs(Context context) {
        // The file name joins the package name with a fixed suffix, so each app package keeps its
        // own store.
        prefs = context.getSharedPreferences(context.getPackageName() + "_prefs", Context.MODE_PRIVATE);
    }


    // The remote config as Gson JSON, written by the splash screen.
    public String getRemoteConfig() { return prefs.getString("remote_config", null); }
    public void setRemoteConfig(String json) { prefs.edit().putString("remote_config", json).apply(); }

    // Address of the remote config; null means the one the splash screen names.
    public String getConfigUrl() { return prefs.getString("config_url", null); }
    public void setConfigUrl(String url) { prefs.edit().putString("config_url", url).apply(); }

    /**
     * Defaults to false, so the terms count as not accepted until setAcceptTerms(true) stores the
     * flag.
     */
    public boolean isAcceptTerms() { return prefs.getBoolean("accept_terms", false); }
    public void setAcceptTerms(boolean accepted) { prefs.edit().putBoolean("accept_terms", accepted).apply(); }

    /**
     * Defaults to true, and this class has no setter for the key, so it reads true until something
     * else stores it.
     */
    public boolean isInstallAppFirstTime() { return prefs.getBoolean("install_app_first_time", true); }

    // End of the free access a rewarded ad gives, in epoch milliseconds; 0 when none.
    public long getRewardTime() { return prefs.getLong("reward_time", 0); }
    public void setRewardTime(long time) { prefs.edit().putLong("reward_time", time).apply(); }

    /**
     * Starts at 0 and changes only when a caller stores a new count through setLaunchCount;
     * nothing here increments it.
     */
    public int getLaunchCount() { return prefs.getInt("launch_count", 0); }
    public void setLaunchCount(int count) { prefs.edit().putInt("launch_count", count).apply(); }

    // Sort types: 1 name, 2 date (or type), 3 date (or type) descending.
    public int getVideoSortingType() { return prefs.getInt("video_sorting_type", 1); }
    public void setVideoSortingType(int type) { prefs.edit().putInt("video_sorting_type", type).apply(); }
    /**
     * The image, audio and document sort types use the same codes and the same default of 1 as the
     * video sort type.
     */
    public int getImageSortingType() { return prefs.getInt("image_sorting_type", 1); }
    public void setImageSortingType(int type) { prefs.edit().putInt("image_sorting_type", type).apply(); }
    public int getAudioSortingType() { return prefs.getInt("audio_sorting_type", 1); }
    public void setAudioSortingType(int type) { prefs.edit().putInt("audio_sorting_type", type).apply(); }
    public int getDocumentSortingType() { return prefs.getInt("document_sorting_type", 1); }
    public void setDocumentSortingType(int type) { prefs.edit().putInt("document_sorting_type", type).apply(); }

    public boolean isPlaying() { return prefs.getBoolean("playing", false); }
    public void setPlaying(boolean playing) { prefs.edit().putBoolean("playing", playing).apply(); }
    public void setAutoPlay(boolean autoPlay) { prefs.edit().putBoolean("auto_play", autoPlay).apply(); }
    // Seconds each image stays on the TV during a slideshow.
    public int getImageSlideShowDuration() { return prefs.getInt("image_slide_show_duration", 5); }
    /**
     * Until this is first called, the getter returns its default of 5 seconds.
     */
    public void setImageSlideShowDuration(int seconds) { prefs.edit().putInt("image_slide_show_duration", seconds).apply(); }
    public void setServiceStartedFromImage(boolean fromImage) { prefs.edit().putBoolean("service_started_from_image", fromImage).apply(); }
    public void setAudioMode(boolean audioMode) { prefs.edit().putBoolean("audio_mode", audioMode).apply(); }
    public void setAdsShown(boolean shown) { prefs.edit().putBoolean("ads_shown", shown).apply(); }
    public void setRemotePlayback(boolean remote) { prefs.edit().putBoolean("remote_playback", remote).apply(); }
    public void setPlaybackEnabled(boolean enabled) { prefs.edit().putBoolean("playback_enabled", enabled).apply(); }
}
