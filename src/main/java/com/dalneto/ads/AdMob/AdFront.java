/*
 * Wraps a Google Mobile Ads interstitial as an AdInfo of type AD_ADMOB_FRONT. loadAd requests an
 * ad whenever none is loaded, the listener sets m_bIsLoad when one arrives, isAvailable reports
 * that flag, and showAd displays the ad only if the SDK says it is loaded. The static
 * m_nNextAction is set back to 0 when the user closes the ad.
 */
package com.dalneto.ads.AdMob;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalneto.ads.AdInfo;
import com.dalneto.ads.AdView;

public class AdFront extends AdInfo
{
	protected static final String DEBUG_TAG = "*** AdFront ***";
	public static final String UNIT_ID_FRONT = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	private Context mContext;
	private InterstitialAd mInterstitialAd;

	private boolean m_bIsTest = false;
	private boolean m_bIsLoad = false;

	/**
	 * Static and shared by every instance; onAdClosed sets it back to 0.
	 */
	public static int m_nNextAction = 0;
	public static Object m_nNextObject = null;

	public AdFront(Activity _a, Handler _h)
	{
		super(AdType.AD_ADMOB_FRONT);

		mContext = _a.getApplicationContext();

		mInterstitialAd = new InterstitialAd(_a);
		mInterstitialAd.setAdUnitId(UNIT_ID_FRONT);
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// isAvailable reads this flag rather than asking the SDK.
				m_bIsLoad = true;
			}

			@Override
			public void onAdClosed() {
				m_nNextAction = 0;
			}

			@Override
			public void onAdFailedToLoad(int errorCode)
			{
				super.onAdFailedToLoad(errorCode);
				// Only logs the code; m_bIsLoad keeps its previous value, so a failure does not
				// change what isAvailable reports.
				Log.i(DEBUG_TAG, "errorCode : " + errorCode);
			}
		});
		m_bIsLoad = false;
	}

	@Override
	public void release()
	{
		if(mInterstitialAd != null)
			mInterstitialAd = null;
		m_bIsLoad = false;
	}

	@Override
	public boolean isAvailable()
	{
		return m_bIsLoad;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public boolean loadAd()
	{
		// No request is made while an ad is already loaded or after release has nulled the ad, yet
		// true is returned either way.
		if (mInterstitialAd != null && !mInterstitialAd.isLoaded())
		{
			AdRequest adRequest;
			if(m_bIsTest)
			{
				String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				String deviceId = AdView.makeMD5(android_id).toUpperCase();

				adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(deviceId).build();
			} else {
				adRequest = new AdRequest.Builder().build();
			}
			mInterstitialAd.loadAd(adRequest);
		}

		return true;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public boolean showAd()
	{
		boolean _b = false;
		// Relies on the SDK's own loaded state rather than m_bIsLoad.
		if(mInterstitialAd != null && mInterstitialAd.isLoaded())
		{
			mInterstitialAd.show();
			_b = true;
		}

		return _b;
	}

	@Override
	public boolean stopAd()
	{

		// Does nothing and returns true unconditionally.
		return true;
	}
}
