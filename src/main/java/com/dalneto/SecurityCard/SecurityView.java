/*
 * Loads one security record by the id passed in the intent and, if it exists, shows it in two tabs
 * that host SecurityViewAll and SecurityViewCode for the same id; otherwise it shows a not-found
 * toast and finishes. The options menu edits the record, deletes it after confirmation, or opens
 * the dialer with its phone number. Results go back to the caller through the launching intent,
 * which collects boolean extras such as RESULT_FINISH_ALL or RESULT_DATABASE_CHANGED and is
 * returned with RESULT_OK. A static mContext holds the live instance so destroy() can finish it
 * from other classes.
 */
package com.dalneto.SecurityCard;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.Toast;

public class SecurityView extends TabActivity {
	protected final static String DEBUG_TAG = "*** SecurityView ***";

	protected final static int DEF_ID = 31;
	
	/**
	 * Set in onCreate and cleared in onDestroy only while it still refers to the dying instance,
	 * so a newer instance created first is not lost.
	 */
	protected static Context mContext = null;

	private TabHost mTab;
	private Intent mResult;

	private DBAdapter mDB;

	private DataSecurity mSecurityData;
	private String m_strCallingActivity;
	private int m_nId;
	
	/**
	 * Does nothing when no instance is registered; otherwise finishes the registered SecurityView.
	 */
	protected static void destroy() {
		if (mContext != null) {
			((SecurityView) mContext).finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Configuration.setContext(this);
		mContext = this;

		// getCallingActivity() returns null when this screen was not started for a result, so the
		// exception lands in the catch and leaves an empty name, which onDestroy treats as any
		// caller other than ".SecurityCard".
		try {
			m_strCallingActivity = getCallingActivity().getShortClassName();
		} catch (Exception e) {
			m_strCallingActivity = "";
		}
		
		m_nId = getIntent().getIntExtra(SecurityCard.EXTRA_SELECT_ID, -1);
		
		// An id of zero or less, including the -1 default when the extra is absent, skips the
		// database read and falls into the not-found branch.
		if (m_nId > 0) {
			mDB = new DBAdapter(this);
			mDB.open();
			mSecurityData = mDB.getSecurityData(m_nId, false);
			mDB.close();
		}

		if (m_nId > 0 && mSecurityData != null) {
			// The launching intent becomes mResult, and setResult(String) later adds extras to
			// this same object, so it has to be assigned here before any menu action or child
			// result can use it.
			mResult = getIntent();
			setResult(RESULT_OK, mResult);

			Intent mCardViewActivity = new Intent(this, SecurityViewAll.class);
			mCardViewActivity.putExtra(SecurityCard.EXTRA_SELECT_ID, m_nId);
			Intent mCardCodeActivity = new Intent(this, SecurityViewCode.class);
			mCardCodeActivity.putExtra(SecurityCard.EXTRA_SELECT_ID, m_nId);

			mTab = getTabHost();
	        mTab.addTab(mTab.newTabSpec("tab1")
            		.setIndicator(getResources().getString(R.string.securityView_menu_codeAll), getResources().getDrawable(R.drawable.ic_dialog_dialer))
            		.setContent(mCardViewActivity)
            		);
	        mTab.addTab(mTab.newTabSpec("tab2")
            		.setIndicator(getResources().getString(R.string.securityView_menu_codeSearch), getResources().getDrawable(R.drawable.ic_search))
            		.setContent(mCardCodeActivity)
            		);
	        // The last chosen tab is restored before the listener is attached; afterwards the
	        // listener records "tab1" as 0 and "tab2" as 1.
	        mTab.setCurrentTab(Configuration.getTabIndex());
	        mTab.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					if (tabId.equals("tab1"))
						Configuration.setTabIndex(0);
					if (tabId.equals("tab2"))
						Configuration.setTabIndex(1);
				}
	        });
		} else {
			showToast(R.string.securityView_message_notFound);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Notification NOTIFY_ID is cancelled unless the caller's short class name is
			// ".SecurityCard". Any failure here is ignored so super.onDestroy() still runs.
			if (!m_strCallingActivity.equals(".SecurityCard")
					&& Configuration.isNotifyShow()) {
				((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(SecurityCard.NOTIFY_ID);
			}
		} catch (Exception e) {
		}
		if (mContext == this)
			mContext = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Each resume re-posts the notification with this screen and the current id while
		// notifications are enabled.
		if (Configuration.isNotifyShow()) {
			Configuration.notifyShow(this,
					getResources().getString(R.string.message_notifyTextSecurityView),
					SecurityView.class, m_nId);
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Password.REQUEST_IS_LOGIN: // 비밀번호 획득...
				if (data.getBooleanExtra(Password.RESULT_LOGIN_STATUS, false))
					Configuration.STATE_IsLogin = true;
				else {
					// A failed login marks the result with RESULT_FINISH_ALL so the caller can
					// close as well, then this screen finishes.
					Intent mResult = getIntent();
					mResult.putExtra(SecurityCard.RESULT_FINISH_ALL, true);
					setResult(RESULT_OK, mResult);
					finish();
				}
				break;
			case SecurityEdit.DEF_ID: // 수정을 한 경우...
				// Both checks run, so a single edit result can both close this screen and report a
				// database change.
				if (data.getBooleanExtra(SecurityCard.RESULT_FINISH_ALL, false)) {
					Intent mResult = getIntent();
					mResult.putExtra(SecurityCard.RESULT_FINISH_ALL, true);
					setResult(RESULT_OK, mResult);
					finish();
				}
				if (data.getBooleanExtra(SecurityCard.RESULT_DATABASE_CHANGED, false)) {
					// Both tabs re-read the record on their next onResume because they test these
					// static flags there.
					SecurityViewAll.m_bDataReload = true;
					SecurityViewCode.m_bDataReload = true;
					setResult(SecurityCard.RESULT_DATABASE_CHANGED);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 메뉴항목 추가...
		menu.add(R.string.text_modify)
			.setIcon(R.drawable.ic_menu_edit)
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem mItem) {
					// The edit screen is started under SecurityEdit.DEF_ID, so its result arrives
					// in that case of onActivityResult.
					if (m_nId > 0) {
						Intent mIntent = new Intent(SecurityView.this, SecurityEdit.class);
						mIntent.putExtra(SecurityCard.EXTRA_SELECT_ID, m_nId);
						startActivityForResult(mIntent, SecurityEdit.DEF_ID);
					} else
						showToast(R.string.securityView_message_modifyFailed);
					return true;
				}
			});
		menu.add(R.string.text_delete)
			.setIcon(R.drawable.ic_menu_delete)
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menu) {
					AlertDialog.Builder mDlg;
					mDlg = new AlertDialog.Builder(SecurityView.this);
					mDlg.setTitle(R.string.securityView_deleteDlg_title);
					mDlg.setMessage(R.string.securityView_deleteDlg_message);
					mDlg.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dlg,
										int btn) {

									// The database is opened only for the delete and closed before
									// the outcome is handled; success reports
									// RESULT_DATABASE_CHANGED and closes the screen, failure only
									// dismisses the dialog.
									mDB = new DBAdapter(SecurityView.this);
									mDB.open();
									boolean bDeleted = mDB.deleteSecurity(m_nId);
									mDB.close();
									if (bDeleted) {
										showToast(R.string.securityView_message_deleteSuccess);
										setResult(SecurityCard.RESULT_DATABASE_CHANGED);
										finish();
									} else {
										showToast(R.string.securityView_message_deleteFailed);
										dlg.cancel();
									}
								}
							});
					mDlg.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dlg,
										int btn) {
									dlg.cancel();
								}
							});
					mDlg.show();
					return true;
				}
			});
		menu.add(R.string.text_callCenter)
			.setIcon(R.drawable.ic_menu_call)
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem mItem) {
					// TextUtils.isEmpty also treats a null phone as empty; ACTION_DIAL fills in
					// the dialer without placing the call.
					if (!TextUtils.isEmpty(mSecurityData.getPhone())) {
						Intent mCall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mSecurityData.getPhone()));
						startActivity(mCall);
					} else
						showToast(R.string.securityView_message_callCenterNotFound);
					return true;
				}
			});
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Adds strExtra as a true boolean extra to mResult and returns it with RESULT_OK; since the
	 * same intent is reused, extras from earlier calls stay set.
	 */
	private void setResult(String strExtra) {
		// 호출한 화면에 변경 사항을 알린다...
		mResult.putExtra(strExtra, true);
		setResult(RESULT_OK, mResult);
	}

	private void showToast(int nId) {
		Toast.makeText(this, nId, Toast.LENGTH_SHORT).show();
	}
}
