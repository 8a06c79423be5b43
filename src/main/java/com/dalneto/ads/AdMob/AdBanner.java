/*
 * Wraps a Google Mobile Ads banner view as an AdInfo of type AD_ADMOB. The constructor builds the
 * AdView, adds it to the given layout and hooks up a ToastAdListener that sets m_bIsLoad once a
 * banner arrives. showAd loads or resumes the banner and makes it visible, stopAd pauses and hides
 * it, and release destroys the view and empties the layout.
 */
package com.dalneto.ads.AdMob;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dalneto.ads.AdInfo;

public class AdBanner extends AdInfo {
	protected static final String DEBUG_TAG = "*** AdAdmob ***";
	public static final String UNIT_ID_BANNER = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	private Context mContext;
	private AdView mAdBanner;
	private LinearLayout mLayoutBanner;

	private boolean m_bIsTest = false;
	/**
	 * Public so ToastAdListener can set it from onAdLoaded; it decides whether loadAd sends a new
	 * request or only resumes the view.
	 */
	public boolean m_bIsLoad = false;

	public AdBanner(Activity _a, LinearLayout _layout) {
		super(AdType.AD_ADMOB);

		mContext = _a.getApplicationContext();

		mAdBanner = new AdView(_a);
		mAdBanner.setAdUnitId(UNIT_ID_BANNER);
		mAdBanner.setAdSize(AdSize.BANNER);
		mAdBanner.setAdListener(new ToastAdListener(_a.getApplicationContext(), this));

		if (_layout != null) {
			// The layout is kept because release later calls removeAllViews on it, which also
			// removes any other children it holds.
			_layout.addView(mAdBanner);
			mLayoutBanner = _layout;
		}

		m_bFlagLog = false;
		// Copies this instance's flag into the listener's static flag, so the most recently built
		// banner sets logging for every ToastAdListener.
		ToastAdListener.m_bFlagLog = m_bFlagLog;

		m_bIsLoad = false;

		if (m_bFlagLog) {
			Log.i(DEBUG_TAG, "create .. " + getType());
		}
	}

	@Override
	public void release() {
		if (mAdBanner != null) {
			mAdBanner.destroy();
			mAdBanner = null;
		}
		if (mLayoutBanner != null) {
			mLayoutBanner.removeAllViews();
		}
		m_bIsLoad = false;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public boolean loadAd() {

		// Sends a request until onAdLoaded flips m_bIsLoad; after that, calls only resume the
		// view, which matches the pause in stopAd.
		if (!m_bIsLoad) {
			AdRequest adRequest;
			if (m_bIsTest) {
				String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				// In test mode the device is identified by the uppercase MD5 hex of its
				// ANDROID_ID.
				String deviceId = com.dalneto.ads.AdView.makeMD5(android_id).toUpperCase();

				adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(deviceId).build();
			} else {
				adRequest = new AdRequest.Builder().build();
			}
			mAdBanner.loadAd(adRequest);
		} else {
			mAdBanner.resume();
		}
		// Returns true whether a request was sent or the view was resumed.
		return true;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public boolean showAd() {
		boolean _b = false;
		if (mAdBanner != null) {
			loadAd();

			// Only GONE is switched back to VISIBLE, the state stopAd sets; an INVISIBLE view
			// stays as it is.
			if (mAdBanner.getVisibility() == View.GONE) {
				mAdBanner.setVisibility(View.VISIBLE);
			}
			_b = true;
		}
		return _b;
	}

	@Override
	public boolean stopAd() {
		boolean _b = false;
		if (mAdBanner != null) {
			mAdBanner.pause();
			mAdBanner.setVisibility(View.GONE);
			_b = true;
		}
		return _b;
	}
}
