/*
 * Shows the codes of one stored security card: the user types two code numbers, and each number's
 * code appears, partly masked, in a drawn CodeImageView. onResume checks the login state first,
 * then reloads the card from DBAdapter when m_bDataReload is set and resets every field. From then
 * on, key listeners, text watchers and taps all pass through clickImageFirst and clickImageSecond,
 * which look up a code and step its mask state. Prev and next taps send broadcasts carrying the
 * card id. Tapping the card name, once both codes are shown, posts them as a notification.
 */
package com.dalneto.SecurityCard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalneto.SecurityCard.View.CodeImageView;

/**
 * Title: Security View - Code<br>
 * Description: 보안카드 정보 안에서 코드 값을 처리한다.
 */
public class SecurityViewCode extends Activity {
	/** Debug tag */
	protected final String DEBUG_TAG = "*** SecurityViewCode ***";
		
	/**
	 * Reload flag that onCreate sets to true; onResume clears it after loading the card, so the
	 * database is read once per set rather than on every resume.
	 */
	protected static boolean m_bDataReload;
	/**
	 * Density factor that turns the dp-style constants below into pixels; at 2.0, the 100 x 50
	 * code views become 200 x 100 px.
	 */
	private float m_fDpi;	
	
	private ScrollView mScrollLayout;
	private LinearLayout mLayoutCodeView;
	private CodeImageView mImageFirst;
	private CodeImageView mImageSecond;
	private ImageView mImgTitleBack;
	private ImageView mImgPrev;
	private ImageView mImgNext;
	private ImageView mImgClear;
	private TextView mCardName;
	private TextView mCardNo;
	
	private EditText mEditFirst;
	private EditText mEditSecond;
	
	private DBAdapter mDB;
	private DataSecurity mSecurityData;
	/**
	 * Card id from the launching intent, or -1 when the extra is missing; it is used for the
	 * database lookup and the prev/next broadcasts.
	 */
	private int m_nId;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.securityview_code_layout);
		Configuration.setContext(this);
		
		m_bDataReload = true;
		m_fDpi = Configuration.getDensityDpi(this);
		
		m_nId = getIntent().getIntExtra(SecurityCard.EXTRA_SELECT_ID, -1);
		
		mScrollLayout = (ScrollView)findViewById(R.id.securityLayout);
		
		mImgPrev = (ImageView)findViewById(R.id.securityViewCode_img_prevCard);
		mImgNext = (ImageView)findViewById(R.id.securityViewCode_img_nextCard);
		
		mImgTitleBack = (ImageView)findViewById(R.id.securityViewCode_img_titleBackButton);
			
		mCardName = (TextView)findViewById(R.id.securityViewCode_text_securityTitle);
		mCardNo = (TextView)findViewById(R.id.securityViewCode_text_securityNo);
		mLayoutCodeView = (LinearLayout)findViewById(R.id.securityViewCode_code_layout);
		
		SecurityCard.setMenuButton(this, (ImageView)findViewById(R.id.securityViewCode_btn_menu));
		
		mImgClear = (ImageView)findViewById(R.id.securityViewCode_btn_refresh);
		// Clears both inputs and both shown codes, then hides itself. Clearing the EditTexts fires
		// the text watchers, which also reset the mask states.
		mImgClear.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mEditFirst.requestFocus();
				
				mEditFirst.setText("");
				mEditSecond.setText("");
				mImageFirst.setText("");
				mImageSecond.setText("");
				
				v.setVisibility(View.GONE);				
			}
		});
		mImgClear.setVisibility(View.GONE);
		
		mImgPrev.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Only sends the current id; whatever receives the broadcast chooses and loads the
				// neighbouring card.
				Intent mIntent = new Intent(SecurityCard.DATA_PREVCHANGE);
    			mIntent.putExtra(SecurityCard.EXTRA_SELECT_ID, m_nId);
    			sendBroadcast(mIntent); // 이전 보안카드 정보로 변경
			}
		});
		
		mImgNext.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent mIntent = new Intent(SecurityCard.DATA_NEXTCHANGE);
    			mIntent.putExtra(SecurityCard.EXTRA_SELECT_ID, m_nId);
    			sendBroadcast(mIntent); // 다음 보안카드 정보로 변경
			}
		});		
		
		mCardName.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) { 
				final String strFirstCode = mImageFirst.getText().toString();
				final String strSecondCode = mImageSecond.getText().toString();
				
				// The dialog opens only when both code views show text, so the notification always
				// carries two codes.
				if (strFirstCode.length() > 0 && strSecondCode.length() > 0)
					new AlertDialog.Builder(SecurityViewCode.this)
					.setMessage(R.string.securityViewCode_message_notify)				
		 			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		 				public void onClick(DialogInterface dlg, int which) {
		 					// The codes inserted here are the view texts exactly as shown, so they
		 					// may be masked, depending on each view's state.
		 					String strText =String.format(getResources().getString(R.string.securityViewCode_message_notifyTitle),
		 							mEditFirst.getText().toString(), strFirstCode, mEditSecond.getText().toString(), strSecondCode);
		 					
		 					// The PendingIntent wraps an empty Intent, and
		 					// SecurityCard.NOTIFY_INSTANTLY_ID is passed as the notification id.
		 					Configuration.notifyShow(SecurityViewCode.this, 
		 							strText, PendingIntent.getActivity(SecurityViewCode.this, 0, new Intent(), 0), SecurityCard.NOTIFY_INSTANTLY_ID); // Notify 정보를 Show
		 					
		 					dlg.dismiss();
		 				}
		 			})
		 			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		 				public void onClick(DialogInterface dialog, int which) {		
		 					dialog.cancel();
		 				}
		 			})
					.show();					
			}
		});
		
		mCardNo.setBackgroundDrawable(Configuration.getDrawable(Configuration.getDensityDpi(this), 
				mCardNo.getWidth(), mCardNo.getHeight(), 0xFFDDDDDD, 
				new float[] { 5, 5, 5, 5, 5, 5, 5, 5}));
		
		mLayoutCodeView.setBackgroundDrawable(Configuration.getDrawable(m_fDpi, 
				mLayoutCodeView.getWidth(), mLayoutCodeView.getHeight(), 0xFFAAAAAA, 
				new float[] { 5, 5, 5, 5, 5, 5, 5, 5}));
		
		mEditFirst = (EditText)findViewById(R.id.securityViewCode_edit_codeFirst);
		// The watcher is attached before mImageFirst is built further down; this works only
		// because no text change reaches it until onCreate has finished.
		mEditFirst.addTextChangedListener(mTextWatcherFirst);
		mEditFirst.setOnKeyListener(new View.OnKeyListener() {
			
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Digit key codes are consecutive, so keyCode - KEYCODE_0 indexes this table;
				// KEYCODE_7 gives "7".
				final String strNumbers[] = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
				
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch(keyCode) {
						case KeyEvent.KEYCODE_0:
						case KeyEvent.KEYCODE_1:
						case KeyEvent.KEYCODE_2:
						case KeyEvent.KEYCODE_3:
						case KeyEvent.KEYCODE_4:
						case KeyEvent.KEYCODE_5:
						case KeyEvent.KEYCODE_6:
						case KeyEvent.KEYCODE_7:
						case KeyEvent.KEYCODE_8:
						case KeyEvent.KEYCODE_9:
						case KeyEvent.KEYCODE_ENTER:
							// 첫 번째 코드 입력이 끝난 상태에서 숫자를 누르면 두 번째 입력란으로 넘긴다.
							if (keyCode != KeyEvent.KEYCODE_ENTER && mEditFirst.getText().length() >= 2 && 
									Integer.parseInt(mEditFirst.getText().toString()) <= mSecurityData.getCount()) {
								// Appends the typed digit only while the second field holds fewer
								// than two characters, so it never grows past two this way.
								if (mEditSecond.getText().length() < 2) {
									mEditSecond.setText(mEditSecond.getText().toString() + strNumbers[keyCode - KeyEvent.KEYCODE_0]);
								}
								
								mEditSecond.requestFocus();
								
								// Consuming the key stops the first field from taking a third
								// digit once a valid two-digit number is in it.
								return true;
							}						
							
							// Enter reveals the first code, then moves on to the second field only
							// if that field is still empty.
							if (keyCode == KeyEvent.KEYCODE_ENTER) {
								clickImageFirst();
								
								if (mEditFirst.getText().length() > 0 && mEditSecond.getText().length() <= 0) 
									mEditSecond.requestFocus();
							}							
							
							// Scrolls to 75 dp so the inputs stay in view; at density 2.0 that is
							// 150 px.
							mScrollLayout.scrollTo(0, (int)(75 * m_fDpi));
							break;
					}
				}
				
				// Returning false lets the EditText still handle every key not consumed above.
				return false;
			}
		});
		
		mEditSecond = (EditText)findViewById(R.id.securityViewCode_edit_codeSecond);
		mEditSecond.addTextChangedListener(mTextWatcherSecond);
		mEditSecond.setOnKeyListener(new View.OnKeyListener() {
			
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch(keyCode) {
						case KeyEvent.KEYCODE_DEL:
						case KeyEvent.KEYCODE_0:
						case KeyEvent.KEYCODE_1:
						case KeyEvent.KEYCODE_2:
						case KeyEvent.KEYCODE_3:
						case KeyEvent.KEYCODE_4:
						case KeyEvent.KEYCODE_5:
						case KeyEvent.KEYCODE_6:
						case KeyEvent.KEYCODE_7:
						case KeyEvent.KEYCODE_8:
						case KeyEvent.KEYCODE_9:
						case KeyEvent.KEYCODE_ENTER:
							// Delete on an empty second field jumps back to the first field and is
							// consumed, so the user can keep deleting across both fields.
							if (keyCode == KeyEvent.KEYCODE_DEL && mEditSecond.getText().length() <= 0) {
								mEditFirst.requestFocus();
								
								return true;
							}
							else if (keyCode == KeyEvent.KEYCODE_ENTER) {
								// nCode stays 0 when parsing fails, including on empty text, so
								// such input falls into the range toast below.
								int nCode = 0;
								
								try {
									nCode = Integer.parseInt(mEditSecond.getText().toString()); 
								} catch (Exception e) { }
								
								if (nCode < 1 || nCode > mSecurityData.getCount()) {
									showToast(R.string.securityViewCode_message_rangeOver);
								}
								else if (mEditSecond.getText().length() > 0 && mEditFirst.getText().length() <= 0)
									mEditFirst.requestFocus();
							}
							
							mScrollLayout.scrollTo(0, (int)(75 * m_fDpi));
							break;				
					}
				}
				
				return false;
			}
		});
		
		// Corner radius shared by both code views, in pixels; 5 × 2.0 = 10 px.
		float fRound = (5.0F * m_fDpi);
		
		mImageFirst = new CodeImageView(this);
		mImageFirst.setRound(fRound);
		mImageFirst.setTextColor(0xFF777777);
		mImageFirst.setBackgroundColor(0xFFDDDDDD);
		mImageFirst.setLayoutParams(new LinearLayout.LayoutParams((int)(100 * m_fDpi), (int)(50 * m_fDpi)));
		mImageFirst.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				clickImageFirst();
			}
		});
		
		((LinearLayout)findViewById(R.id.securityViewCode_codeFirst_layout)).addView(mImageFirst);
		
		mImageSecond = new CodeImageView(this);
		mImageSecond.setRound(fRound);
		mImageSecond.setTextColor(0xFF777777);
		mImageSecond.setBackgroundColor(0xFFDDDDDD);
		mImageSecond.setLayoutParams(new LinearLayout.LayoutParams((int)(100 * m_fDpi), (int)(50 * m_fDpi)));		
		mImageSecond.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				clickImageSecond();
			}
		});
		
		((LinearLayout)findViewById(R.id.securityViewCode_codeSecond_layout)).addView(mImageSecond);
	}
	
	@Override
	protected void onResume() {
		// When not logged in, the Password screen opens for a result and no card data is loaded on
		// this pass.
		if (!Configuration.isLogin(getApplicationContext())) {
			// A non-positive access time leads to Password.destroy before the login screen opens
			// with REQUEST_IS_LOGIN.
			if (Password.m_lAccessTime <= 0) Password.destroy();
			
			startActivityForResult(new Intent(this, Password.class), Password.REQUEST_IS_LOGIN);
		} else {
			if (m_bDataReload) {
				m_bDataReload = false;
				
				mDB = new DBAdapter(this);
				mDB.open();
				
				// A null result, such as for the -1 default id, is handled just below.
				mSecurityData = mDB.getSecurityData(m_nId, false);
	
				mDB.close();
				
				if (mSecurityData == null) {
					showToast(R.string.securityView_message_notFound);
	    			 
					finish();
					// super.onResume must still run before returning, because Android requires it
					// even when the activity is finishing.
					super.onResume();
	    			return;
				}
				
				mEditFirst.setText("");
				mEditSecond.setText("");
				mImageFirst.setText("");
				mImageSecond.setText("");
			}
			
			// Matches refreshTitleBackImage: the title back image is visible only while both codes
			// are shown.
			if (mImageFirst.getText().length() > 0 && mImageSecond.getText().length() > 0)
				mImgTitleBack.setVisibility(View.VISIBLE);
			else
				mImgTitleBack.setVisibility(View.INVISIBLE);
			
			mCardName.setText(mSecurityData.getCardName());
			mCardNo.setText(getResources().getString(R.string.securityView_label_no) + mSecurityData.getCardNo());				
			
			mEditFirst.requestFocus();
		}
		
		super.onResume();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	  
	    super.onActivityResult(requestCode, resultCode, data);

	    // A result without a confirmed login asks the parent to close the whole
	    // app, so this activity must run inside a parent activity.
	    if (resultCode == RESULT_OK) {
		    if (requestCode == Password.REQUEST_IS_LOGIN) {
		    	// Only a RESULT_OK reply to the login request is handled; other results fall
		    	// through with no action.
		    	if (data.getBooleanExtra(Password.RESULT_LOGIN_STATUS, false))
		    		Configuration.STATE_IsLogin = true;
		    	else {
		    		// 로그인 성공 메시지가 넘어오지 않고 종료된 경우에는 APP를 종료한다.
		    		Intent mResult = getParent().getIntent();
					mResult.putExtra(SecurityCard.RESULT_FINISH_ALL, true);
					 
					getParent().setResult(RESULT_OK, mResult); 
					
					finish();
		    	}		    	
		    }
	    }
	}	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch records the last-activity time through Configuration before normal dispatch.
		Configuration.setLasttime();
		
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * The clear button is shown while either input holds text and hidden only when both are empty.
	 */
	private void checkRefresh() {
		if (mEditFirst.getText().length() <= 0 && mEditSecond.getText().length() <= 0) 
			mImgClear.setVisibility(View.GONE);
		else
			mImgClear.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Looks up the code whose one-based number is in the first field, masks it according to
	 * m_nCodeFirstState and shows it. An empty field or an out-of-range number only gives a toast
	 * and refocuses the field. The substring calls need codes at least two characters long.
	 */
	private void clickImageFirst() {
		String strCodeNumber = mEditFirst.getText().toString();
		
		if (TextUtils.isEmpty(strCodeNumber)) {
			showToast(R.string.securityViewCode_message_empty);
			
			mEditFirst.requestFocus();
		} else {
			int nCode = Integer.parseInt(strCodeNumber);
			
			if (nCode >= 1 && nCode <= mSecurityData.getCount()) {
				String strCode = mSecurityData.getCode(nCode - 1);
				int nCodeLength = strCode.length();
				String strMask = "";
				
				// Builds one mask unit per hidden character; a six-character code gets four units,
				// so only two characters stay readable.
				for (int i = 0; i < nCodeLength - 2; i++)
					strMask += getResources().getString(R.string.text_mask);
				
				// State 0 shows the first two characters and state 1 the last two. State 2 has no
				// case, so the code is shown in full. For "123456" the taps show 12 + mask, then
				// mask + 56, then 123456.
				switch (m_nCodeFirstState) {
					case 0: strCode = strCode.substring(0, 2) + strMask; break;
					case 1: strCode = strMask + strCode.substring(nCodeLength - 2, nCodeLength); break;
				}
				
				// Steps the state 0 → 1 → 2 → 0, so each tap shows the next form.
				if (m_nCodeFirstState < 2) m_nCodeFirstState += 1;
				else m_nCodeFirstState = 0;
				
				mImageFirst.setTextColor(0xFF777777);
				mImageFirst.setTextSize((int)(30 * m_fDpi));
				mImageFirst.setText(strCode);
			} else {
				showToast(R.string.securityViewCode_message_rangeOver);
				
				mEditFirst.requestFocus();
			}
		}
	}
	
	/**
	 * Mirrors clickImageFirst for the second field, but its state order starts from the other end:
	 * state 0 shows the last two characters, state 1 the first two, and state 2 the whole code.
	 */
	private void clickImageSecond() {
		String strCodeNumber = mEditSecond.getText().toString();
		
		if (TextUtils.isEmpty(strCodeNumber)) {
			showToast(R.string.securityViewCode_message_empty);
			
			mEditSecond.requestFocus();
		} else {
			int nCode = Integer.parseInt(strCodeNumber);
			
			if (nCode >= 1 && nCode <= mSecurityData.getCount()) {
				String strCode = mSecurityData.getCode(nCode - 1);
				int nCodeLength = strCode.length();
				String strMask = "";
				
				for (int i = 0; i < nCodeLength - 2; i++)
					strMask += getResources().getString(R.string.text_mask);
				
				switch (m_nCodeSecondState) {
					case 0: strCode = strMask + strCode.substring(nCodeLength - 2, nCodeLength); break;
					case 1: strCode = strCode.substring(0, 2) + strMask; break;
				}
				
				if (m_nCodeSecondState < 2) m_nCodeSecondState += 1;
				else m_nCodeSecondState = 0;
				
				mImageSecond.setTextColor(0xFF777777);
				mImageSecond.setTextSize((int)(30 * m_fDpi));
				mImageSecond.setText(strCode);
			} else {
				showToast(R.string.securityViewCode_message_rangeOver);
				
				mEditSecond.requestFocus();
			}
		}
	}
	
	/**
	 * Called by the text watchers after each edit, because clearing a code view must hide the
	 * title back image at once.
	 */
	private void refreshTitleBackImage() {
		if (mImageFirst.getText().length() > 0 && mImageSecond.getText().length() > 0)
			mImgTitleBack.setVisibility(View.VISIBLE);
		else
			mImgTitleBack.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Mask states for the two code views; each text watcher resets its own state to 0 whenever its
	 * field changes.
	 */
	private int m_nCodeFirstState = 0;
	private int m_nCodeSecondState = 0;	
	
	private TextWatcher mTextWatcherFirst = new TextWatcher() {
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			checkRefresh();
			
			// Runs only when characters were really removed or added; a change that removes and
			// adds nothing is ignored.
			if (before > 0 || count > 0) {
				try {
					mImageFirst.setText("");
					m_nCodeFirstState = 0;
					
					 // Reveals automatically once two or more digits form a number no greater than
					 // the card's count. The mSecurityData null check covers edits made before the
					 // first load.
					 if (s != null && s.length() > 1 && mSecurityData != null) {
						 if (Integer.parseInt(s.toString()) <= mSecurityData.getCount()) {
							 clickImageFirst();
							 
							 // After an automatic reveal, focus moves to the second field so both
							 // numbers can be typed in one go.
							 mEditSecond.requestFocus();
						 }
					}
					
					refreshTitleBackImage();
				} catch (Exception e) { }
			}
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		
		public void afterTextChanged(Editable s) { }
	};
	
	/**
	 * Same flow as mTextWatcherFirst, but focus is never moved after an automatic reveal, because
	 * this is the last field. Parse errors, such as from non-numeric text, are swallowed by the
	 * catch.
	 */
	private TextWatcher mTextWatcherSecond = new TextWatcher() {
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			checkRefresh();
			
			if (before > 0 || count > 0) { 
				try {
					mImageSecond.setText("");
					m_nCodeSecondState = 0;
					
					 if (s != null && s.length() > 1 && mSecurityData != null) {
						 if (Integer.parseInt(s.toString()) <= mSecurityData.getCount()) {
							 clickImageSecond();	
						 }
					}
					
					refreshTitleBackImage();
				} catch (Exception e) { }
			}
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		
		public void afterTextChanged(Editable s) { }
	};
	
	/**
	 * Short toast for a string resource; used for empty, out-of-range and not-found messages.
	 */
	private void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}	
}
