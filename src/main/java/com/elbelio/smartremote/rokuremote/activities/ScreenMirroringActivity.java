/*
 * Shows a screen with a back icon, a native ad slot and a single button that opens the system cast
 * settings after an interstitial closes. Views are looked up through findViewCached, which
 * remembers each found view by id. The static handlers receive the activity explicitly from the
 * lambdas set up in onCreate. If no settings screen can handle the cast intent, a "Device not
 * supported" toast is shown instead.
 */
package com.elbelio.smartremote.rokuremote.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.nativead.NativeAd;
import com.elbelio.smartremote.rokuremote.R;
import com.elbelio.smartremote.rokuremote.nativeTemplate.TemplateView;
import com.elbelio.smartremote.rokuremote.utils.CustomAdsManager;
import com.elbelio.smartremote.rokuremote.utils.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

import ads.NativeAdStyles;

public final class ScreenMirroringActivity extends AppCompatActivity {

	/**
	 * Maps view ids to views already found. Insertion order is kept, but lookups use only the key.
	 */
	public Map<Integer, View> viewCache = new LinkedHashMap<>();
	private String logTag = "ScreenMirroring";
	private Context activityContext;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_mirroring);
		Logger.applyStatusBarColor(this);

		activityContext = this;

        ImageView back = (ImageView) findViewCached(R.id.icBack);
        if (back != null) back.setOnClickListener(v -> onBackClick(this,v));

		CustomAdsManager.CustomAdsLoader customAdsLoader = CustomAdsManager.instance;
		customAdsLoader.loadInterstitialFallback(this);
		customAdsLoader.loadNativeAdFallback(this, new CustomAdsManager.CustomAdsLoader.NativeAdCallback() {
			@Override
			public void onNativeLoaded(NativeAd nativeAd) {
				Logger.log(logTag,"loadNativeAds: ");
                TemplateView adsContainer = (TemplateView) findViewCached(R.id.ads_container);

				adsContainer.setVisibility(View.VISIBLE);
				NativeAdStyles styles = new NativeAdStyles.NativeAdStyleBuilder().build();
				adsContainer.setStyles(styles);
				if (nativeAd != null) {
					adsContainer.setNativeAd(nativeAd);
				}
			}

			@Override
			public void onNativeFailed() {
				Logger.log(logTag,"failedToLoad: ");

                TemplateView adsContainer = (TemplateView) findViewCached(R.id.ads_container);
				adsContainer.setVisibility(View.GONE);
			}
		});
		Button btnCastSettings = (Button) findViewCached(R.id.button_selector);
		btnCastSettings.setSelected(true);

		// The touch handler marks the button selected and returns false, so the touch is not
		// consumed and the click listener below still fires.
		if (btnCastSettings!= null) btnCastSettings.setOnTouchListener((v, event) -> onTouchSelect(this,v,event));
		if (btnCastSettings!= null) btnCastSettings.setOnClickListener(v->onCastSettingsClick(this,v));

	}

	private static void onBackClick(ScreenMirroringActivity activity, View v) {
		activity.onBackPressed();
	}

	private static boolean onTouchSelect(ScreenMirroringActivity activity, View v, MotionEvent event) {
		Button btnCastSettings = (Button) activity.findViewCached(R.id.button_selector);
		if (btnCastSettings != null) btnCastSettings.setSelected(true);


		return false;
	}

	private static void onCastSettingsClick(ScreenMirroringActivity activity, View view) {
		// Opening settings waits for the interstitial to close. The catch covers the
		// ActivityNotFoundException that startActivity throws when no activity handles
		// ACTION_CAST_SETTINGS.
		CustomAdsManager.instance.showInterstitial(activity, false,
				new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
					@Override
					public void onAdClosed() {
						try {
							Intent intent = new Intent(Settings.ACTION_CAST_SETTINGS);
							activity.startActivity(intent);

						} catch (Exception ex) {
							Toast.makeText(
									activity.activityContext,
									"Device not supported",
									Toast.LENGTH_LONG
							).show();
						}
					}
				});
	}


	/**
	 * Only non-null results are stored, so an id missing from the layout is looked up again on
	 * each call and keeps returning null. Once found, a view is returned from the map without
	 * calling findViewById again.
	 */
	public View findViewCached(int id){
		View result;
		if (viewCache.containsKey(id)) {
			result = viewCache.get(id);
		} else {
			View v = findViewById(id);
			if (v != null) {
				viewCache.put(id, v);
				result = v;
			} else result = null;
		}

		return result;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public final Context getActivityContext() {
		return this.activityContext;
	}

	public final String getLogTag() {
		return this.logTag;
	}

}
