package com.dalneto.SecurityCard;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalneto.SecurityCard.Utils.FileIO;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Locale;

public class Configuration {
	protected static final String DEBUG_TAG = "*** Configuration ***";

	/**
	 * Methods that read mContext without a null check need setContext called first.
	 */
	private static Context mContext = null;

	private static final String DEF_PREFERENCE_FILE = "SecurityCard";
	private static final String DEF_PREFERENCE_SECURITY_DELAY = "SecurityDelay";
	private static final String DEF_PREFERENCE_SECURITY_TIMEOUT = "SecurityTimeout";
	private static final String DEF_PREFERENCE_SORTBY = "SortBy";
	private static final String DEF_PREFERENCE_NOTIFY = "NotifyShow";
	private static final String DEF_PREFERENCE_UPDATECHECK = "UpdateCheck";
	private static final String DEF_PREFERENCE_QUITCHECK = "QuitCheck";
	private static final String DEF_PREFERENCE_MODE = "ManagementMode";
	private static final String DEF_PREFERENCE_CARDVIEW_INDEX = "CardView";

	/**
	 * Sort order
	 */
	class OrderBy {
		public final static int NAME = 0;
		public final static int DATE = 1;
		public final static int READS = 2;
	}

	/**
	 * 마지막 수신값, 로그인여부
	 */
	public static final String SECURITY_RELEASE_CODE = "0";
	/**
	 * Login state is static, so it lasts only as long as the process.
	 */
	public static long STATE_LastTime = 0;
	public static boolean STATE_IsLogin = false;

	/**
	 * 기본폴더
	 */
	static class Path {
		public static final String WORKSPACE = "workspace";
		public static final String SECURITYCARD = WORKSPACE + "/" + "SecurityCard";
		public static final String BACKUP = SECURITYCARD + "/" + "Backup";
		public static final String LOG = SECURITYCARD + "/" + "Log";
		/**
		 * Resolved once, when Path is first loaded.
		 */
		public static final String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
		public static final String BACKUP_FULL = SDCARD + "/" + BACKUP;
		public static final String LOG_FULL = SDCARD + "/" + LOG;
	}

	public static void setContext(Context target) {
		mContext = target;
	}

	/**
	 * 광고 여부
	 */
	public static boolean isAd() {
		return true;
	}

	/**
	 * 밀도단위 DPI값 구함( input은 폰별로 다름 - 보통 DPI값)
	 * 
	 * @param target
	 * @return pixel / densityDpi
	 */
	public static float getDensityDpi(Activity target) {
		DisplayMetrics aMetrics = new DisplayMetrics();
		target.getWindowManager().getDefaultDisplay().getMetrics(aMetrics);
		// 160 dpi is the baseline density, so a 240 dpi screen yields 1.5.
		return aMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
	}

	/**
	 * 밀도단위 DPI값으로 Drawable생성
	 * 
	 * @param density
	 *            밀도단위
	 * @param minHeight
	 *            높이로 사용
	 * @param minWidth
	 *            너비로 사용
	 * @param color
	 *            생성값
	 * @param radius
	 *            가장자리반경
	 * @return RoundRectShape Drawable
	 */
	protected static ShapeDrawable getDrawable(float density, int minHeight, int minWidth, int color, float[] radius) {
		// radius needs at least 8 values, an x/y pair per corner from top-left clockwise; each is
		// scaled by density. Null inset and inner radii give a filled shape.
		ShapeDrawable aDrawable = new ShapeDrawable(new RoundRectShape(new float[] { radius[0] * density, radius[1] * density, radius[2] * density, radius[3] * density, radius[4] * density, radius[5] * density,
				radius[6] * density, radius[7] * density }, null, null));
		aDrawable.setIntrinsicHeight((int) (minHeight * density));
		aDrawable.setIntrinsicWidth((int) (minWidth * density));
		aDrawable.getPaint().setColor(color);
		return aDrawable;
	}

	/**
	 * GrigView높이 구함( 종종 시스템 여백이 고려되지 않아서 직접 계산 )
	 * 
	 * @param target
	 * @param density
	 * @param cellCount
	 */
	protected static int getGridViewHeight(Context target, float density, int cellCount) {
		// 59 dp per cell and 20 dp of side margin must match the grid layout, or the computed
		// height drifts from the real one.
		int aCellWidth = Math.round(59 * density);
		Display aDisplay = ((WindowManager) target.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int aCellCount = (int) ((aDisplay.getWidth() - (20 * density)) / aCellWidth);
		// Rounds rows up. With density 1.5 and a 480 px display: cell 89 px, columns (480 - 30) /
		// 89 = 5, so 12 cells give 3 rows and a height of (3 * 36 - 2) * 1.5 = 159 px.
		int aRows = (cellCount / aCellCount) + (cellCount % aCellCount > 0 ? 1 : 0);
		return (int) ((aRows * 36 - 2) * density);
	}

	/**
	 * 버전정보를 구함
	 * 
	 * @return 버전정보
	 */
	public static String getVersion() {
		String aVersion = "1.0.0";
		try {
			// Falls back to "1.0.0" when the package lookup fails.
			aVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return aVersion;
	}

	/**
	 * 지정된 지역국가를 리턴한다.
	 */
	public static String getLocale() {
		// Returns "KO" until setContext has been called.
		return mContext != null ? mContext.getResources().getString(R.string.locale) : "KO";
	}

	/**
	 * 단말설정 지정 국가
	 * 
	 * @param target
	 */
	protected static String getSystemLocale(Context target) {
		Locale aLocale = target.getResources().getConfiguration().locale;
		return aLocale.getLanguage();
	}

	/**
	 * /res/raw폴더에 있는 텍스트읽어 리턴한다.
	 * 
	 * @param resId
	 */
	public static String getRawTextFile(int resId) {
		StringBuffer aSB = new StringBuffer();
		char[] aBuffer = new char[1024];
		InputStream aStream = mContext.getResources().openRawResource(resId);
		InputStreamReader aIsr;

		try {
			aIsr = new InputStreamReader(aStream, "UTF8");
		} catch(UnsupportedEncodingException e1) {
			// Any failure returns an empty string, never partial text.
			return "";
		}

		try {
			int aRead;
			while ((aRead = aIsr.read(aBuffer)) != -1) {
				// Only the chars this read filled are appended, however short the read.
				aSB.append(aBuffer, 0, aRead);
			}
		} catch (IOException e) {
			return "";
		} finally {
			if (aIsr != null) {
				try {
					aIsr.close();
				} catch (IOException e) {
					/* NO Operation */
				}
			}
			if (aStream != null) {
				try {
					aStream.close();
				} catch (IOException e) {
					/* NO Operation */
				}
			}
		}
		// Line endings are normalized to "\n" after trimming.
		return aSB.toString().trim().replace("\r\n", "\n");
	}

	/**
	 * 백업디렉토리 존재여부 확인
	 */
	public static boolean isBackupFolder() {
		// Creation is tried only if the folder is missing; false means it neither exists nor could
		// be made.
		return FileIO.isDirectory(Path.BACKUP_FULL) || FileIO.mkDir(Path.BACKUP);
	}

	/**
	 * 로그디렉토리 존재여부 확인
	 */
	public static boolean isLogFolder() {
		return FileIO.isDirectory(Path.LOG_FULL) || FileIO.mkDir(Path.LOG);
	}

	/**
	 * 앱 처음으로 초기화...
	 */
	public static void exitAll() {
		ActivityManager waitAM = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		waitAM.restartPackage(mContext.getPackageName());
	}

	/**
	 * 설정값 얻기
	 */
	public static SharedPreferences getPreferences() {
		return mContext.getSharedPreferences(DEF_PREFERENCE_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * 사용자 설정 저장
	 * 
	 * @param key
	 * @param data
	 */
	public static void setPreferences(String key, Object data) {
		SharedPreferences.Editor aPreferences = getPreferences().edit();

		// data must be the boxed type matching the key, or the cast throws; an unknown key writes
		// nothing but still commits.
		if (key.equals(Configuration.DEF_PREFERENCE_SECURITY_DELAY) || key.equals(Configuration.DEF_PREFERENCE_SECURITY_TIMEOUT) || key.equals(Configuration.DEF_PREFERENCE_SORTBY)
				|| key.equals(Configuration.DEF_PREFERENCE_MODE) || key.equals(Configuration.DEF_PREFERENCE_CARDVIEW_INDEX))
			aPreferences.putInt(key, (Integer) data);
		else if (key.equals(Configuration.DEF_PREFERENCE_QUITCHECK) || key.equals(Configuration.DEF_PREFERENCE_NOTIFY))
			aPreferences.putBoolean(key, (Boolean) data);
		else if (key.equals(Configuration.DEF_PREFERENCE_UPDATECHECK))
			aPreferences.putString(Configuration.DEF_PREFERENCE_UPDATECHECK, (String) data);

		// commit() writes synchronously before returning.
		aPreferences.commit();
	}

	/**
	 * 글로벌로 사용할 인터벌값 얻기
	 */
	public static int getDelay() {
		return getPreferences().getInt(DEF_PREFERENCE_SECURITY_DELAY, 0);
	}

	/**
	 * 글로벌로 사용할 인터벌값 저장
	 * 
	 * @param data
	 */
	public static void setDelay(int data) {
		setPreferences(DEF_PREFERENCE_SECURITY_DELAY, data);
	}

	/**
	 * 글로벌로 사용할 로그인유지값 얻기
	 */
	public static int getTimeout() {
		return getPreferences().getInt(DEF_PREFERENCE_SECURITY_TIMEOUT, 0);
	}

	/**
	 * 글로벌로 사용할 로그인유지값 저장
	 * 
	 * @param data
	 */
	public static void setTimeout(int data) {
		setPreferences(DEF_PREFERENCE_SECURITY_TIMEOUT, data);
	}

	/**
	 * 글로벌로 사용할 정렬방법 얻기
	 */
	public static int getOrderBy() {
		return getPreferences().getInt(DEF_PREFERENCE_SORTBY, 0);
	}

	/**
	 * 글로벌로 사용할 정렬방법 저장
	 * 
	 * @param data
	 */
	public static void setOrderBy(int data) {
		setPreferences(DEF_PREFERENCE_SORTBY, data);
	}

	/**
	 * 글로벌로 사용할 알림창 표시여부 얻기
	 */
	public static boolean isNotifyShow() {
		return getPreferences().getBoolean(DEF_PREFERENCE_NOTIFY, true);
	}

	/**
	 * 글로벌로 사용할 알림창 표시여부 저장
	 * 
	 * @param data
	 */
	public static void setNotifyShow(boolean data) {
		setPreferences(DEF_PREFERENCE_NOTIFY, data);
	}

	/**
	 * 글로벌로 사용할 종료 확인창 표시여부 얻기
	 */
	public static boolean isQuitChecked() {
		return getPreferences().getBoolean(DEF_PREFERENCE_QUITCHECK, false);
	}

	/**
	 * 글로벌로 사용할 종료 확인창 표시여부 저장
	 * 
	 * @param data
	 */
	public static void setQuitChecked(boolean data) {
		setPreferences(DEF_PREFERENCE_QUITCHECK, data);
	}

	/**
	 * 글로벌로 사용할 묶음 관리모드 얻기
	 */
	public static int getManagementMode() {
		return getPreferences().getInt(DEF_PREFERENCE_MODE, 1);
	}

	/**
	 * 글로벌로 사용할 묶음 관리모드 저장
	 * 
	 * @param data
	 */
	public static void setManagementMode(int data) {
		setPreferences(DEF_PREFERENCE_MODE, data);
	}

	/**
	 * 글로벌로 사용할 저장일지 마지막탭인덱스 얻기
	 */
	public static int getTabIndex() {
		return getPreferences().getInt(DEF_PREFERENCE_CARDVIEW_INDEX, 0);
	}

	/**
	 * 글로벌로 사용할 저장일지 마지막탭인덱스 저장
	 * 
	 * @param data
	 */
	public static void setTabIndex(int data) {
		setPreferences(DEF_PREFERENCE_CARDVIEW_INDEX, data);
	}

	/**
	 * 글로벌로 사용할 메시지 알림 - Activity실행
	 * 
	 * @param target
	 * @param message
	 * @param activity
	 * @param parameters
	 */
	public static void notifyShow(Context target, String message, Class<?> activity, int... parameters) {
		Intent aIntent;

		// 있는 액티비티만 사용
		if (activity == null) {
			// With no activity the intent names no target.
			aIntent = new Intent();
		} else {
			aIntent = new Intent(target, activity);
			aIntent.setAction(Intent.ACTION_MAIN);
			aIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			aIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}

		// 특정함수실행
		if (parameters.length > 0)
			aIntent.putExtra(SecurityCard.EXTRA_SELECT_ID, parameters[0]);

		// Request code is 0, so an intent that differs only in extras gets back the existing
		// PendingIntent; FLAG_UPDATE_CURRENT gives it the new extras.
		PendingIntent aNotifyPending = PendingIntent.getActivity(target, 0, aIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notifyShow(target, message, aNotifyPending); // 정해진 알림 표시
	}

	/**
	 * 글로벌로 사용할 메시지 알림
	 * 
	 * @param target
	 * @param message
	 * @param notifyPending
	 * @param parameters
	 */
	public static void notifyShow(Context target, String message, PendingIntent notifyPending, int... parameters) {
		NotificationManager aNM = (NotificationManager) target.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification aNotify = new Notification();

		aNotify.icon = R.drawable.icon;
		aNotify.tickerText = target.getResources().getString(R.string.app_name);
		aNotify.when = System.currentTimeMillis();

		// 알림표시여부
		if (isNotifyShow() && parameters.length <= 0)
			aNotify.flags |= Notification.FLAG_ONGOING_EVENT;
		else
			aNotify.flags |= Notification.FLAG_AUTO_CANCEL;

		aNotify.setLatestEventInfo(target, aNotify.tickerText, message, notifyPending);
		if (parameters.length > 0) {
			aNM.notify(parameters[0], aNotify);
		} else {
			// Without an id, every call reuses NOTIFY_ID and replaces the previous default
			// notification.
			aNM.notify(SecurityCard.NOTIFY_ID, aNotify);
		}
	}

	/**
	 * 최신버전업데이트 체크
	 */
	public static boolean getUpdateCheck() {
		String aVersion = getPreferences().getString(DEF_PREFERENCE_UPDATECHECK, "");
		boolean aRET = false;

		try {
			// True only when the stored string equals the installed versionName; a lookup failure
			// leaves false.
			if(aVersion.equals(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName))
				aRET = true;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return aRET;
	}

	/**
	 * 최신버전업데이트 저장
	 * 
	 * @param data
	 */
	public static void setUpdateCheck(String data) {
		setPreferences(DEF_PREFERENCE_UPDATECHECK, data);
	}

	/**
	 * 글로벌로 사용할 마지막 입력시간 기록
	 */
	public static void setLasttime() {
		STATE_LastTime = new Date().getTime();
	}

	/**
	 * 글로벌로 사용할 로그인 상태 확인및 재입력- 반드시 DB초기화후 사용
	 * 
	 * @param target
	 */
	public static boolean isLogin(Context target) {
		boolean aRET = false;
		String aPassword = DBAdapter.getPassword(target);

		// Entered when no password is stored or a session is already open; an empty password
		// grants access without any timeout check.
		if (TextUtils.isEmpty(aPassword) || STATE_IsLogin) {
			/* 비밀번호 미 설정인 상태인가?? or 로그인중인가?? */
			if (aPassword.length() > 0 && getTimeout() > 0) { // 비밀번호가 있는경우
				// Timeout is stored in minutes, so 5 becomes 5 * 60 * 1000 = 300000 ms. An idle
				// gap longer than that ends the session; a shorter one slides the window forward
				// from now.
				if ((new Date().getTime() - STATE_LastTime) > ((getTimeout() * 60) * 1000)) {
					STATE_IsLogin = false;
					return aRET;
				} else {
					STATE_LastTime = new Date().getTime();
				}
			}
			aRET = true;
		}

		return aRET;
	}

	/**
	 * 글로벌로 사용할 메시지출력
	 * 
	 * @param target
	 * @param resId
	 * @param listener
	 */
	public static void showMessage(Context target, int resId, DialogInterface.OnClickListener... listener) {
		showMessage(target, target.getResources().getString(resId), listener);
	}

	/**
	 * 글로벌로 사용할 메시지출력
	 * 
	 * @param target
	 * @param message
	 * @param listener
	 */
	public static void showMessage(Context target, String message, DialogInterface.OnClickListener... listener) {
		try {
			AlertDialog.Builder adb = new AlertDialog.Builder(target).setMessage(message);
			// listener[0] handles the positive button and listener[1] the negative one; without a
			// first listener, the positive button just dismisses.
			if (listener.length > 0 && listener[0] != null) {
				adb.setPositiveButton(android.R.string.ok, listener[0]);
			} else {
				adb.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 기본 - 닫기
						dialog.dismiss();
					}
				});
			}
			if (listener.length > 1 && listener[1] != null) {
				adb.setNegativeButton(android.R.string.cancel, listener[1]);
			}
			// If the window token is gone, the message falls back to a short toast.
			adb.show();
		} catch (WindowManager.BadTokenException e) {
			// BadToken으로 인한 예외조치
			Toast.makeText(target, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 글로벌로 사용할 Toast메시지출력
	 * 
	 * @param target
	 * @param resId
	 */
	public static void showToast(Context target, int resId) {
		showToast(target, target.getResources().getString(resId));
	}

	/**
	 * 글로벌로 사용할 Toast메시지출력
	 * 
	 * @param target
	 * @param message
	 */
	public static void showToast(Context target, String message) {
		Toast.makeText(target, message, Toast.LENGTH_SHORT).show();
	}

}
