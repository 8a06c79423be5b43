/*
 * Lets the user add a new bank account record or edit an existing one, and hides the form behind
 * the app's login screen. onCreate binds the views. When the launching intent carries an id above
 * 0, it loads that record through DBAdapter, unmasks its secret fields and fills the form from a
 * clone; otherwise it starts from an empty record. Edits collect in mTempData until the OK button
 * checks the four required fields, normalizes the account number, and updates or inserts the
 * record. onResume sends a logged-out user to the Password activity and otherwise refreshes the
 * opening-date label; onActivityResult then records the login or closes the screen with a
 * finish-all flag.
 */
package com.dalneto.SecurityCard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.Date;
import java.util.regex.Pattern;

public class BankEdit extends Activity {
	protected static final String DEBUG_TAG = "*** BankEdit ***";

	protected static final int DEF_ID = 42;
	
	private Button		mEditBtnBank;				// 은행선택버튼
	private EditText	mEditBankName;				// 은행이름
	private EditText	mEditBankBook;				// 통장이름
	private EditText	mEditAccountNo;				// 계좌번호
	private EditText	mEditDepositor;				// 예금주	
	private Button		mBtnOpeningDate;			// 개설일
	private EditText	mEditBranchName;			// 지점명
	private EditText	mEditPhone;					// 콜센터 전화번호
	private EditText	mEditAccountPW;				// 계좌암호
	private ToggleButton mToggleAccountShow;		// 계좌암호 보기
	private EditText	mEditTransferPW;			// 이체암호
	private ToggleButton mToggleTransferShow;		// 이체암호 보기
	private EditText	mEditMemo;					// 메모

	private EditText	mEditWebHP;					// 홈페이지 주소
	private EditText	mEditWebID;					// 인터넷 뱅킹 아이디
	private ToggleButton mToggleWebIDShow;			// 인터넷 뱅킹 아이디 보기
	private EditText	mEditWebPW;					// 인터넷 뱅킹 비밀번호
	private ToggleButton mToggleWebPWShow;			// 인터넷 뱅킹 비밀번호 보기
	
	private Button		mBtnOK;						// 확인 버튼
	private Button		mBtnCancel;					// 취소 버튼

	private DBAdapter		mDB;					// 데이터베이스
	private DataBank		mSourceData;			// 수정할 대상 은행정보의 기존정보
	/**
	 * Working copy behind the form, and the object the OK button writes; for a new record it
	 * starts empty with an opening date of 0.
	 */
	private DataBank		mTempData;				// 은행정보 임시작업 데이터
	/**
	 * Taken from the launching intent. Any value of 0 or less, including the -1 used when the
	 * extra is missing, selects add mode instead of edit mode.
	 */
	private int			m_nModifyId;				// 수정할 대상 은행정보의 ID

	// 계좌번호에 유효한 문자만 입력되도록 하기 위해 사용
	private InputFilter mFilterAccountNo = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// The whole inserted text is tested, so pasting "12a3" rejects all of it by returning
			// "". A deletion has an empty source, which matches, and null keeps the edit
			// unchanged.
			Pattern mPattern = Pattern.compile("^[-0-9 ]*$");

			if (!mPattern.matcher(source).matches())
				return "";

			return null;
		}	
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bankedit_layout);
		Configuration.setContext(this);
		
		mDB = new DBAdapter(this);
		
		// UI 
		mEditBankName = (EditText)findViewById(R.id.bankEdit_edit_bankName);
		mEditBtnBank = (Button)findViewById(R.id.bankEdit_btn_bankName);
		mEditBankBook = (EditText)findViewById(R.id.bankEdit_edit_bankBook);
		mEditAccountNo = (EditText)findViewById(R.id.bankEdit_edit_accountNo);
		mEditDepositor = (EditText)findViewById(R.id.bankEdit_edit_depositor);
		mBtnOpeningDate = (Button)findViewById(R.id.bankEdit_btn_openDate);
		mEditBranchName = (EditText)findViewById(R.id.bankEdit_edit_branchName);
		mEditPhone = (EditText)findViewById(R.id.bankEdit_edit_phone);
		mEditAccountPW = (EditText)findViewById(R.id.bankEdit_edit_accountPW);
		mToggleAccountShow= (ToggleButton)findViewById(R.id.bankEdit_toggle_accountPW);
		mEditTransferPW = (EditText)findViewById(R.id.bankEdit_edit_transferPW);
		mToggleTransferShow= (ToggleButton)findViewById(R.id.bankEdit_toggle_transferPW);
		mEditMemo = (EditText)findViewById(R.id.bankEdit_edit_memo);

		mEditWebHP = (EditText)findViewById(R.id.bankEdit_edit_webHP);
		mEditWebID = (EditText)findViewById(R.id.bankEdit_edit_webID);
		mToggleWebIDShow = (ToggleButton)findViewById(R.id.bankEdit_toggle_webID);
		mEditWebPW = (EditText)findViewById(R.id.bankEdit_edit_webPW);
		mToggleWebPWShow = (ToggleButton)findViewById(R.id.bankEdit_toggle_webPW);

		mBtnOK = (Button)findViewById(R.id.bankEdit_btn_ok);
		mBtnCancel = (Button)findViewById(R.id.bankEdit_btn_cancel);
		findViewById(R.id.bankEdit_btn_menu).setVisibility(View.GONE);

		m_nModifyId = this.getIntent().getIntExtra(SecurityCard.EXTRA_SELECT_ID, -1);
		// Edit mode reads the record and closes the database before touching the views; add mode
		// skips the database here entirely.
		if (m_nModifyId > 0) {
			mDB.open();
			mSourceData = mDB.getBankData(m_nModifyId, true);
			mDB.close();
			
			// 혹시 정보가 없는 경우 화면을 종료함
			if (mSourceData == null) {
				showToast(R.string.bankEdit_message_notFound);
				finish();
				return;				
			}
			
			// 읽어드린 데이터에서의 마스킹처리된 항목을 모두 마스킹을 해제한다.
			mSourceData.setMaskAccountPassword(false);
			mSourceData.setMaskTransferPassword(false);
			mSourceData.setMaskWebID(false);
			mSourceData.setMaskWebPassword(false);
			mSourceData.setMaskMemo(false);
			
			// The form and all later edits go to the clone, while mSourceData keeps the values as
			// loaded.
			mTempData = mSourceData.clone();
			mEditBankName.setText(mTempData.getBankName());
			mEditBankBook.setText(mTempData.getBankBook());
			mEditAccountNo.setText(mTempData.getAccountNo());
			mEditDepositor.setText(mTempData.getDepositor());
			mEditBranchName.setText(mTempData.getBranchName());
			mEditPhone.setText(mTempData.getCallCenter());
			mEditAccountPW.setText(mTempData.getAccountPassword());
			mEditTransferPW.setText(mTempData.getTransferPassword());
			mEditMemo.setText(mTempData.getMemo());
			mEditWebHP.setText(mTempData.getWebAddress());
			mEditWebID.setText(mTempData.getWebID());
			mEditWebPW.setText(mTempData.getWebPassword());

			mBtnOK.setText(R.string.text_modify);

		} else {
			mTempData = new DataBank(false);
			mTempData.setOpeningDate(0L);		// 개설일 미지정으로 초기화
			mBtnOK.setText(R.string.text_append);
		}
		
		// 은행 선택 버튼 클릭시 은행 리스트가 있는 대화창을 표시한다.
		mEditBtnBank.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(BankEdit.this)
				.setTitle(R.string.bankEdit_label_bankNameButton)
				.setSingleChoiceItems(R.array.bank_list, -1, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String strName = getResources().getStringArray(R.array.bank_list)[which];
						BankEdit.this.mEditBankName.setText(strName);
						BankEdit.this.mEditBankName.setSelection(strName.length());
						dialog.dismiss();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();					
					}
				})
				.show();
			}
		});
		
		// 계좌번호에는 숫자, 공란, 대쉬(-)만 입력이 가능하도록 제한한다.
		mEditAccountNo.setFilters(new InputFilter[]{mFilterAccountNo});
		
		// 개설일을 변경하기 위한 대화상자
		mBtnOpeningDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Date mDate;
				// An opening date of 0 means it is unset, so the picker then opens on today's
				// date.
				if (mTempData.getOpeningDateTime() > 0L)
					mDate = new Date(mTempData.getOpeningDateTime());
				else
					mDate = new Date();
				
				DatePickerDialog mDialog = new DatePickerDialog(BankEdit.this, new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						// The picker reports months from 0, so +1 hands setOpeningDate a 1-based
						// month; for example, March arrives as 2 and is passed as 3.
						mTempData.setOpeningDate(year, monthOfYear + 1, dayOfMonth);
						// Calls onResume directly so the date label is rebuilt from mTempData;
						// when logged out, that same call runs the login check instead.
						onResume();
					}
				}, mDate.getYear() + 1900, mDate.getMonth(), mDate.getDate());
				
				mDialog.show();
			}
		});
		
		// 계좌암호 보기 토글버튼의 동작을 위해 암호변환 객체를 관리한다.
		mEditAccountPW.setTransformationMethod(mPasswdTM);
		// Checked shows plain text by removing the transformation, and unchecked masks it again.
		// The same pattern repeats for the three fields below, and all four share the one
		// mPasswdTM instance.
		mToggleAccountShow.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (!mToggleAccountShow.isChecked())
					mEditAccountPW.setTransformationMethod(mPasswdTM);
				else 
					mEditAccountPW.setTransformationMethod(null);
				// Puts the cursor back at the end of the text after the display switches between
				// masked and plain.
				mEditAccountPW.setSelection(mEditAccountPW.getText().toString().length());
			}
		});
		// 이체암호 보기 토글버튼의 동작을 위해 암호변환 객체를 관리한다.
		mEditTransferPW.setTransformationMethod(mPasswdTM);
		mToggleTransferShow.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (!mToggleTransferShow.isChecked())
					mEditTransferPW.setTransformationMethod(mPasswdTM);
				else 
					mEditTransferPW.setTransformationMethod(null);
				mEditTransferPW.setSelection(mEditTransferPW.getText().toString().length());
			}
		});
		// 인터넷 뱅킹 아이디 보기 토글버튼의 동작을 위해 암호변환 객체를 관리한다.
		mEditWebID.setTransformationMethod(mPasswdTM);
		mToggleWebIDShow.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (!mToggleWebIDShow.isChecked())
					mEditWebID.setTransformationMethod(mPasswdTM);
				else 
					mEditWebID.setTransformationMethod(null);
				mEditWebID.setSelection(mEditWebID.getText().toString().length());				
			}
		});
		// 인터넷 뱅킹 비밀번호 보기 토글버튼의 동작을 위해 암호변환 객체를 관리한다.
		mEditWebPW.setTransformationMethod(mPasswdTM);
		mToggleWebPWShow.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (!mToggleWebPWShow.isChecked())
					mEditWebPW.setTransformationMethod(mPasswdTM);
				else 
					mEditWebPW.setTransformationMethod(null);
				mEditWebPW.setSelection(mEditWebPW.getText().toString().length());
			}
		});

		// 확인버튼을 누르면 데이터베이스에서 수정/추가한 다음 메인 화면으로 돌아간다.
		mBtnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Each required field is trimmed, written back to its view and stored in mTempData
				// before it is checked. The first empty one among bank name, bankbook, account
				// number and depositor stops the save with a toast and takes focus, and the fields
				// after it are left as they are.
				String strBankName = mEditBankName.getText().toString().trim();
				mEditBankName.setText(strBankName);
				mTempData.setBankName(strBankName);
				if (strBankName.length() <= 0) {
					showToast(R.string.bankEdit_message_emptyBankName);
					mEditBankName.setSelection(strBankName.length());
					mEditBankName.requestFocus();
					return;
				}
				
				String strBankBook = mEditBankBook.getText().toString().trim();
				mEditBankBook.setText(strBankBook);
				mTempData.setBankBook(strBankBook);
				if (strBankBook.length() <= 0) {
					showToast(R.string.bankEdit_message_emptyBankBook);
					mEditBankBook.setSelection(strBankBook.length());
					mEditBankBook.requestFocus();
					return;
				}
				
				// Example: "123 45--6" keeps all its characters, spaces become dashes
				// ("123-45--6"), and the double dash collapses, giving "123-45-6". A number typed
				// as only spaces trims to "" and fails the empty check below.
				String strAccountNo = mEditAccountNo.getText().toString().trim();
				// 우선 숫자,공란,대쉬(-) 만 남기고 모두 제거한다.
				strAccountNo = strAccountNo.replaceAll("[^-0-9 ]", "");
				// 공란은 대쉬로 바꾼다.
				strAccountNo = strAccountNo.replaceAll(" ", "-");
				// 대쉬가 연속되면 하나로 줄인다.
				strAccountNo = strAccountNo.replaceAll("-{2,}", "-");

				mEditAccountNo.setText(strAccountNo);
				mTempData.setAccountNo(strAccountNo);
				if (strAccountNo.length() <= 0) {
					showToast(R.string.bankEdit_message_emptyAccountNo);
					mEditAccountNo.setSelection(strAccountNo.length());
					mEditAccountNo.requestFocus();
					return;
				}

				String strDepositor = mEditDepositor.getText().toString().trim();
				mEditDepositor.setText(strDepositor);
				mTempData.setDepositor(strDepositor);
				if (strDepositor.length() <= 0) {
					showToast(R.string.bankEdit_message_emptyDepositor);
					mEditDepositor.setSelection(strDepositor.length());
					mEditDepositor.requestFocus();
					return;
				}
				
				// 입력사항 중 잘못된 건 없는 경우
				mTempData.setBranchName(mEditBranchName.getText().toString().trim());
				mTempData.setCallCenter(mEditPhone.getText().toString().trim());
				mTempData.setAccountPassword(mEditAccountPW.getText().toString().trim());
				mTempData.setTransferPassword(mEditTransferPW.getText().toString().trim());
				mTempData.setMemo(mEditMemo.getText().toString().trim());
				mTempData.setWebAddress(mEditWebHP.getText().toString().trim());
				mTempData.setWebID(mEditWebID.getText().toString().trim());
				mTempData.setWebPassword(mEditWebPW.getText().toString().trim());
								
				// The database is open only for this one write, and it is closed before the result
				// is acted on.
				mDB.open();
				boolean bFlagSuccess = false;
				if (m_nModifyId > 0) {
					if (mDB.updateBank(m_nModifyId, mTempData)) {
						showToast(R.string.bankEdit_message_modifySuccess);
						bFlagSuccess = true;
					} else {
						showToast(R.string.bankEdit_message_modifyFailed);
					}
				} else {
					// Only a return value greater than 0 counts as a successful insert; 0 or below
					// shows the failure toast.
					if (mDB.insertBank(mTempData) > 0L) {
						showToast(R.string.bankEdit_message_insertSuccess);
						bFlagSuccess = true;
					} else {
						showToast(R.string.bankEdit_message_insertFailed);
					}
				}

				mDB.close();

				if (bFlagSuccess) {
					// The launching intent is reused as the result, so the caller receives
					// RESULT_DATABASE_CHANGED. On failure the screen stays open with the entered
					// values still in place.
					Intent mResult = BankEdit.this.getIntent();
					mResult.putExtra(SecurityCard.RESULT_DATABASE_CHANGED, true);
					setResult(RESULT_OK, mResult);
					finish();
				} else {
					showToast(R.string.bankEdit_message_processFailed);
				}
			}
		});

		// 취소버튼을 누르면 그냥 메인화면으로 돌아간다.
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
	}

	@Override
	protected void onResume() {
		// Password Activity
		// 로그인 상태가 아니면 암호 입력 화면을 띄운다.
		if (!Configuration.isLogin(this)) {
			// The flag stops repeated onResume calls, such as the one from the date picker, from
			// opening several Password screens while one is already showing.
			if (!m_bIsPasswordRunning) {
				m_bIsPasswordRunning = true;
				Intent mInit = new Intent(this, Password.class);
				startActivityForResult(mInit, Password.REQUEST_IS_LOGIN);
			}
		} else {
			// 개설일을 보여줌
			if (mTempData.getOpeningDateTime() > 0L) {						
				Date mDate = mTempData.getOpeningDate();
				mBtnOpeningDate.setText(String.format(getResources().getString(R.string.bankEdit_label_openDateFormat),
								mDate.getYear() + 1900, 
								mDate.getMonth() + 1,
								mDate.getDate()));
			} else
				// 기본값 표시
				mBtnOpeningDate.setText(R.string.bankEdit_label_openDateButton);			
		}
		super.onResume();
	}
	/**
	 * Cleared whenever the login request returns, whatever its result.
	 */
	private boolean m_bIsPasswordRunning = false;
	/**
	 * Field initializers run while the object is constructed, so this shared transformation
	 * already exists when onCreate assigns it to the four fields.
	 */
	private PasswordTransformationMethod mPasswdTM = new PasswordTransformationMethod();	// 보기버튼 동작을 위해 사용
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The flag is cleared before the result code is checked. After a canceled login, the
		// onResume that follows this callback therefore finds the user still logged out and opens
		// Password again.
		if (requestCode == Password.REQUEST_IS_LOGIN) m_bIsPasswordRunning = false;
		if (resultCode == RESULT_OK) {
			if (requestCode == Password.REQUEST_IS_LOGIN) {
				// A missing or false status counts as a refused login: the finish-all extra goes
				// on the returned intent and this screen closes too.
				if (data.getBooleanExtra(Password.RESULT_LOGIN_STATUS, false)) {
					Configuration.STATE_IsLogin = true;
				} else {
					// 취소한 경우 현재 화면도 종료되어야 한다.
					Intent mResult = BankEdit.this.getIntent();
					mResult.putExtra(SecurityCard.RESULT_FINISH_ALL, true);
					setResult(RESULT_OK, mResult);
					finish();
				}
			}			
		}
	}
	
	/**
	 * Every message on this screen goes through this short-duration toast.
	 */
	private void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
	
}
