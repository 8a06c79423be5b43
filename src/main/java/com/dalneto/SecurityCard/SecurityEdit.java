/*
 * Android screen for creating or editing one security card: a name, a card number, a call-center
 * phone and a fixed-size array of codes shown in a grid. onCreate wires views and listeners, and
 * onResume either sends the user to the Password screen or, on the first pass after login, fills
 * m_strCodes with blanks or with the stored record for the id passed in the intent. Tapping a grid
 * cell opens a dialog that writes one entry of m_strCodes. The save button rejects gaps in the
 * codes before inserting or updating through DBAdapter. The options menu imports and exports
 * plain-text .card files in the backup folder, and m_bIsModify gates leaving the screen through a
 * discard confirmation.
 */
package com.dalneto.SecurityCard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dalneto.SecurityCard.Utils.FileIO;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SecurityEdit extends Activity {
	protected static final String DEBUG_TAG = "*** SecurityEdit ***";
	protected static final int DEF_ID = 32;
	
	private static final int DLG_CODEMODIFY = 1;
	/**
	 * Static, so it is shared by every instance; it is set by showDialog(int, int) before the
	 * dialog is built, read by onCreateDialog, and advanced in continue mode.
	 */
	private static int m_nSelectedPosition;
	
	private float m_fDpi;
	
	private InputMethodManager mInput;

	private DataSecurity mSecurityData;

	private DBAdapter mDB;
	
	/**
	 * Null until the first load in onResume; afterwards it holds CODE_MAX non-null entries, with
	 * "" marking an empty slot, which isCodeFound and getCodeLengthIndex rely on.
	 */
	private String [] m_strCodes;
	
	private GridView mCardView;
	private EditText mCardName;
	private EditText mCardNo;
	private EditText mCallCenter;
	private Spinner mCodeLength;
	private Button mBtnSave;
	private Button mBtnCancel;
	
	/**
	 * Values above 0 mean an existing record is edited; 0 or less, including the -1 default, means
	 * a new card is appended.
	 */
	private int m_nId;
	/**
	 * Carried unchanged from the loaded record into setImgId on save; new cards use 0.
	 */
	private int m_nImageId;
	
	/**
	 * Set by any text change, by an accepted code edit, and by import; cleared after data is
	 * loaded so that loading itself does not count as an edit.
	 */
	private boolean m_bIsModify;
	
	/**
	 * True only until the first load in onResume, so later resumes keep the codes being edited
	 * instead of reloading them.
	 */
	private boolean m_bDataRefresh;
	
	/**
	 * Kept so that deleting a single file from a row can close the whole import list.
	 */
	private AlertDialog mDlgImport;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.securityedit_layout);

		Configuration.setContext(this);
		
		// A failed folder check only shows a toast; the screen still opens.
		if(!Configuration.isBackupFolder()) 
			showMessage(R.string.message_backupFolder_createFailed);
		
		m_nId = getIntent().getIntExtra(SecurityCard.EXTRA_SELECT_ID, -1);
		// Stays null until onResume loads data, so code-reading helpers must tolerate null.
		m_strCodes = null;
		m_bIsModify = false;
		m_bDataRefresh = true;
		
		mInput = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		mCardView = (GridView)findViewById(R.id.securityEdit_list_code);
		mCardName = (EditText)findViewById(R.id.securityEdit_edit_title);
		mCardNo = (EditText)findViewById(R.id.securityEdit_edit_no);
		mCallCenter = (EditText)findViewById(R.id.securityEdit_edit_call);
		mCodeLength = (Spinner)findViewById(R.id.securityEdit_spn_length);
		mBtnSave = (Button)findViewById(R.id.securityEdit_btn_ok);
		mBtnCancel = (Button)findViewById(R.id.securityEdit_btn_cancel);
		
		// The watcher also fires on programmatic setText, for example when onResume or import
		// fills the fields, so any such path marks the form modified.
		mCardName.addTextChangedListener(mTextWatcher);
		mCardNo.addTextChangedListener(mTextWatcher);
		mCallCenter.addTextChangedListener(mTextWatcher);
		
		ImageView mBtnMenu = (ImageView)findViewById(R.id.ecurityEdit_btn_menu);
		mBtnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}});
		
		LinearLayout mCodeLengthLayout = (LinearLayout)findViewById(R.id.securityEdit_length_layout);
		// The length choice is opened only while every code is empty, because all codes share one
		// length and changing it later would leave stored codes of the wrong size.
		mCodeLengthLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isCodeFound())
					Toast.makeText(SecurityEdit.this, R.string.securityEdit_message_lengthFailed, Toast.LENGTH_LONG).show();
				else
					mCodeLength.showContextMenu(); 
			}
		});
		
		m_fDpi = Configuration.getDensityDpi(this);
		// The grid height is derived from CODE_MAX so that every slot fits; onConfigurationChanged
		// recomputes it.
		mCardView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				Configuration.getGridViewHeight(this, m_fDpi, DataSecurity.CODE_MAX)));
		mCardView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long imgId)
			{
				// Goes through the private overload so the tapped position is recorded before the
				// dialog is built.
				showDialog(DLG_CODEMODIFY, position);
			} 
		});
		
		// Uses the same m_nId > 0 test as the save path, so the label matches whether an update or
		// an insert will happen.
		mBtnSave.setText(m_nId > 0 ? R.string.text_modify : R.string.text_append);
		mBtnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The name is trimmed both for this check and when saved; the card number is
				// checked trimmed but saved as typed.
				if(TextUtils.isEmpty(mCardName.getText().toString().trim())) {
					showMessage(R.string.securityEdit_message_nameFailed);
					mCardName.requestFocus();
					showSoftKeyboard();
				} else if(TextUtils.isEmpty(mCardNo.getText().toString().trim())) {
					showMessage(R.string.securityEdit_message_numberFailed);
					mCardNo.requestFocus();
					showSoftKeyboard();
				} else {
					// Codes must be entered without gaps
					boolean bFlagEmpty = false;
					// Trace with codes "12", "", "34": at i=1 the flag is set, at i=2 a non-empty
					// code follows it, so the save stops with codeFailed. Trailing blanks after
					// the last code pass.
					for(int i=0; i < DataSecurity.CODE_MAX; i++) {
						if(bFlagEmpty && !TextUtils.isEmpty(m_strCodes[i])) {
							showMessage(R.string.securityEdit_message_codeFailed);
							return;
						}

						if(TextUtils.isEmpty(m_strCodes[i]))
							bFlagEmpty = true;
					}

					// mSecurityData exists only when an existing record was loaded in onResume; a
					// new card gets its object built here from m_strCodes.
					if(mSecurityData == null)
						mSecurityData = new DataSecurity(m_strCodes);
					else
						mSecurityData.setCodes(m_strCodes);
					mSecurityData.setCardName(mCardName.getText().toString().trim());
					mSecurityData.setCardNo(mCardNo.getText().toString());
					mSecurityData.setPhone(mCallCenter.getText().toString());
					mSecurityData.setImgId(m_nImageId);

					boolean bFlagSuccess = false;

					// The database is opened and closed within this one click; no connection is
					// held between calls.
					mDB = new DBAdapter(SecurityEdit.this);
					mDB.open();
					if(m_nId > 0) {
						if(mDB.updateSecurity(m_nId, mSecurityData)) {
							showMessage(R.string.securityEdit_message_modifySuccess);
							bFlagSuccess = true;
						} else 
							showMessage(R.string.securityEdit_message_modifyFailed); 
					} else {
						if(mDB.insertSecurity(mSecurityData) > 0) {
							showMessage(R.string.securityEdit_message_insertSuccess);
							bFlagSuccess = true;
						} else
							showMessage(R.string.securityEdit_message_insertFailed);
					}
					mDB.close();

					// On success the launching intent is returned with RESULT_DATABASE_CHANGED so
					// the caller can reload; on failure the screen stays open and a second toast
					// follows the first.
					if(bFlagSuccess) {
						Intent mResult = getIntent();
						mResult.putExtra(SecurityCard.RESULT_DATABASE_CHANGED, true);
						setResult(RESULT_OK, mResult);
						finish();
					} else
						showMessage(R.string.securityEdit_message_processFailed);
				}
			}
		});
		
		mBtnCancel.setText(R.string.text_cancel);
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// isModify returns true after showing the discard confirmation, whose OK button
				// finishes the screen; when nothing changed it returns false and the screen
				// finishes here.
				if(!isModify())
					finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		// Without a login nothing is loaded in this pass; onActivityResult sets the login flag,
		// and because Android calls it before the next onResume, that next pass loads the data.
		if(!Configuration.isLogin(this)) {
			if(Password.m_lAccessTime <= 0)
				Password.destroy();
			
			startActivityForResult(new Intent(SecurityEdit.this, Password.class), Password.REQUEST_IS_LOGIN);
		} else {
			if(m_bDataRefresh) {
				m_bDataRefresh = false;
				
				// A new card starts with every slot blank and image id 0.
				if(m_nId <= 0) {
					m_strCodes = new String[DataSecurity.CODE_MAX];
					for(int i = 0; i < m_strCodes.length; i++)
						m_strCodes[i] = "";
					m_nImageId = 0;
				} else {
					mDB = new DBAdapter(SecurityEdit.this);
					mDB.open();
		   			mSecurityData = mDB.getSecurityData(m_nId, false);
		   			mDB.close();
		   			
					if(mSecurityData != null) {
						mCardName.setText(mSecurityData.getCardName());
						mCardNo.setText(mSecurityData.getCardNo());
						mCallCenter.setText(mSecurityData.getPhone());
						m_nImageId = mSecurityData.getImgId();
						
						// Stored codes are copied into exactly 35 slots. Short arrays are padded
						// with "" and extra codes are dropped. If no data is found, the screen
						// closes, as BankEdit does.
						m_strCodes = new String[DataSecurity.CODE_MAX];
						String [] strCodes = mSecurityData.getCodeArray();
						for(int i = 0; i < m_strCodes.length; i++)  {
							if(i < strCodes.length)
								m_strCodes[i] = strCodes[i];
							else
								m_strCodes[i] = "";
						}
					} else {
						// super.onResume must still run before the early return, since Android
						// requires the super call in every onResume.
						showMessage(R.string.securityView_message_notFound);
						finish();
						super.onResume();
						return;
					}
				}
				
				// Reset here because the setText calls above triggered the text watcher.
				m_bIsModify = false;
				// A fresh adapter rebinds the grid to the array just loaded.
				mCardView.setAdapter(new CardAdapter());
			}
			
			// Runs on every resume, not only after a load: the spinner follows the length of the
			// first stored code and is locked while any code exists.
			mCodeLength.setSelection(getCodeLengthIndex());
			if(isCodeFound())
				mCodeLength.setClickable(false);
			else
				mCodeLength.setClickable(true);
		}
		
		super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		// Only orientation changes recompute the grid height; other configuration changes keep the
		// current size.
		if(newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT)
			mCardView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					Configuration.getGridViewHeight(this, m_fDpi, DataSecurity.CODE_MAX))); 
		
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_IS_LOGIN is the Password screen. Without a confirmed login, result_finish_all is
		// passed back and this screen closes.
		if(resultCode == RESULT_OK && requestCode == Password.REQUEST_IS_LOGIN) {
			// Setting the shared login flag here lets the onResume that follows load the screen's
			// data.
			if(data.getBooleanExtra(Password.RESULT_LOGIN_STATUS, false)) {
				Configuration.STATE_IsLogin = true;
			} else {
				Intent mResult = getIntent();
				mResult.putExtra(SecurityCard.RESULT_FINISH_ALL, true);
				setResult(RESULT_OK, mResult);
				finish();
			}
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Each key event refreshes the last-use time first. For back: when nothing is modified,
		// ACTION_DOWN reads false and ACTION_UP calls isModify, which returns false, so both reach
		// super and back behaves normally; when modified, both are swallowed and only the release
		// shows the confirmation.
		Configuration.setLasttime();

		// With unsaved changes, back is not passed on. isModify shows the discard confirmation
		// instead, once per press: on the key's release.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_DOWN ? m_bIsModify : isModify()))
			return false;
		else
			return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches refresh the same time stamp as keys before normal dispatch.
		Configuration.setLasttime();
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.securityEdit_menu_import)
			.setIcon(android.R.drawable.stat_sys_download_done)
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menu) {
					final List<String> mFileList = new ArrayList<String>(); 
					// strFiles and mFileList share indices, so the id passed to the list click
					// picks the same file in both.
					final String [] strFiles = FileIO.getFilenames(Configuration.Path.BACKUP_FULL, "card", FileIO.OrderBy.NAME_ASC);
					
					for(int i = 0; i < strFiles.length; i++)
						mFileList.add(strFiles[i].replace(".card", ""));
					
					if(strFiles.length > 0) {
						mDlgImport = new AlertDialog.Builder(SecurityEdit.this)
							.setTitle(R.string.securityEdit_dialog_importTitle)
							.setAdapter(new ImportAdapter(SecurityEdit.this, -1, mFileList), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dlg, int id) {
									String [] strContent = null;
									try{
										// The file is read as lines: card number, call center,
										// then comma-separated codes, the layout the export
										// writes. On a read error a toast appears and the list
										// stays open.
										strContent = FileIO.load(Configuration.Path.BACKUP_FULL + "/" + strFiles[id]).split("\n");
									} catch(Exception e) {
										showMessage(R.string.securityEdit_dialog_importFailed);
										return;
									}
									
									// Trace: an export with no codes is "1234\n555\n\n", and split
									// drops trailing empty strings, leaving two lines, so
									// importNoSecurity is shown. With codes 12 and 34 the file is
									// "1234\n555\n12,34\n", which gives three lines.
									if(strContent.length >= 3) {   
										// The card name comes from the file name, not from the
										// file's content.
										mCardName.setText(mFileList.get(id));
										mCardNo.setText(strContent[0]);
										mCallCenter.setText(strContent[1]);		
										
										// Codes beyond the array size are dropped and missing ones
										// become ""; their lengths are not checked against the
										// selected code length.
										String [] strCodes = strContent[2].split(",");	
										for(int i = 0; i < m_strCodes.length; i++)
											m_strCodes[i] = (i < strCodes.length) ? strCodes[i] : "";
										
										mCardView.setAdapter(new CardAdapter());
										mCodeLength.setSelection(getCodeLengthIndex());
										showMessage(R.string.securityEdit_dialog_importSuccess);
										// The list is dismissed only after a successful import, so
										// a failed file can be retried or another one picked.
										dlg.dismiss();
									} else {
										showMessage(R.string.securityEdit_dialog_importNoSecurity);
									} 
								}}).setNeutralButton(R.string.securityEdit_dialog_importDeleteAllButton,  new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dlg, int btn) {
										new AlertDialog.Builder(SecurityEdit.this)
											.setMessage(R.string.securityEdit_dialog_importDeleteAllMessage)
											.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dlg, int btn) {
													// Only successful deletions are counted; with three
													// files and one failure, one failure toast appears
													// and the summary reports 2.
													int nDeleteCount = 0;
													for(int i = 0; i < strFiles.length; i++) {
														if(!FileIO.delete(Configuration.Path.BACKUP_FULL + "/" + strFiles[i]))
															showMessage(String.format(getResources().getString(R.string.securityEdit_dialog_importDeleteAllFailed), strFiles[i]));
														else
															nDeleteCount++;
													}
													
													Configuration.showMessage(SecurityEdit.this, 
															String.format(getResources().getString(R.string.securityEdit_dialog_importDeleteAllSuccess), nDeleteCount));
													
													dlg.cancel();
												}})
											.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.cancel();
												}}).show();
									}})
							.show();							
					} else {
						mDlgImport = new AlertDialog.Builder(SecurityEdit.this)
							.setTitle(R.string.securityEdit_dialog_importTitle)
							.setMessage(R.string.securityEdit_dialog_importNoFiles)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() { 
								@Override
								public void onClick(DialogInterface dlg, int btn) {
									dlg.dismiss();
								}}).show();
					}
					
					return true;
				}});
		
		menu.add(R.string.securityEdit_menu_export)
			.setIcon(android.R.drawable.stat_sys_upload_done)
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menu) {
					// These checks use the untrimmed text, unlike save; the name becomes the file
					// name.
					if(TextUtils.isEmpty(mCardName.getText().toString())) {
						showMessage(R.string.securityEdit_message_nameFailed);
						mCardName.requestFocus();
					} else if(TextUtils.isEmpty(mCardNo.getText().toString())) {
						showMessage(R.string.securityEdit_message_numberFailed);
						mCardNo.requestFocus();
					} else {
						new AlertDialog.Builder(SecurityEdit.this)
							.setTitle(R.string.securityEdit_dialog_exportTitle)
							.setMessage(R.string.securityEdit_dialog_exportMessage)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dlg, int btn) {
									// Format: card number, call center, comma-separated codes
									String strContent = "";
									// Trace: number "1234", call "555", codes "12", "34", "" gives
									// "1234\n555\n12,34\n". The loop stops at the first empty
									// slot, so codes after a gap are not written, and a fully
									// filled array ends without a newline.
									strContent += mCardNo.getText().toString() + "\n";
									strContent += mCallCenter.getText().toString() + "\n";
									
									for(int i = 0; i < m_strCodes.length; i++) {
										if(TextUtils.isEmpty(m_strCodes[i])) {
											strContent += "\n";
											break;
										}
										String strValue = (i > 0) ? "," : "";
										strContent += (strValue + m_strCodes[i]);
									}
									
									try {
										// The file is the name plus ".card" in the backup folder;
										// import strips that suffix back off, so the name survives
										// a round trip.
										FileIO.save(Configuration.Path.BACKUP_FULL + "/" + mCardName.getText().toString() + ".card", strContent);
										showMessage(R.string.securityEdit_dialog_exportSuccess);
									} catch(Exception e) {
										showMessage(R.string.securityEdit_dialog_exportFailed);
									}
								}}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dlg, int btn) {
										dlg.cancel();
									}}).show();
					}
					
					return true;
				}});
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * removeDialog drops any cached instance, so onCreateDialog builds a new dialog for this
	 * position; otherwise showDialog would reuse the one built for an earlier slot.
	 */
	private void showDialog(int id, int position) {
		m_nSelectedPosition = position;
		removeDialog(id);
		showDialog(id);
	}
	
	@Override
	@SuppressLint("InflateParams")
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case DLG_CODEMODIFY:
			AlertDialog.Builder mDlg = new AlertDialog.Builder(this);
			LayoutInflater mInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View mView = mInflater.inflate(R.layout.securityedit_dialog_layout, null);

			LinearLayout mLayout = (LinearLayout)mView.findViewById(R.id.securityEdit_dialog_layout);
			mLayout.setBackgroundDrawable(Configuration.getDrawable(
					Configuration.getDensityDpi(this), 
					mLayout.getWidth(), 
					mLayout.getHeight(),
					0xFF333333, 
					new float[]{ 5, 5, 5, 5, 5, 5, 5, 5 }));

			// A three-digit spinner selection gives CODE_LENGTH_THREE; any other selection gives
			// the default length. Both the input filter and the OK check use this value.
			final int nCodeLength = (mCodeLength.getSelectedItemPosition() == DataSecurity.CODE_LENGTH_INDEXTHREE) ? DataSecurity.CODE_LENGTH_THREE : DataSecurity.CODE_LENGTH_DEFAULT;
			final TextView mCodeCount = (TextView)mView.findViewById(R.id.securityEdit_dialog_text_count);
			// Shows the slot number 1-based, so position 0 is labelled 1.
			mCodeCount.setText(String.format(getResources().getString(R.string.securityEdit_dialog_codeNumber), m_nSelectedPosition + 1));
			
			final EditText mCodeNumber = (EditText)mView.findViewById(R.id.securityEdit_dialog_edit_code);
			mCodeNumber.setText(m_strCodes[m_nSelectedPosition]);
			mCodeNumber.setSelection(m_strCodes[m_nSelectedPosition].length());
			
			mCodeNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus)
						mInput.showSoftInput(mCodeNumber, 0);
				}});
			// The filter caps typing at the code length; the OK handler enforces the lower bound.
			mCodeNumber.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(nCodeLength) });
			
			showSoftKeyboard();

			final ToggleButton mContinue = (ToggleButton)mView.findViewById(R.id.securityEdit_dialog_toggle_continue);
			
			mView.findViewById(R.id.securityEdit_dialog_btn_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String strNumber = mCodeNumber.getText().toString();
					// With length 4: empty slot and "12" is rejected, as is an empty slot with
					// empty input; a filled slot with "" is accepted and clears it; a filled slot
					// with "56" is rejected.
					if((TextUtils.isEmpty(m_strCodes[m_nSelectedPosition]) && strNumber.length() < nCodeLength)
							|| (!TextUtils.isEmpty(m_strCodes[m_nSelectedPosition]) && strNumber.length() > 0 && strNumber.length() < nCodeLength))
						showMessage(String.format(getResources().getString(R.string.securityEdit_dialog_codeLengthFailed), nCodeLength));
					else {
						m_strCodes[m_nSelectedPosition] = strNumber;
						m_bIsModify = true;
						// The grid is rebuilt with a new adapter so the changed cell shows at
						// once.
						mCardView.setAdapter(new CardAdapter());

						if(isCodeFound())
							mCodeLength.setClickable(false);
						else
							mCodeLength.setClickable(true);

						// Continue mode moves on to the next code
						if(mContinue.isChecked() && m_nSelectedPosition < DataSecurity.CODE_MAX - 1) {
							m_nSelectedPosition++;
							mCodeCount.setText(String.format(getResources().getString(R.string.securityEdit_dialog_codeNumber), m_nSelectedPosition + 1));
							mCodeNumber.setText(m_strCodes[m_nSelectedPosition]);
							mCodeNumber.setSelection(m_strCodes[m_nSelectedPosition].length());
						} else {
							if(mInput.isActive())
								mInput.hideSoftInputFromWindow(mCodeNumber.getWindowToken(), 0);
							// Removing the dialog rather than dismissing it makes the next tap
							// build a fresh one for the new position.
							removeDialog(id);
						}
					}
				}});
			mView.findViewById(R.id.securityEdit_dialog_btn_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mInput.isActive())
						mInput.hideSoftInputFromWindow(mCodeNumber.getWindowToken(), 0);
					removeDialog(id);
				}});

			mDlg.setTitle(R.string.securityEdit_dialog_codeTitle).setView(mView);
			dialog = mDlg.create();
			break;
		}
		
		return dialog;
	}
	
	/**
	 * Returns true when any slot holds a code; a null array or all-blank slots give false. Entries
	 * must be non-null.
	 */
	private boolean isCodeFound() {
		if(m_strCodes != null) {
			for(int i = 0; i < m_strCodes.length; i++) {
				if(m_strCodes[i].length() > 0)
					return true;
			}
		}
		
		return false;
	}

	/**
	 * Only the first non-empty code decides: a length equal to CODE_LENGTH_THREE selects the
	 * three-digit index, and any other length, or no code at all, selects the four-digit index.
	 */
	private int getCodeLengthIndex() {
		if(m_strCodes != null) {
			for(int i = 0; i < m_strCodes.length; i++) {
				if(m_strCodes[i].length() > 0)
					return (m_strCodes[i].length() == DataSecurity.CODE_LENGTH_THREE) ? DataSecurity.CODE_LENGTH_INDEXTHREE : DataSecurity.CODE_LENGTH_INDEXFOUR;
			}
		}

		return DataSecurity.CODE_LENGTH_INDEXFOUR;
	}

	private void showMessage(int resId) {
		Toast.makeText(SecurityEdit.this, resId, Toast.LENGTH_LONG).show();
	}
	
	private void showMessage(String msg) {
		Toast.makeText(SecurityEdit.this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Runs on a timer thread after 300 ms; it toggles rather than shows, so the result depends on
	 * whether the keyboard is already up.
	 */
	private void showSoftKeyboard() {
		new Timer().schedule(new TimerTask() {
			public void run() {
				mInput.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 300);
	}
	
	/**
	 * Returns true and shows the discard confirmation when changes exist; OK finishes without
	 * saving and cancel keeps editing. On false the caller must finish the screen itself.
	 */
	private boolean isModify() {
		boolean result = false;
		if (m_bIsModify) {
			result = true;
			new AlertDialog.Builder(SecurityEdit.this)
				.setTitle(R.string.securityEdit_dialog_isModifyTitle)
				.setMessage(R.string.securityEdit_dialog_isModifyMessage)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int arg1) {
						finish();
					}}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int arg1) {
							dlg.cancel();
						}}).show();
		}
		
		return result;
	}
	
	/**
	 * One grid cell per slot, reading m_strCodes directly; after each edit or import the adapter
	 * is replaced rather than notified.
	 */
	class CardAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return m_strCodes.length;
		}

		@Override
		public Object getItem(int position) {
			return m_strCodes[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
	        if(convertView == null) {
	        	LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	        	convertView = mInflater.inflate(R.layout.numberview_layout, null);	
	        	
	        	mHolder = new ViewHolder();
	        	mHolder.mTextNumber = (TextView)convertView.findViewById(R.id.number_label_number);
	        	mHolder.mTextCode = (TextView)convertView.findViewById(R.id.number_label_code);
	        	convertView.setTag(mHolder);
	        } else {
	        	mHolder = (ViewHolder)convertView.getTag();
	        }
			
	        // Cells are numbered from 1; empty slots show the placeholder on white and filled ones
	        // show the code on yellow.
	        mHolder.mTextNumber.setText("" + (position + 1));
	        if(TextUtils.isEmpty(m_strCodes[position])) {
	        	mHolder.mTextCode.setText(R.string.securityEdit_label_codeEmpty);
	        	mHolder.mTextCode.setBackgroundColor(Color.WHITE);
	        } else {
	        	mHolder.mTextCode.setText(m_strCodes[position]);
	        	mHolder.mTextCode.setBackgroundColor(Color.YELLOW);
	        }
			
			return convertView;
		}
		
		class ViewHolder {
			private TextView mTextNumber;
			private TextView mTextCode;
		}
			
	}

	/**
	 * Lists backup file names without the extension, each row with its own delete icon.
	 */
	class ImportAdapter extends ArrayAdapter<String> {
		public ImportAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
	        if(convertView == null) {
	        	LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	        	convertView = mInflater.inflate(R.layout.securityedit_import_item_layout, null);
	        	
	        	mHolder = new ViewHolder();
	        	mHolder.mTextName = (TextView)convertView.findViewById(R.id.cardEdit_import_item_text_name);
	        	mHolder.mImgDelete = (ImageView)convertView.findViewById(R.id.cardEdit_import_item_img_delete);
	        	convertView.setTag(mHolder);
	        } else {
	        	mHolder = (ViewHolder)convertView.getTag();
	        }
	        
	        // The item is the name without ".card"; the full path is rebuilt with the suffix
	        // before deletion.
	        final String strFilename = this.getItem(position);
	        if(strFilename != null) {
	        	mHolder.mTextName.setText(strFilename);
	        	mHolder.mImgDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(SecurityEdit.this)
							.setTitle(R.string.securityEdit_dialog_importDeleteTitle)
							.setMessage(String.format(getResources().getString(R.string.securityEdit_dialog_importDeleteMessage), strFilename))
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String strFullFileName = Configuration.Path.BACKUP_FULL + "/" + strFilename + ".card";
									// If the file no longer exists, nothing is deleted and only
									// the confirmation closes.
									if(FileIO.isFile(strFullFileName)) {
										if(FileIO.delete(strFullFileName)) {
											// The open list still holds the deleted name in its
											// captured arrays, so it is closed; reopening the menu
											// reads the folder again.
											if(mDlgImport != null) {
												mDlgImport.cancel();
												mDlgImport = null;
											} 
											Configuration.showMessage(SecurityEdit.this, 
													String.format(getResources().getString(R.string.securityEdit_dialog_importDeleteSuccess), strFilename));
										} else
											Configuration.showMessage(SecurityEdit.this,
													R.string.securityEdit_dialog_importDeleteFailed);
									} 
									dialog.dismiss();
								}}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}}).show();
					}});
	        }
	        
	        return convertView;
		}
		
		class ViewHolder {
			private TextView mTextName;
			private ImageView mImgDelete;
		}
	}
	
	/**
	 * Only marks the form modified; it fires for programmatic changes too, which is why onResume
	 * clears the flag after loading.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) { }
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { 
			m_bIsModify = true;
		}
	};
}
