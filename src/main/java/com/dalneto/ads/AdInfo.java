/*
 * Keeps a process-wide registry of ad providers keyed by AdType ordinal, plus listeners and a
 * reward flag that all providers share. init must run first: until then the map is null, so add
 * returns 0, get returns null, remove returns false and size returns 0. Subclasses override the
 * lifecycle methods (load, show, stop, release) and the reward and point requests; the base
 * versions do nothing and report false, except isAvailable, which reports true.
 */
package com.dalneto.ads;

import android.annotation.SuppressLint;

import java.util.HashMap;

public class AdInfo {
	protected static final String DEBUG_TAG = "*** AdInfo ***";

	// 광고 관리
	private static HashMap<Integer, AdInfo> mAdList;
	private static boolean m_bIsRewardAdFound = false;

	public class ActionAD {
		public static final int INTRO_TO_MAIN = 1;
		public static final int MAIN_TO_QUIT = 2;
		public static final int GAME_TO_RESTART_BY_PAUSE = 3;
		public static final int GAME_TO_MAIN_BY_PAUSE = 4;
		public static final int GAME_TO_RESTART = 5;
		public static final int GAME_TO_MAIN = 6;
	}

	static public enum AdType {
		AD_NONE, AD_ADMOB, AD_ADMOB_FRONT, AD_TAD, AD_TABJOY, AD_ADCOLONY, AD_TNK, AD_NAS,
		AD_MAX,
	}

	public boolean m_bFlagLog = false;

	public AdType mType;

	public interface OnNoAdListener {
		public void OnNoAd(AdType _t);
	}

	public interface OnSuccessAdListener {
		public void OnSuccessAd(AdType _t, int point);
	}

	/**
	 * Static, so a single listener serves every provider; setting it again replaces the previous
	 * one.
	 */
	public static OnNoAdListener onNoAdListener = null;
	public static OnSuccessAdListener onSuccessAdListener = null;

	public AdInfo() {
	}

	public AdInfo(AdType _t) {
		this.mType = _t;
	}

	@SuppressLint("UseSparseArrays")
	public static void init(boolean _rewardAd) {
		mAdList = new HashMap<Integer, AdInfo>();
		// A fresh map replaces the old one, so entries from an earlier init are no longer
		// reachable through get.
		m_bIsRewardAdFound = _rewardAd;
	}

	/**
	 * Returns the registry size after the insert, or 0 when init has not run or _ad is null, so 0
	 * means nothing was stored.
	 */
	public static int add(AdType _t, AdInfo _ad) {
		int nSize = 0;
		if (mAdList != null && _ad != null) {
			mAdList.put(_t.ordinal(), _ad);
			nSize = mAdList.size();
		}

		return nSize;
	}

	public static AdInfo get(AdType _t) {
		return get(_t.ordinal());
	}

	/**
	 * Takes a raw ordinal, which lets callers loop from 0 to AD_MAX-1 over every possible slot.
	 */
	public static AdInfo get(int _nIndex) {
		return mAdList != null ? mAdList.get(_nIndex) : null;
	}

	public static boolean remove(AdType _t) {
		if (mAdList != null) {
			AdInfo _ad = mAdList.get(_t.ordinal());
			// Removes the entry only when the stored provider reports the same type, and releases
			// it before dropping it from the map.
			if (_ad != null && _ad.getType() == _t) {
				_ad.release();
				mAdList.remove(_t.ordinal());
				return true;
			}
		}
		return false;
	}

	public static int size() {
		return mAdList != null ? mAdList.size() : 0;
	}

	public static void clear() {
		if (mAdList != null) {
			mAdList.clear();
		}
	}

	public static boolean isRewardAdFound() {
		return m_bIsRewardAdFound;
	}

	public static void setRewardAdFound(boolean _b) {
		m_bIsRewardAdFound = _b;
	}

	public void setDebug(boolean _b) {
		m_bFlagLog = _b;
	}

	public void release() {

	}

	public AdType getType() {
		return mType;
	}

	public boolean isAvailable() {
		return true;
	}

	public boolean loadAd() {
		return false;
	}

	public boolean showAd() {
		return false;
	}

	public boolean stopAd() {
		return false;
	}

	public void requestReward() {

	}

	public void requestPoint() {

	}

	public void withdrawPoints() {

	}

	public static void setOnNoAdListener(OnNoAdListener _l) {
		onNoAdListener = _l;
	}

	public static void setOnSuccessAdListener(OnSuccessAdListener _l) {
		onSuccessAdListener = _l;
	}
}
