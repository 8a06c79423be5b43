/*
 * Shows one stored bank account, chosen by the id in the launching intent, and lets the user step
 * to neighbouring accounts, dial the call center, open the web address, unmask secret fields,
 * edit, delete or copy it. onCreate loads the record through DBAdapter and wires the click
 * listeners. onResume either sends the user to the Password screen or fills the views and hides
 * every empty optional row. onActivityResult handles returns from Password and BankEdit. The
 * launching intent is reused as the result intent, with boolean flags added by setResult(String),
 * and the static mContext lets destroy() finish the live instance.
 */
package com.dalneto.SecurityCard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

/**
 * 계좌 정보를 보여줄 액티비티로서 이전/다음계좌 정보와 전화연결/웹사이트연결/비밀번호 또는 메모보기 동작을 수행한다.
 * 
 */
public class BankView extends Activity {
	// Debug Tag
	protected static final String DEBUG_TAG = "*** BankView ***";

	protected final static int DEF_ID = 41;

	// 컨텍스트 저장
	protected static Context mContext = null;

	// 뷰 객체
	private LinearLayout mLayoutBankName, mLayoutOpeningDate, mLayoutBranchName, mLayoutCallCenter,
			mLayoutAccountPW, mLayoutTransferPW, mLayoutWebAddress, mLayoutWebID, mLayoutWebPW,
			mLayoutMemo;

	private TextView mTextBankName, mTextBankBook, mTextAccountNo, mTextDepositor, mTextOpeningDate,
			mTextBranchName, mTextCallCenter, mTextAccountPW, mTextTransferPW, mTextWebAddress,
			mTextWebID, mTextWebPW, mTextMemo;

	private ImageView mImgPrev, mImgNext;

	// 클립보드
	private ClipboardManager mClipBoard;

	// 계좌정보 데이터 변수
	private DataBank mBankData;

	// 리턴값
	private Intent mResult;

	// DB 어댑터
	private DBAdapter mDB;

	// 현재 세션상 비밀번호를 띄우는 상태임을 저장
	private boolean m_bIsPasswordRunning = false;

	// 호출한 액티비티 정보
	private String m_strCallingActivity = null;

	// ID
	private int m_nId = -1;

	/**
	 * 이 액티비티를 종료하는 함수
	 */
	protected static void destroy() {
		// mContext is assigned only in onCreate here, so this finishes the most recently created
		// BankView; it does nothing before any instance has been created.
		if (mContext != null) {
			((BankView) mContext).finish();
		}
	}

	/**
	 * 액티비티 시작시 동작
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 레이아웃 설정
		setContentView(R.layout.bankview_layout);

		// 전역변수에 저장
		Configuration.setContext(this);
		// Kept in a static field so that the static destroy() can reach this instance without
		// holding a reference of its own.
		mContext = this;

		// getCallingActivity() returns null when this screen was not started for a result, and the
		// resulting exception leaves an empty name. onDestroy treats an empty name like any caller
		// other than the main screen.
		try { // 호출 클래스 정보 저장
			m_strCallingActivity = getCallingActivity().getShortClassName();
		} catch (Exception e) {
			m_strCallingActivity = "";
		}

		// 전달된 값
		m_nId = getIntent().getIntExtra(SecurityCard.EXTRA_SELECT_ID, -1);

		// Without the extra the id defaults to -1, so the database is never opened and the else
		// branch below shows the not-found toast and finishes.
		if (m_nId > 0) {
			// 계좌정보 가져오기
			mDB = new DBAdapter(this);
			mDB.open();
			mBankData = mDB.getBankData(m_nId, true);
			mDB.close();
		}

		// Both a positive id and a loaded record are required; a positive id with no matching row
		// also ends in the not-found branch.
		if (m_nId > 0 && mBankData != null) {
			// 리턴값 세팅
			mResult = getIntent();
			// RESULT_OK is set at once with the launching intent, so the caller receives it even
			// if no flag is ever added; later flags are put into this same object.
			setResult(RESULT_OK, mResult);

			// 클립보드 설정
			mClipBoard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

			// 뷰 객체
			mImgPrev = (ImageView) findViewById(R.id.bankView_img_prevBank);
			mImgNext = (ImageView) findViewById(R.id.bankView_img_nextBank);

			// 뷰 레이아웃
			mLayoutBankName = (LinearLayout) findViewById(R.id.bankView_bankName_layout);
			// 은행명, 통장명, 계좌번호, 예금주
			mTextBankName = (TextView) findViewById(R.id.bankView_text_bankName);
			mTextBankBook = (TextView) findViewById(R.id.bankView_text_bankBook);
			mTextAccountNo = (TextView) findViewById(R.id.bankView_text_accountNo);
			mTextDepositor = (TextView) findViewById(R.id.bankView_text_depositor);
			// 개설일, 지점명, 콜센터, 비밀번호
			mLayoutOpeningDate = (LinearLayout) findViewById(R.id.bankView_openingDate_layout);
			mLayoutBranchName = (LinearLayout) findViewById(R.id.bankView_branchName_layout);
			mLayoutCallCenter = (LinearLayout) findViewById(R.id.bankView_callCenter_layout);
			mLayoutAccountPW = (LinearLayout) findViewById(R.id.bankView_accountPW_layout);
			mLayoutTransferPW = (LinearLayout) findViewById(R.id.bankView_transferPW_layout);
			// 웹사이트, 아이디, 비밀번호, 메모
			mLayoutWebAddress = (LinearLayout) findViewById(R.id.bankView_webHP_layout);
			mLayoutWebID = (LinearLayout) findViewById(R.id.bankView_webID_layout);
			mLayoutWebPW = (LinearLayout) findViewById(R.id.bankView_webPW_layout);
			mLayoutMemo = (LinearLayout) findViewById(R.id.bankView_memo_layout);

			// 뷰 텍스트 개설일 ~ 메모
			mTextOpeningDate = (TextView) findViewById(R.id.bankView_text_openingDate);
			mTextBranchName = (TextView) findViewById(R.id.bankView_text_branchName);
			mTextCallCenter = (TextView) findViewById(R.id.bankView_text_callCenter);
			mTextAccountPW = (TextView) findViewById(R.id.bankView_text_accountPW);
			mTextTransferPW = (TextView) findViewById(R.id.bankView_text_transferPW);
			mTextWebAddress = (TextView) findViewById(R.id.bankView_text_webHP);
			mTextWebID = (TextView) findViewById(R.id.bankView_text_webID);
			mTextWebPW = (TextView) findViewById(R.id.bankView_text_webPW);
			mTextMemo = (TextView) findViewById(R.id.bankView_text_memo);

			// 메뉴 버튼
			SecurityCard.setMenuButton(this, (ImageView) findViewById(R.id.bankView_btn_menu));

			// 은행명 영역 배경
			if (Build.VERSION.SDK_INT < 16) {
				// Below API 16 only setBackgroundDrawable exists, so both branches apply the same
				// drawable. The width and height read here are taken before the first layout pass.
				mLayoutBankName.setBackgroundDrawable(Configuration.getDrawable(Configuration.getDensityDpi(this), mLayoutBankName.getWidth(), mLayoutBankName.getHeight(), 0xFFDDDDDD, new float[] { 5f, 5f, 5f, 5f, 5f, 5f, 5f, 5f }));
			} else {
				mLayoutBankName.setBackground(Configuration.getDrawable(Configuration.getDensityDpi(this), mLayoutBankName.getWidth(), mLayoutBankName.getHeight(), 0xFFDDDDDD, new float[] { 5f, 5f, 5f, 5f, 5f, 5f, 5f, 5f }));
			}

			// 버튼 리스너 등록
			// 이전계좌 보기
			mImgPrev.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The screen does not switch records itself; it broadcasts the current id
					// under the previous action for a receiver of that action to handle. The next
					// button below does the same with the next action.
					Intent mIntent = new Intent(SecurityCard.DATA_PREVCHANGE);
					mIntent.putExtra(SecurityCard.EXTRA_SELECT_ID, m_nId);
					sendBroadcast(mIntent);
				}
			});

			// 다음계좌 보기
			mImgNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(SecurityCard.DATA_NEXTCHANGE);
					mIntent.putExtra(SecurityCard.EXTRA_SELECT_ID, m_nId);
					sendBroadcast(mIntent);
				}
			});

			// 콜센터 연결
			mTextCallCenter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog shows the number as its message. Emptiness is checked again on
					// confirm, and ACTION_DIAL only opens the dialer with the number filled in; it
					// does not place the call.
					new AlertDialog.Builder(BankView.this).setIcon(R.drawable.ic_menu_call).setTitle(R.string.bankView_callCenterDlg_title).setMessage(mBankData.getCallCenter()).setPositiveButton(R.string.text_connect, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!TextUtils.isEmpty(mBankData.getCallCenter())) {
								Intent mCall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mBankData.getCallCenter()));
								startActivity(mCall);
							} else {
								showToast(R.string.bankView_message_callCenterNotFound);
							}

							dialog.dismiss();
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
				}
			});

			// 계좌 비밀번호 마스킹 토글
			mTextAccountPW.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flag is flipped first and the text is then read back from the getter, so
					// the view shows the value for the new mask state. The same pattern is used
					// for the transfer password, web ID, web password and memo.
					mBankData.setMaskAccountPassword(!mBankData.isMaskAccountPassword());
					mTextAccountPW.setText(mBankData.getAccountPassword());
				}
			});

			// 이체 비밀번호 마스킹 토글
			mTextTransferPW.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mBankData.setMaskTransferPassword(!mBankData.isMaskTransferPassword());
					mTextTransferPW.setText(mBankData.getTransferPassword());
				}
			});

			// 웹사이트 연결
			mTextWebAddress.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(BankView.this).setTitle(R.string.bankView_webDlg_title).setMessage(mBankData.getWebAddress()).setPositiveButton(R.string.text_connect, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!TextUtils.isEmpty(mBankData.getWebAddress())) {
								Intent mWebConnect = new Intent(Intent.ACTION_VIEW, Uri.parse(mBankData.getWebAddress().startsWith("https://") ? mBankData.getWebAddress() : "http://" + mBankData.getWebAddress().replaceFirst("http://", "")));
								startActivity(mWebConnect);
							} else {
								showToast(R.string.bankView_message_webAddressNotFound);
							}

							dialog.dismiss();
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
				}
			});

			// 웹ID 마스킹 토글
			mTextWebID.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mBankData.setMaskWebID(!mBankData.isMaskWebID());
					mTextWebID.setText(mBankData.getWebID());
				}
			});

			// 웹비번 마스킹 토글
			mTextWebPW.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mBankData.setMaskWebPassword(!mBankData.isMaskWebPassword());
					mTextWebPW.setText(mBankData.getWebPassword());
				}
			});

			// 메모 마스킹 토글
			mTextMemo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mBankData.setMaskMemo(!mBankData.isMaskMemo());
					mTextMemo.setText(mBankData.getMemo());
				}
			});
		} else {
			// 계좌 정보가 없음을 알리고 종료
			showToast(R.string.bankView_message_notFound);
			// Because finish() is called inside onCreate, the activity goes straight to onDestroy
			// without onResume, so onResume never touches the unset views or the null record.
			finish();
		}
	}

	/**
	 * 액티비티 종료시 동작
	 */
	@Override
	protected void onDestroy() {
		// The notification NOTIFY_ID is removed only when the caller was not .SecurityCard and
		// notifications are enabled. An empty caller name takes the removal path. Any exception
		// here is swallowed so that super.onDestroy() still runs.
		try {
			// 메인화면에서 호출한 경우가 아닌 경우에만 상태바로부터 알림 제거
			if (!m_strCallingActivity.equals(".SecurityCard")) {
				// 노티 표시가 설정된 경우에만 종료시 상태바 메시지 제거
				if (Configuration.isNotifyShow()) {
					((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(SecurityCard.NOTIFY_ID);
				}
			}
		} catch (Exception e) {
			// nothing
		}

		super.onDestroy();
	}

	/**
	 * 액티비티 재시작시 동작
	 */
	@Override
	protected void onResume() {
		// While not logged in, the flag keeps a second Password screen from being started on
		// repeated resumes. onActivityResult clears the flag before the next onResume runs.
		if (!Configuration.isLogin(getApplicationContext())) {
			// 보안 패스워드 상태가 아니며, 실행중이지 않은 경우에만 실행
			if (!m_bIsPasswordRunning) {
				// 실행 플래그 설정
				m_bIsPasswordRunning = true;

				// 패스워드 입력 액티비티 실행
				startActivityForResult(new Intent(this, Password.class), Password.REQUEST_IS_LOGIN);
			}
		} else {
			// 상태바 등록
			if (Configuration.isNotifyShow()) {
				// The notification is registered on each resume while logged in, passing this
				// class and the account id.
				Configuration.notifyShow(this, getResources().getString(R.string.message_notifyTextBankView), BankView.class, m_nId);
			}

			// 데이터 가져와서 뷰에 설정
			mTextBankName.setText(mBankData.getBankName());
			mTextBankBook.setText(mBankData.getBankBook());
			mTextAccountNo.setText(mBankData.getAccountNo());
			mTextDepositor.setText(mBankData.getDepositor());

			// 개설일
			if (mBankData.getOpeningDateTime() > 0) {
				Date mDate = mBankData.getOpeningDate();
				mTextOpeningDate.setText(String.format(getResources().getString(R.string.bankEdit_label_openDateFormat), (mDate.getYear() + 1900), (mDate.getMonth() + 1), mDate.getDate()));
				mLayoutOpeningDate.setVisibility(View.VISIBLE);
			} else {
				mLayoutOpeningDate.setVisibility(View.GONE);
			}

			// 지점명
			if (mBankData.getBranchName().length() > 0) {
				mTextBranchName.setText(mBankData.getBranchName());
				mLayoutBranchName.setVisibility(View.VISIBLE);
			} else {
				mLayoutBranchName.setVisibility(View.GONE);
			}

			// 콜센터
			if (mBankData.getCallCenter().length() > 0) {
				mTextCallCenter.setText(mBankData.getCallCenter());
				mLayoutCallCenter.setVisibility(View.VISIBLE);
			} else {
				mLayoutCallCenter.setVisibility(View.GONE);
			}

			// 계좌 비밀번호
			if (mBankData.getAccountPassword().length() > 0) {
				// The row is refilled on every resume, so a record reloaded after an edit is shown
				// again, and a field that was emptied hides its row.
				mTextAccountPW.setText(mBankData.getAccountPassword());
				mLayoutAccountPW.setVisibility(View.VISIBLE);
			} else {
				mLayoutAccountPW.setVisibility(View.GONE);
			}

			// 이체 비밀번호
			if (mBankData.getTransferPassword().length() > 0) {
				mTextTransferPW.setText(mBankData.getTransferPassword());
				mLayoutTransferPW.setVisibility(View.VISIBLE);
			} else {
				mLayoutTransferPW.setVisibility(View.GONE);
			}

			// 웹사이트
			if (mBankData.getWebAddress().length() > 0) {
				mTextWebAddress.setText(mBankData.getWebAddress());
				mLayoutWebAddress.setVisibility(View.VISIBLE);
			} else {
				mLayoutWebAddress.setVisibility(View.GONE);
			}

			// 웹 아이디
			if (mBankData.getWebID().length() > 0) {
				mTextWebID.setText(mBankData.getWebID());
				mLayoutWebID.setVisibility(View.VISIBLE);
			} else {
				mLayoutWebID.setVisibility(View.GONE);
			}

			// 웹 비밀번호
			if (mBankData.getWebPassword().length() > 0) {
				mTextWebPW.setText(mBankData.getWebPassword());
				mLayoutWebPW.setVisibility(View.VISIBLE);
			} else {
				mLayoutWebPW.setVisibility(View.GONE);
			}

			// 메모
			if (mBankData.getMemo().length() > 0) {
				mTextMemo.setText(mBankData.getMemo());
				mLayoutMemo.setVisibility(View.VISIBLE);
			} else {
				mLayoutMemo.setVisibility(View.GONE);
			}
		}

		super.onResume();
	}

	/**
	 * 액티비티 종료에 따른 리턴값 전달 동작
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The pending-password flag is cleared for any result code, including cancel, so the next
		// resume can start Password again. Only RESULT_OK results are processed further.
		if (requestCode == Password.REQUEST_IS_LOGIN) m_bIsPasswordRunning = false;
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Password.REQUEST_IS_LOGIN: // 패스워드 입력화면에서 되돌아옴

				// 패스워드 입력 성공여부 확인
				// A failed login flags result_finish_all, so the caller can close as well, and
				// then this screen finishes.
				if (data.getBooleanExtra(Password.RESULT_LOGIN_STATUS, false)) {
					// 패스워드가 정상적으로 입력된 경우 로그인 상태 저장
					Configuration.STATE_IsLogin = true;
				} else {
					// 패스워드가 실패한 경우
					Intent mResult = getIntent();
					// This local variable hides the field of the same name, but getIntent() gives
					// the same launching intent that the field holds, so the flag goes into the
					// result already set.
					mResult.putExtra(SecurityCard.RESULT_FINISH_ALL, true);
					setResult(RESULT_OK, mResult);
					finish();
				}
				break;
			// Matches the request code used when the edit menu starts BankEdit.
			case BankEdit.DEF_ID: // 계좌정보 수정화면에서 되돌아옴

				// 모두 종료
				if (data.getBooleanExtra(SecurityCard.RESULT_FINISH_ALL, false)) {
					// There is no break after finish(), so if both flags come back the record is
					// still reloaded and the changed flag is added to the same result intent.
					Intent mResult = getIntent();
					mResult.putExtra(SecurityCard.RESULT_FINISH_ALL, true);
					setResult(RESULT_OK, mResult);
					finish();
				}

				// onActivityResult runs before the following onResume, so the freshly loaded
				// record is what the views show next.
				if (data.getBooleanExtra(SecurityCard.RESULT_DATABASE_CHANGED, false)) {
					// 변경된 정보를 데이터 변수에 다시 세팅
					mDB = new DBAdapter(this);
					mDB.open();
					mBankData = mDB.getBankData(m_nId, true);
					mDB.close();

					// 리턴값 설정
					setResult(SecurityCard.RESULT_DATABASE_CHANGED);
				}
				break;
			}
		}
	}

	/**
	 * 옵션 메뉴 생성시 동작
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 계좌정보 수정
		menu.add(R.string.text_modify).setIcon(R.drawable.ic_menu_edit).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (m_nId > 0) {
					// 계좌 정보가 있는 경우 -> 계좌정보 수정 액티비티를 실행
					Intent mIntent = new Intent(BankView.this, BankEdit.class);
					mIntent.putExtra(SecurityCard.EXTRA_SELECT_ID, m_nId);
					// Requested with BankEdit.DEF_ID so that the return is routed to the BankEdit
					// case in onActivityResult.
					startActivityForResult(mIntent, BankEdit.DEF_ID);
				} else {
					// 애초에 계좌 정보가 없는 경우 -> 수정 불가메시지를 출력
					showToast(R.string.bankView_message_modifyFailed);
				}
				return true;
			}
		});

		// 계좌정보 삭제
		menu.add(R.string.text_delete).setIcon(R.drawable.ic_menu_delete).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem menu) {

				AlertDialog.Builder mDlg = new AlertDialog.Builder(BankView.this);
				mDlg.setTitle(R.string.bankView_deleteDlg_title);
				mDlg.setMessage(R.string.bankView_deleteDlg_message);
				mDlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dlg, int btn) {
						// DB 어댑터 객체 생성
						mDB = new DBAdapter(BankView.this);

						// DB 열고 삭제
						mDB.open();
						// deleteBank reports success as a boolean. On success the caller is told
						// the database changed and this screen closes; on failure only the dialog
						// closes and the record stays shown.
						boolean bDeleted = mDB.deleteBank(m_nId);
						mDB.close();

						// 삭제된 경우
						if (bDeleted) {
							showToast(R.string.bankView_message_deleteSuccess);

							// 리턴값 설정
							setResult(SecurityCard.RESULT_DATABASE_CHANGED);

							// 현재 액티비티 종료
							finish();
						} else {
							// 삭제 오류시 오류 메시지 출력
							showToast(R.string.bankView_message_deleteFailed);

							// 다이얼로그 종료
							dlg.cancel();
						}
					}
				});
				mDlg.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dlg, int btn) {
						dlg.cancel();
					}
				});
				mDlg.show();
				return true;
			}
		});

		// 클립보드 복사
		menu.add(R.string.text_clipboardCopy).setIcon(R.drawable.ic_menu_attachment).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Bank name, account number and depositor are joined by single spaces, so "A",
				// "1-2" and "B" are copied as "A 1-2 B". The same text is echoed in the toast.
				String strText = mBankData.getBankName() + " " + mBankData.getAccountNo() + " " + mBankData.getDepositor();
				mClipBoard.setText(strText);

				// 복사에 대한 메시지 출력
				showToast(String.format(getResources().getString(R.string.bankEdit_message_clipboardCopy), strText));
				return true;
			}
		});

		// The three items are already added, so the menu is shown whatever the superclass returns.
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 리턴할 인텐트에 플래그 설정하는 함수(이름-값)
	 */
	private void setResult(String name) {
		// Adds the name as a true boolean extra to the shared result intent and re-sends
		// RESULT_OK. It needs mResult, which onCreate sets only after the record has loaded.
		mResult.putExtra(name, true);
		setResult(RESULT_OK, mResult);
	}

	private void showToast(int resid) {
		// Shows a short toast from a string resource id.
		Toast.makeText(this, resid, Toast.LENGTH_SHORT).show();
	}

	private void showToast(String text) {
		// Shows a short toast for text that has already been formatted.
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
