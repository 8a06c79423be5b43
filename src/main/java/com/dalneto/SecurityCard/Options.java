/*
 * Provides the settings screen: a ListView of option rows, grouped under section headers, for the
 * password, auto-lock delay and timeout, database backup, restore and reset, sort order,
 * notification and quit check. onResume either sends the user to the Password activity or rebuilds
 * every row from Configuration, DBAdapter and the backup folder. The item click handler dispatches
 * on the row's index, so its case numbers must match the order in which onResume adds rows.
 * Choices are written back to Configuration, and flags for the caller are added as extras on the
 * intent that is returned as this activity's result.
 */
package com.dalneto.SecurityCard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalneto.SecurityCard.Utils.FileIO;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Options extends Activity
{
	protected final static String DEBUG_TAG = "*** Options ***";

	/**
	 * Base value for dialog ids; the password dialog id is offset from it.
	 */
	protected final static int DEF_ID = 21;
	private final static int DLG_PASSWORD = DEF_ID + 20;
	
	/**
	 * Set while the login Password activity is running so repeated onResume calls don't start it a
	 * second time; it is cleared in onActivityResult.
	 */
	private boolean m_bIsPasswordRunning = false;
	private ListView mOptionList;
	private List<OptionData> mOptionListData;
	private OptionAdapter mAdpt;
	private Intent mResult;
	
	/**
	 * Static, so the saved scroll position outlives this instance and is restored by
	 * setSelectionFromTop each time the list is rebuilt.
	 */
	private static int m_nLastPosition;
	private static int m_nLastScrollY;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.options_layout);
		
		// The context is set before any other Configuration call in this method, including the
		// backup-folder check.
		Configuration.setContext(this);
		if(!Configuration.isBackupFolder()) showToast(R.string.message_backupFolder_createFailed);
    	
    	// The launching intent is returned as the result with RESULT_OK from the start, so leaving
    	// by Back still reports OK. Extras added later by setResult(String) go onto this same
    	// intent.
    	mResult = getIntent();
    	setResult(RESULT_OK, mResult);
        
        mOptionList = (ListView) findViewById(R.id.options_list);
        mOptionList.setOnScrollListener(new AbsListView.OnScrollListener()
        {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Position and pixel offset are recorded only once scrolling stops. The offset is
				// the top of the first visible child, so onResume can put the list back at the
				// exact same spot.
				if(scrollState == SCROLL_STATE_IDLE)
				{
					m_nLastPosition = view.getFirstVisiblePosition();
					m_nLastScrollY = view.getChildAt(0).getTop();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{}
		});
        mOptionList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
        	@SuppressLint("InflateParams")
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
			{
				boolean bChecked;
				String strTarget;
				
				OptionData mOptData;
				try
				{
					// Items that are not OptionData are ignored rather than crashing the click
					// handler.
					mOptData = (OptionData) parent.getItemAtPosition(position);
				}
				catch(ClassCastException e)
				{
					return;
				}
				// Disabled rows do nothing. For example, the delay and timeout rows are built
				// disabled while no password is stored.
				if(!mOptData.m_bEnabled) return;
				
				// Each case number is a row index in the order onResume adds rows: 0, 4 and 8 are
				// section headers; 1 to 3 are password rows; 5 to 7 are database rows; 9 to 12 are
				// the remaining rows.
				switch(position)
				{
					case  1:
						// The managed dialog is removed first so onCreateDialog builds it again,
						// picking the new or modify title from the current password state.
						removeDialog(DLG_PASSWORD);
						// When a password exists, the user must confirm it through Password first.
						// The dialog opens only once onActivityResult sees a successful
						// REQUEST_IS_CHECK.
						if(DBAdapter.getPassword(Options.this).length() > 0)
						{
							startActivityForResult(new Intent(Options.this, Password.class), Password.REQUEST_IS_CHECK);
						}
						else
						{
							showDialog(DLG_PASSWORD);
						}
						break;
					case  2:
        				new AlertDialog.Builder(Options.this)
							.setTitle(R.string.options_passwordDelay_big)
							.setSingleChoiceItems(getResources().getStringArray(R.array.options_delayTime), Configuration.getDelay(), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dlg, int id)
								{
									// The chosen list index is stored as the delay itself, and the
									// tapped row's subtitle is updated in place without rebuilding
									// the list.
									Configuration.setDelay(id);
									((TextView) view.findViewById(R.id.options_item_label_small))
										.setText(id > 0? String.format(getResources().getString(R.string.options_passwordDelay_small1), id) : getResources().getString(R.string.options_passwordDelay_small2));
									dlg.dismiss();
								}
							})
							.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.cancel();
								}
							})
		        			.show();
        				break;
					case  3:
        				new AlertDialog.Builder(Options.this)
        					.setTitle(R.string.options_passwordTimeout_big)
        					.setSingleChoiceItems(getResources().getStringArray(R.array.options_autoLogout), Configuration.getTimeout() / 10, new DialogInterface.OnClickListener()
        					{
        						@Override
        						public void onClick(DialogInterface dlg, int id)
        						{
        							Configuration.setTimeout(id * 10);
        							((TextView) view.findViewById(R.id.options_item_label_small))
        								.setText(id > 0? String.format(getResources().getString(R.string.options_passwordTimeout_small1), id * 10) : getResources().getString(R.string.options_passwordTimeout_small2));
        							dlg.dismiss();
        						}
        					})
        					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        					{
        						@Override
        						public void onClick(DialogInterface dialog, int which)
        						{
        							dialog.cancel();
        						}
        					})
        					.show();
        				break;
					case  5:
						// Backup and restore both use a single fixed file name inside the backup
						// folder, so each new backup replaces the previous one.
						strTarget = Configuration.Path.BACKUP_FULL + "/" + DBAdapter.getDatabaseName();
						File mDbFile = new File(DBAdapter.getDatabasePath(Options.this));
						if(mDbFile.exists())
						{
							// An existing backup file is only overwritten after the user confirms.
							// With no file present, the copy runs at once.
							if(FileIO.isFile(strTarget))
							{
								new AlertDialog.Builder(Options.this)
			    					.setTitle(R.string.options_dbBackup_big)
			    					.setMessage(R.string.options_dbBackup_message)
			    					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			    					{
				    					@Override
										public void onClick(DialogInterface dlg, int btn)
				    					{
											dbBackup();
				    					}
			    					})
			    					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
			    					{
			    						@Override
										public void onClick(DialogInterface dlg, int btn)
										{
			    							dlg.cancel();
										}
			    					})
			    					.show();
							}
							else
							{
								dbBackup();
							}
						}
						else
						{
							showToast(R.string.options_dbBackup_messageFailed);
						}
						break;
					case  6:
						strTarget = Configuration.Path.BACKUP_FULL + "/" + DBAdapter.getDatabaseName();
						if(FileIO.isFile(strTarget))
						{
    						final String strTarget2 = strTarget;
							new AlertDialog.Builder(Options.this)
		    					.setTitle(R.string.options_dbRestore_big)
		    					.setMessage(R.string.options_dbRestore_message)
		    					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		    					{
									@Override
									public void onClick(DialogInterface dlg, int btn)
									{
										// The backup is copied over the live database file. On
										// success the caller is flagged that the database changed,
										// and onResume is called directly to rebuild the rows.
										if(FileIO.copy(strTarget2, getDatabasePath(DBAdapter.getDatabaseName()).toString()))
										{
											setResult(SecurityCard.RESULT_DATABASE_CHANGED);
											Configuration.showMessage(Options.this, R.string.options_dbRestore_messageSuccess);
										}
										else
										{
											Configuration.showMessage(Options.this, R.string.options_dbRestore_messageFailed);
										}
										onResume();
										dlg.dismiss();
									}
		    					})
		    					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
		    					{
									@Override
									public void onClick(DialogInterface dlg, int which)
									{
										dlg.cancel();
									}
		    					})
		    					.show();
						}
						else
						{
							showToast(R.string.options_dbRestore_messageNoFile);
						}
						break;
					case  7:
						LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						final View mView = inflate.inflate(R.layout.options_check_layout, null);
						final CheckBox mCheck = (CheckBox) mView.findViewById(R.id.options_check_chk);
						mCheck.setText(R.string.options_dbReset_check);
						new AlertDialog.Builder(Options.this)
							.setTitle(R.string.options_dbReset_big)
							.setMessage(R.string.options_dbReset_message)
							.setView(mView)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dlg, int btn)
								{
									// The reset runs only if the checkbox inside the dialog is
									// ticked; otherwise a message is shown and the database is
									// left alone.
									if(mCheck.isChecked())
									{
										DBAdapter mDB = new DBAdapter(Options.this);
										mDB.init();
										setResult(SecurityCard.RESULT_DATABASE_CHANGED);
										Configuration.showMessage(Options.this, R.string.options_dbReset_messageSuccess);
									}
									else
									{
										Configuration.showMessage(Options.this, R.string.options_dbReset_checkFailed);
									}
									dlg.dismiss();
								}
                    		})
                    		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                    		{
								@Override
								public void onClick(DialogInterface dlg, int btn)
								{
									dlg.cancel();
								}
                    		})
                    		.show();
						break;
					case  9:
						new AlertDialog.Builder(Options.this)
							.setTitle(R.string.options_orderBy_big)
							.setSingleChoiceItems(getResources().getStringArray(R.array.options_sortBy), Configuration.getOrderBy(), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dlg, int which)
								{
									// The chosen index is stored as the sort order, and the caller
									// is flagged to refresh its list.
									Configuration.setOrderBy(which);
									setResult(SecurityCard.RESULT_REFRESH);
									dlg.dismiss();
								}
							})
							.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.cancel();
								}
							})
							.show();
						break;
					case 10:
						bChecked = Configuration.isNotifyShow();
						// The current state decides the action: a shown notification is cancelled
						// by SecurityCard.NOTIFY_ID, and otherwise a new one is posted. The stored
						// flag and the row's checkbox are then both inverted.
						if(bChecked) ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(SecurityCard.NOTIFY_ID);
						else Configuration.notifyShow(Options.this, getResources().getString(R.string.message_notifyText), SecurityCard.class);
						Configuration.setNotifyShow(!bChecked);
						((CheckBox) view.findViewById(R.id.options_item_check)).setChecked(!bChecked);
						break;
					case 11:
						// This only flips the stored flag and the visible checkbox; nothing else
						// changes here.
						bChecked = Configuration.isQuitChecked();
						Configuration.setQuitChecked(!bChecked);
						((CheckBox) view.findViewById(R.id.options_item_check)).setChecked(!bChecked);
						break;
					case 12:
						// Opens a web page through an ACTION_VIEW intent.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://author-blog.example/2017/03/blog-post.html")));
						break;
				}
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		// While not logged in, no rows are built and the Password activity is started instead. On
		// return, onActivityResult runs before onResume, so the list is built on that next pass.
		if(!Configuration.isLogin(getApplicationContext()))
		{
			if(!m_bIsPasswordRunning)
			{
				m_bIsPasswordRunning = true;
				startActivityForResult(new Intent(this, Password.class), Password.REQUEST_IS_LOGIN);
			}
		}
		else
		{
			// The list object is reused and cleared, so calling onResume directly after a change
			// rebuilds every row from current state.
			if(mOptionListData == null)			mOptionListData = new ArrayList<OptionData>();
			else								mOptionListData.clear();
			
			mOptionListData.add(new OptionData(R.string.options_section_password));
			String strPW = DBAdapter.getPassword(this);
			// The subtitle tells whether a password is set. The delay and timeout rows that follow
			// are enabled only when the stored password is non-empty.
			mOptionListData.add(new OptionData(R.string.options_password_big        , strPW.length() > 0? R.string.options_password_small2		: R.string.options_password_small1		, OptionData.Type.OTHER, true));
			mOptionListData.add(new OptionData(R.string.options_passwordDelay_big   , Configuration.getDelay() > 0? String.format(getResources().getString(R.string.options_passwordDelay_small1), Configuration.getDelay()) : getResources().getString(R.string.options_passwordDelay_small2), OptionData.Type.OTHER, strPW.length() > 0));
			mOptionListData.add(new OptionData(R.string.options_passwordTimeout_big, Configuration.getTimeout() > 0? String.format(getResources().getString(R.string.options_passwordTimeout_small1), Configuration.getTimeout()) : getResources().getString(R.string.options_passwordTimeout_small2), OptionData.Type.OTHER, strPW.length() > 0));
			
			mOptionListData.add(new OptionData(R.string.options_section_database));
			final String Folder = Configuration.Path.BACKUP_FULL;
			final String Extension = "db";
			// Files come back newest first, so index 0 is the most recent .db backup. A null or
			// empty result leaves the modified date null, and the generic subtitle is used.
			String[] strFiles = FileIO.getFilenames(Folder, Extension, FileIO.OrderBy.DATE_DESC);
			String strDbBackupFile; Date mDbBackupModified = null;
			if(strFiles != null && strFiles.length > 0)
			{
				strDbBackupFile = Folder + "/" + strFiles[0];
				mDbBackupModified = FileIO.getLastModified(strDbBackupFile);
			}
			// Date.getYear counts years from 1900 and getMonth starts at 0, so adding 1900 and 1
			// gives the calendar year and month passed to the format string.
			mOptionListData.add(new OptionData(R.string.options_dbBackup_big        , mDbBackupModified != null? String.format(getResources().getString(R.string.options_dbBackup_smallDate), mDbBackupModified.getYear() + 1900, mDbBackupModified.getMonth() + 1, mDbBackupModified.getDate()) : getResources().getString(R.string.options_dbBackup_small), OptionData.Type.OTHER, true));
			mOptionListData.add(new OptionData(R.string.options_dbRestore_big       , R.string.options_dbRestore_small, OptionData.Type.OTHER, true));
			mOptionListData.add(new OptionData(R.string.options_dbReset_big         , R.string.options_dbReset_small  , OptionData.Type.OTHER, true));
			
			mOptionListData.add(new OptionData(R.string.options_section_other));
			mOptionListData.add(new OptionData(R.string.options_orderBy_big         , R.string.options_orderBy_small  , OptionData.Type.OTHER, true));
			mOptionListData.add(new OptionData(R.string.options_notifyShow_big      , R.string.options_notifyShow_small, OptionData.Type.CHECK, true, Configuration.isNotifyShow()));
			mOptionListData.add(new OptionData(R.string.options_quitCheck_big       , R.string.options_quitCheck_small  , OptionData.Type.CHECK, true, Configuration.isQuitChecked()));
			mOptionListData.add(new OptionData(R.string.options_privacyPolicy_big   , R.string.options_privacyPolicy_small  , OptionData.Type.OTHER, true));
			
			// A new adapter is attached on each rebuild, then the saved position and offset are
			// applied.
			mAdpt = new OptionAdapter(this, 0, mOptionListData);
			mOptionList.setAdapter(mAdpt);
			
			mOptionList.setSelectionFromTop(m_nLastPosition, m_nLastScrollY);
		}
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The running flag is cleared for any login result, even a cancelled one, so the next
		// onResume can start Password again.
		if(requestCode == Password.REQUEST_IS_LOGIN) m_bIsPasswordRunning = false;
		if(resultCode != RESULT_OK) return;
		
		switch (requestCode)
		{
			case Password.REQUEST_IS_LOGIN:
				// A failed login does not keep the user on this screen: the result gets
				// RESULT_FINISH_ALL and the activity finishes.
				if(data.getBooleanExtra(Password.RESULT_LOGIN_STATUS, false)) Configuration.STATE_IsLogin = true;
				else
				{
					Intent mResult = getIntent();
					mResult.putExtra(SecurityCard.RESULT_FINISH_ALL, true);
					setResult(RESULT_OK, mResult);
					finish();
				}
				break;
			case Password.REQUEST_IS_CHECK:
				// Only a confirmed current password opens the change-password dialog.
				if(data.getBooleanExtra(Password.RESULT_LOGIN_STATUS, false)) showDialog(DLG_PASSWORD);
				break;
		}
	}
	
	@SuppressLint("InflateParams")
	@Override
	protected Dialog onCreateDialog(final int id)
	{
		AlertDialog.Builder mDlg = new AlertDialog.Builder(this);
		switch(id)
		{
			case DLG_PASSWORD:
				LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View mView = inflate.inflate(R.layout.dialog_password_layout, null);
				LinearLayout mLayout = (LinearLayout) mView.findViewById(R.id.dialog_password_layout);
				final TextView mTextMsg = (TextView) mView.findViewById(R.id.dialog_password_message);
				final EditText mEditPass = (EditText) mView.findViewById(R.id.dialog_password_edit_first);
				final EditText mEditConfirm = (EditText) mView.findViewById(R.id.dialog_password_edit_second);
				Button mBtnOK = (Button) mView.findViewById(R.id.dialog_password_btn_ok);
				Button mBtnCancel = (Button) mView.findViewById(R.id.dialog_password_btn_cancel);
				
				// The layout's background is built by Configuration.getDrawable from the screen
				// density, the layout's current size, a color and an eight-value float array.
				mLayout.setBackgroundDrawable(Configuration.getDrawable(Configuration.getDensityDpi(this), mLayout.getWidth(), mLayout.getHeight(),
					0xFF555555, new float[] { 5f, 5f, 5f, 5f, 5f, 5f, 5f, 5f }));
				
				// The extra message line and the modify title appear only when a password is
				// already stored.
				if(DBAdapter.getPassword(this).length() > 0)
				{
					mTextMsg.setVisibility(View.VISIBLE);
					mDlg.setTitle(R.string.options_passwordDlg_titleModify);
				}
				else
				{
					mTextMsg.setVisibility(View.GONE);
					mDlg.setTitle(R.string.options_passwordDlg_titleNew);
				}
				
				mDlg.setView(mView);
				mBtnOK.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						String strPassword = mEditPass.getText().toString();
						String strConfirm = mEditConfirm.getText().toString();
						// Checks run in order: empty password, then empty confirmation, then
						// mismatch. Each failure shows a toast, focuses the field and returns,
						// leaving the dialog open.
						if(TextUtils.isEmpty(strPassword))
						{
							showToast(R.string.options_passwordDlg_message_passwordEmpty);
							mEditPass.requestFocus();
							return;
						}
						else if(TextUtils.isEmpty(strConfirm))
						{
							showToast(R.string.options_passwordDlg_message_confirmEmpty);
							mEditConfirm.requestFocus();
							return;
						}
						else if(!strPassword.equals(strConfirm))
						{
							showToast(R.string.options_passwordDlg_message_confirmFailed);
							mEditConfirm.requestFocus();
							return;
						}
						else
						{
							// A positive return from setPassword counts as a save. A zero or
							// negative return shows the failure toast, and the dialog is still
							// removed.
							if(DBAdapter.setPassword(Options.this, strPassword) > 0)
							{
								// "0" releases the password
								if(strPassword.equals(Configuration.SECURITY_RELEASE_CODE))
								{
									showToast(R.string.options_passwordDlg_message_releaseSuccess);
									// After the release code is saved, the list is rebuilt in
									// place so the password-dependent rows show as disabled.
									onResume();
								}
								else
								{
									showToast(R.string.options_passwordDlg_message_saveSuccess);
									// After a real password is saved, the login state is cleared
									// and this screen closes.
									Configuration.STATE_IsLogin = false;
									finish();
								}
							}
							else
							{
								showToast(R.string.options_passwordDlg_message_saveFailed);
							}
							// The dialog is discarded instead of just dismissed, so the next
							// showDialog builds it fresh with empty fields.
							removeDialog(id);
						}
					}
				});
				mBtnCancel.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						removeDialog(id);
					}
				});
				return mDlg.create();
			default:
				return super.onCreateDialog(id);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		Configuration.setLasttime();
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Renders both section headers and option rows from one layout, showing one part and hiding
	 * the other, so any recycled view can serve either kind of row.
	 */
	class OptionAdapter extends ArrayAdapter<OptionData> implements Adapter
	{
		/**
		 * Caches the looked-up child views on each inflated row through setTag, so recycled rows
		 * skip findViewById.
		 */
		class ViewHolder
		{
			private TextView mTextSection;
			private RelativeLayout mLayoutItem;
			private TextView mTextBig;
			private TextView mTextSmall;
			private ImageView mImgColor;
			private ImageView mImgOther;
			private CheckBox mCheck;
		}
		
		public OptionAdapter(Context context, int textViewResourceId, List<OptionData> objects)
		{
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public int getItemViewType(int position)
		{
			OptionData mData = mOptionListData.get(position);
			return mData.isSection() ? 0 : 1;
		}
		
		@Override
		public boolean areAllItemsEnabled()
		{
			return false;
		}

		@Override
		public boolean isEnabled(int position)
		{
			return getItemViewType(position) != 0;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			OptionData mOptData = getItem(position);
			ViewHolder mHolder;
			if(convertView == null)
			{
				LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflate.inflate(R.layout.options_item_layout, null);
				
				mHolder = new ViewHolder();
				mHolder.mTextSection = (TextView) convertView.findViewById(R.id.options_item_section);
				mHolder.mLayoutItem = (RelativeLayout) convertView.findViewById(R.id.options_item_layout);
				mHolder.mTextBig = (TextView) convertView.findViewById(R.id.options_item_label_big);
				mHolder.mTextSmall = (TextView) convertView.findViewById(R.id.options_item_label_small);
				mHolder.mImgColor = (ImageView) convertView.findViewById(R.id.options_item_color);
				mHolder.mImgOther = (ImageView) convertView.findViewById(R.id.options_item_image);
				mHolder.mCheck = (CheckBox) convertView.findViewById(R.id.options_item_check);
				
				convertView.setTag(mHolder);
			}
			else
			{
				mHolder = (ViewHolder) convertView.getTag();
			}
			
			// Visibility is set on both branches every time, because a recycled view may last have
			// shown the other kind of row.
			if(mOptData.isSection())
			{
				mHolder.mTextSection.setVisibility(View.VISIBLE);
				mHolder.mLayoutItem.setVisibility(View.GONE);
				mHolder.mTextSection.setText(mOptData.m_strSection);
			}
			else
			{
				mHolder.mTextSection.setVisibility(View.GONE);
				mHolder.mLayoutItem.setVisibility(View.VISIBLE);
				
				mHolder.mTextBig.setText(mOptData.m_strBig);
				mHolder.mTextSmall.setText(mOptData.m_strSmall);
				switch(mOptData.getType())
				{
					// Check rows show only the checkbox, mirroring the stored checked and enabled
					// state.
					case OptionData.Type.CHECK:
						mHolder.mCheck.setChecked(mOptData.m_bChecked);
						mHolder.mCheck.setVisibility(View.VISIBLE);
						mHolder.mCheck.setEnabled(mOptData.m_bEnabled);
						mHolder.mImgColor.setVisibility(View.GONE);
						mHolder.mImgOther.setVisibility(View.GONE);
						break;
					case OptionData.Type.COLOR:
					case OptionData.Type.OTHER:
						// Only enabled rows get the more-options icon. The color swatch is shown
						// only for COLOR rows, using m_nColor as the background.
						if(mOptData.m_bEnabled)
						{
							mHolder.mImgOther.setImageResource(android.R.drawable.ic_menu_more);
							mHolder.mImgOther.setVisibility(View.VISIBLE);
						}
						else
						{
							mHolder.mImgOther.setVisibility(View.GONE);
						}
						
						if(mOptData.getType() == OptionData.Type.COLOR)
						{
							mHolder.mImgColor.setBackgroundColor(mOptData.m_nColor);
							mHolder.mImgColor.setVisibility(View.VISIBLE);
						}
						else
						{
							mHolder.mImgColor.setVisibility(View.GONE);
						}

						mHolder.mCheck.setVisibility(View.GONE);
						break;
				}

				// Enabled and disabled titles get different text colors, and the whole row is
				// enabled or disabled to match.
				if(mOptData.m_bEnabled)
				{
					mHolder.mTextBig.setTextColor(0xFFEEEEEE);
				}
				else
				{
					mHolder.mTextBig.setTextColor(0xFFAAAAAA);
				}
				
				convertView.setEnabled(mOptData.m_bEnabled);
			}
			
			return convertView;
		}
	}
	
	/**
	 * One list entry. It is either a section header, holding only a title, or an option row with a
	 * title, subtitle, kind, enabled flag and, for check and color kinds, a checked state or
	 * color.
	 */
	class OptionData
	{
		/**
		 * Kind constants. SECTION is what isSection tests for; the others choose how the adapter
		 * draws the row.
		 */
		class Type
		{
			public static final int SECTION = -1;
			public static final int OTHER = 1;
			public static final int CHECK = 2;
			public static final int COLOR = 3;
		}
		
		private String m_strSection;
		private String m_strBig;
		private String m_strSmall;
		
		private int m_nType;

		private boolean m_bEnabled;
		private boolean m_bChecked;
		private int m_nColor;
		
		/**
		 * Header entries leave the title, subtitle and enabled fields at their defaults. That is
		 * harmless here because isEnabled rejects them and the click handler returns for disabled
		 * entries.
		 */
		public OptionData(int resId)
		{
			m_strSection = getResources().getString(resId);
			m_nType = Type.SECTION;
		}
		
		public OptionData(int resBig, String small, int mode)
		{
			m_strBig = getResources().getString(resBig);
			m_strSmall = small;
			m_nType = mode;
			m_bEnabled = true;
			m_bChecked = false;
		}
		
		public OptionData(int resBig, String small, int mode, int color)
		{
			m_strBig = getResources().getString(resBig);
			m_strSmall = small;
			m_nType = mode;
			m_bEnabled = true;
			m_bChecked = false;
			m_nColor = color;
		}
		
		public OptionData(int resBig, int resSmall, int mode, boolean enabled)
		{
			m_strBig = getResources().getString(resBig);
			m_strSmall = getResources().getString(resSmall);
			m_nType = mode;
			m_bEnabled = enabled;
			m_bChecked = false;
		}
		
		public OptionData(int resBig, String small, int mode, boolean enabled)
		{
			m_strBig = getResources().getString(resBig);
			m_strSmall = small;
			m_nType = mode;
			m_bEnabled = enabled;
			m_bChecked = false;
		}
		
		/**
		 * Used for CHECK rows, where the checked state comes from Configuration at build time.
		 */
		public OptionData(int resBig, int resSmall, int mode, boolean enabled, boolean checked)
		{
			m_strBig = getResources().getString(resBig);
			m_strSmall = getResources().getString(resSmall);
			m_nType = mode;
			m_bEnabled = enabled;
			m_bChecked = checked;
		}
		
		public int getType()
		{
			return m_nType;
		}
		
		public boolean isSection()
		{
			return m_nType == Type.SECTION;
		}
	}
	
	/**
	 * Adds the given name as a true boolean extra on the shared result intent and re-sends it with
	 * RESULT_OK, so several flags can build up on one result before the activity closes.
	 */
	private void setResult(String extra)
	{
		mResult.putExtra(extra, true);
		setResult(RESULT_OK, mResult);
	}
	
	private void showToast(int resId)
	{
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Copies the live database file into the backup folder under its database name. On success it
	 * shows the folder in the message and rebuilds the list so the backup row shows the new file's
	 * date.
	 */
	private void dbBackup()
	{
		if(FileIO.copy(DBAdapter.getDatabasePath(this), Configuration.Path.BACKUP_FULL + "/" + DBAdapter.getDatabaseName()))
		{
			Configuration.showMessage(this,
				getResources().getString(R.string.options_dbBackup_messageSuccess,
				"sdcard/workspace/SecurityCard/Backup"));
			onResume();
		}
		else
		{
			Configuration.showMessage(this, R.string.options_dbBackup_messageFailed);
		}
	}
}
