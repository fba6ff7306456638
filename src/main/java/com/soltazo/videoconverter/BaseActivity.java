package com.soltazo.videoconverter;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Common base of the app's screens: the action bar with its home button shown as up, the layout,
 * and the interstitial ad that the screens show before they move on.
 */
public class BaseActivity extends SherlockActivity {
	ActionBar actionBar;
	InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		createInterstitial();
	}

	void init(int layout) {
		setContentView(layout);
	}

	/**
	 * Replaces the interstitial with a fresh one and asks it to load, so the next screen change
	 * can show it.
	 */
	void createInterstitial() {
		interstitial = new InterstitialAd(this);
		interstitial.loadAd();
	}
}
