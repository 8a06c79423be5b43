/*
 * Receives banner callbacks from the Google Mobile Ads SDK on behalf of one AdBanner. On load it
 * sets that banner's m_bIsLoad, so the banner's later loadAd calls resume the view instead of
 * requesting again. When the static m_bFlagLog is on, every callback shows a toast, and a failure
 * is also logged.
 */
package com.dalneto.ads.AdMob;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class ToastAdListener extends AdListener {
	protected static final String DEBUG_TAG = "*** ToastAdListener ***";
	/**
	 * Static, so one switch controls every listener; AdBanner's constructor overwrites it.
	 */
	public static boolean m_bFlagLog = false;

	private Context mContext;
	private AdBanner mAdAdMob;

	public ToastAdListener(Context context, AdBanner admob) {
		this.mContext = context;
		this.mAdAdMob = admob;
	}

	@Override
	public void onAdLoaded() {
		if(m_bFlagLog)
			Toast.makeText(mContext, "onAdLoaded()", Toast.LENGTH_SHORT).show();
		// The null check allows a listener with no banner, in which case only the optional toast
		// runs.
		if (mAdAdMob != null)
			mAdAdMob.m_bIsLoad = true;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		String errorReason = "";
		// Maps the SDK's four request error codes to readable text; any other code leaves the
		// reason empty, and the message is then logged with nothing after the dots.
		switch(errorCode) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR :
				errorReason = "Internal error";
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST :
				errorReason = "Invalid request";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR :
				errorReason = "Network Error";
				break;
			case AdRequest.ERROR_CODE_NO_FILL :
				errorReason = "No fill";
				break;
		}

		if(m_bFlagLog)
		{
			Log.i(DEBUG_TAG, "onAdFailedToLoad.. " + errorReason);
			Toast.makeText(mContext, String.format("onAdFailedToLoad(%s)", errorReason), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onAdOpened() {
		if (m_bFlagLog)
			Toast.makeText(mContext, "onAdOpened()", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAdClosed() {
		if (m_bFlagLog)
			Toast.makeText(mContext, "onAdClosed()", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAdLeftApplication() {
		if (m_bFlagLog)
			Toast.makeText(mContext, "onAdLeftApplication()", Toast.LENGTH_SHORT).show();
	}
}
