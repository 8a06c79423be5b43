/*
 * Shows a ten-digit keypad and compares what is typed with the password read from DBAdapter. A
 * match returns the login status true in the result intent, and back returns false. A wrong entry
 * clears the input, shows a message and, if a delay is configured, disables every key for that
 * many seconds. The static mContext lets destroy() finish the current instance. The static
 * m_lAccessTime holds the creation time in epoch milliseconds and is reset to 0 when the screen is
 * left by OK or back.
 */
package com.dalneto.SecurityCard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Date;

public class Password extends Activity {
	protected static final String DEBUG_TAG = "*** Password ***";
	protected static final int REQUEST_IS_LOGIN = 11;
	protected static final int REQUEST_IS_CHECK = 12;

	protected static final String RESULT_LOGIN_STATUS = "result_login";
	
	private Button mButtonDel;
	private Button mButtonOk;
	private Button[] mButtons;

	protected static Context mContext = null;
	protected static long m_lAccessTime = 0;
	
	private String m_strOrigin;
	private String m_strPassword;
	private EditText mPassword;

	/**
	 * This finishes the most recently created Password instance held in mContext, if it is not
	 * yet destroyed.
	 */
	protected static void destroy() {
		if (mContext != null)
			((Password)mContext).finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_layout);

		Configuration.setContext(this);
		mContext = this;

		m_lAccessTime = (new Date()).getTime();
		m_strOrigin = DBAdapter.getPassword(this);
		// With no stored password there is nothing to compare against, so the whole process exits.
		if (TextUtils.isEmpty(m_strOrigin))
			System.exit(0);
		m_strPassword = "";

		mPassword = (EditText)findViewById(R.id.password_edit);
		mPassword.setText(m_strPassword);
		mButtons = new Button[10];
		int[] resIds = new int[] {R.id.password_button_0, R.id.password_button_1, R.id.password_button_2, R.id.password_button_3,
				R.id.password_button_4, R.id.password_button_5, R.id.password_button_6, R.id.password_button_7,
				R.id.password_button_8, R.id.password_button_9};

		for (int i = 0; i < mButtons.length; i++) {
			final int index = i;
			mButtons[i] = (Button)findViewById(resIds[i]);
			mButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Appends the button's digit to the entry, so pressing 4 and then 2 gives
					// "42".
					mPassword.setText(m_strPassword = m_strPassword + index);
				}
			});
		}
		mButtonDel = (Button)findViewById(R.id.password_button_del);
		mButtonDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An entry of length 1 or 0 becomes "", so substring is never called on an empty
				// string.
				m_strPassword = m_strPassword.length() > 1 ? m_strPassword.substring(0, m_strPassword.length() - 1) : "";
				mPassword.setText(m_strPassword);
			}
		});
		mButtonOk = (Button)findViewById(R.id.password_button_ok);
		mButtonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (m_strPassword.length() > 0) {
					// Only a non-empty entry reaches this comparison. An empty one only shows the
					// short message in the else branch.
					if (m_strOrigin.equals(m_strPassword)) {
						if (Configuration.getTimeout() > 0)
							Configuration.setLasttime();
						Intent it = getIntent();
						it.putExtra(RESULT_LOGIN_STATUS, true);
						// Success and back both send RESULT_OK, so the caller must read the
						// RESULT_LOGIN_STATUS extra to tell them apart.
						setResult(RESULT_OK, it);
						m_lAccessTime = 0;
						finish();
					} else {
						m_strPassword = "";
						mPassword.setText(m_strPassword);
						Toast.makeText(Password.this, R.string.message_password_failed, Toast.LENGTH_LONG).show();
						final int delay = Configuration.getDelay();
						if (delay > 0) {
							// lock the keypad for the configured number of seconds after a wrong entry
							for (int i = 0; i < mButtons.length; i++)
								mButtons[i].setEnabled(false);
							mButtonDel.setEnabled(false);
							mButtonOk.setEnabled(false);
							// This Handler is created on the UI thread inside onClick, so the
							// posted runnable re-enables the views on that thread and not on the
							// sleeping worker.
							Handler handler = new Handler();
					    	new Thread(new Runnable() {
					    		@Override
					    		public void run() {
					    			try {
										// The delay is in seconds, so 3 waits 3000 ms. An
										// interruption only ends the wait early.
										Thread.sleep(delay * 1000);
									} catch (InterruptedException e) {}
					    			handler.post(new Runnable() {
					    				@Override
					    				public void run() {
											for (int i = 0; i < mButtons.length; i++)
												mButtons[i].setEnabled(true);
											mButtonDel.setEnabled(true);
											mButtonOk.setEnabled(true);
					    				}
					    			});
					    		}
					    	}).start();
					    }
					}
				} else
					Toast.makeText(Password.this, R.string.message_password_empty, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The field is cleared only when it still holds this instance, so an older instance being
		// destroyed does not drop a newer one.
		if (mContext == this)
			mContext = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Intent it = getIntent();
		it.putExtra(RESULT_LOGIN_STATUS, false);
		setResult(RESULT_OK, it);
		m_lAccessTime = 0;
		finish();
	}
}
