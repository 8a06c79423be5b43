/*
 * Sets up and tears down the app's ads through AdInfo's registry. A static table marks which
 * AdType slots are enabled. initAdView resets the registry, creates an AdBanner or AdFront for
 * each enabled slot it handles, and installs a no-ad listener. requestRewardAll and destroy walk
 * every ordinal slot, and makeMD5 hex-encodes an MD5 digest for test-device ids.
 */
package com.dalneto.ads;

import android.app.Activity;
import android.os.Handler;
import android.widget.LinearLayout;

import com.dalneto.ads.AdInfo.AdType;
import com.dalneto.ads.AdMob.AdBanner;
import com.dalneto.ads.AdMob.AdFront;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdView {
	protected static final String DEBUG_TAG = "*** AdView ***";

	/**
	 * One flag per AdType below AD_MAX; only AD_ADMOB is switched on, so initAdView creates just
	 * the banner.
	 */
	private static boolean[] m_bIsUses = new boolean[AdType.AD_MAX.ordinal()];
	public boolean m_bFlagLog = false;

	static {
		m_bIsUses[AdType.AD_ADMOB.ordinal()] = true;
	}

	public static void initAdView(final Activity _a, Handler _h, LinearLayout _layout) {

		AdInfo.init(false);

		for (int i = 0; i < AdType.AD_MAX.ordinal(); i++) {
			if (m_bIsUses[i]) {
				// Enabled slots other than the two AdMob types create nothing here.
				if (i == AdType.AD_ADMOB.ordinal()) {
					AdInfo.add(AdType.AD_ADMOB, new AdBanner(_a, _layout));
				} else if (i == AdType.AD_ADMOB_FRONT.ordinal()) {
					AdInfo.add(AdType.AD_ADMOB_FRONT, new AdFront(_a, _h));
				}
			}
		}

		AdInfo.setOnNoAdListener(new AdInfo.OnNoAdListener() {

			@Override
			public void OnNoAd(AdType _t) {
				switch (_t) {
					case AD_TAD: {
						AdInfo.remove(AdType.AD_TAD);
					}
					break;

					default:
						break;
				}
			}
		});

	}

	// 광고는 AdType 순번을 키로 저장되므로 전체 순번을 확인
	public static void requestRewardAll() {
		for (int i = 0; i < AdType.AD_MAX.ordinal(); i++) {
			if (AdInfo.get(i) != null) {
				AdInfo.get(i).requestReward();
			}
		}
	}

	public static void destroy() {
		for (int i = 0; i < AdType.AD_MAX.ordinal(); i++) {
			if (AdInfo.get(i) != null) {
				AdInfo.get(i).release();
			}
		}
		// Each provider is released before the map is emptied, so a later initAdView starts from
		// an empty registry.
		AdInfo.clear();
	}

	public static AdInfo getAd(AdType _t) {
		return AdInfo.get(_t);
	}

	public static String makeMD5(String _msg) {
		try {
			MessageDigest mDigest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the digest of non-ASCII input depends
			// on that charset.
			mDigest.update(_msg.getBytes());
			byte[] messageDigest = mDigest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF maps the signed byte to 0..255, e.g. byte -1 becomes "ff", and
				// padding turns 0x0A into "0a", giving 32 hex characters for the 16-byte digest.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		// Reached only when MD5 is unavailable, in which case callers get an empty string.
		return "";
	}
}
