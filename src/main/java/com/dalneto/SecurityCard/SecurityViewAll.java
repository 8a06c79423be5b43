/*
 * Shows every code of one security card in a grid, each masked until tapped; a tap swaps the cell
 * between the code on yellow and the mask on white and flips that entry's checked state. The
 * record is read in onResume, not onCreate, and only while the static m_bDataReload flag is set;
 * onCreate sets it and SecurityView sets it after an edit. While logged out, onResume starts the
 * password screen instead, and a failed login marks the parent's intent with RESULT_FINISH_ALL.
 * The prev and next arrows broadcast DATA_PREVCHANGE or DATA_NEXTCHANGE carrying the current id,
 * and every key or touch event refreshes Configuration's last-activity time.
 */
package com.dalneto.SecurityCard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class SecurityViewAll extends Activity {
	/**
	 * Static and shared across instances; true means the next onResume reloads the record and
	 * builds a new adapter.
	 */
	protected static boolean m_bDataReload;

	private ImageView mImgPrev;
	private ImageView mImgNext;
	private TextView mCardName;
	private TextView mCardNo;
	private GridView mCardView;
	private DBAdapter mDB;

	private DataSecurity mSecurityData;
	private int m_nId;
	/**
	 * Cached once and passed to getGridViewHeight in both onResume and onConfigurationChanged.
	 */
	private float m_fDpi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.securityview_all_layout);

		Configuration.setContext(this);
		m_bDataReload = true;

		m_fDpi = Configuration.getDensityDpi(this);
		m_nId = getIntent().getIntExtra(SecurityCard.EXTRA_SELECT_ID, -1);
		mImgPrev = (ImageView) findViewById(R.id.securityViewAll_img_prevCard);
		mImgNext = (ImageView) findViewById(R.id.securityViewAll_img_nextCard);
		mCardName = (TextView) findViewById(R.id.securityViewAll_text_securityTitle);
		mCardNo = (TextView) findViewById(R.id.securityViewAll_text_securityNo);
		mCardView = (GridView) findViewById(R.id.securityViewAll_grid_securityCode);

		SecurityCard.setMenuButton(this, (ImageView) findViewById(R.id.securityViewAll_btn_menu));
		
		mImgPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent mIntent = new Intent(SecurityCard.DATA_PREVCHANGE);
				mIntent.putExtra(SecurityCard.EXTRA_SELECT_ID, m_nId);
				sendBroadcast(mIntent);
			}
		});
		mImgNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent mIntent = new Intent(SecurityCard.DATA_NEXTCHANGE);
				mIntent.putExtra(SecurityCard.EXTRA_SELECT_ID, m_nId);
				sendBroadcast(mIntent);
			}
		});

		mCardNo.setBackgroundDrawable(Configuration.getDrawable(
				Configuration.getDensityDpi(this),
				mCardNo.getWidth(), mCardNo.getHeight(),
				0xFFDDDDDD, new float[] {5,5,5,5,5,5,5,5}));

		// The checked state is read before it is flipped: a checked cell goes back to the mask on
		// white, an unchecked one shows its code on yellow, and reverseChecked then makes the
		// stored state match what is drawn.
		mCardView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
				TextView mCode = (TextView) v.findViewById(R.id.number_label_code);
				if(mSecurityData.isChecked(pos)) {
					mCode.setText(mSecurityData.getMask(SecurityViewAll.this));
					mCode.setBackgroundColor(Color.WHITE);
				} else {
					mCode.setText(mSecurityData.getCode(pos));
					mCode.setBackgroundColor(Color.YELLOW);
				}
				mSecurityData.reverseChecked(pos);
			}
		});
	}

	@Override
	protected void onResume() {
	    // While logged out, the data is neither loaded nor refreshed. The password screen is
	    // started under REQUEST_IS_LOGIN, and its result is handled in onActivityResult.
	    if (!Configuration.isLogin(getApplicationContext())) {
	        if(Password.m_lAccessTime <= 0)
	            Password.destroy();
            startActivityForResult(new Intent(this, Password.class),
                    Password.REQUEST_IS_LOGIN);
	    } else {
	        if (m_bDataReload) { // 아이템이 변경되엇을 때, 갱신한다
	            // If the record then turns out to be missing and the screen finishes, the flag is
	            // already false.
	            m_bDataReload = false; // 가장우선...<== 생명주기에 따라 순서를 중요하다(onCreate->onResume)
	            mDB = new DBAdapter(this);
	            mDB.open();
	            mSecurityData = mDB.getSecurityData(m_nId, true);
	            mDB.close();

	            if (mSecurityData == null) {
	                Toast.makeText(this,
	                        R.string.securityView_message_notFound,
	                        Toast.LENGTH_SHORT).show();
	                finish();
	                // super.onResume() must still run on this early return, because Android
	                // requires every onResume override to call it.
	                super.onResume();
	                return;
	            }

	            // A fresh adapter binds the grid to the newly loaded record and its checked
	            // states.
	            mCardView.setAdapter(new CardAdapter());
	        }

	        // The height is recomputed on every resume, not only after a reload, from the density
	        // and the number of codes.
	        mCardView.setLayoutParams(new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.MATCH_PARENT, Configuration
	                        .getGridViewHeight(this, m_fDpi, mSecurityData.getCount())));

	        mCardName.setText(mSecurityData.getCardName());
	        mCardNo.setText(getResources().getString(R.string.securityView_label_no) + mSecurityData.getCardNo());

	        TextView mTextMsg = (TextView) findViewById(R.id.securityViewAll_text_securityCode_notFound);
	        // A card with no codes shows the not-found message and hides the grid.
	        if (mCardView.getCount() > 0) {
	            mTextMsg.setVisibility(View.GONE);
	            mCardView.setVisibility(View.VISIBLE);
	        } else {
	            mTextMsg.setVisibility(View.VISIBLE);
	            mCardView.setVisibility(View.GONE);
	        }
	    }
	    super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		// Resizes the grid with the same inputs as onResume whenever the device switches to
		// landscape or portrait.
		if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
				|| newConfig.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
			mCardView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					Configuration.getGridViewHeight(this, m_fDpi,
							mSecurityData.getCount())));
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Password.REQUEST_IS_LOGIN: // 비밀번호 획득...
				if (data.getBooleanExtra(Password.RESULT_LOGIN_STATUS, false))
					Configuration.STATE_IsLogin = true;
				else {
					// Inside the tab host the parent is the hosting TabActivity, so the finish-all
					// flag is set on its intent and result rather than on this tab's.
					Intent mResult = getParent().getIntent();
					mResult.putExtra(SecurityCard.RESULT_FINISH_ALL, true);
					getParent().setResult(RESULT_OK, mResult);
					finish();
				}
				break;
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Configuration.setLasttime();
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		Configuration.setLasttime();
		return super.dispatchTouchEvent(event);
	}

	// 카드 코드 어댑터 정의 ...
	class CardAdapter extends BaseAdapter {
		/**
		 * Every adapter call reads mSecurityData directly, so the grid has one cell per code of
		 * the loaded record.
		 */
		public int getCount() {
			return mSecurityData.getCount();
		}

		public Object getItem(int index) {
			return mSecurityData.getCode(index);
		}

		public long getItemId(int index) {
			// The position doubles as the item id.
			return index;
		}

		@SuppressLint("InflateParams")
		public View getView(int index, View v, ViewGroup p) {
			ViewHolder mHolder;
			// New rows are inflated once and keep their two TextViews in a ViewHolder tag;
			// recycled rows reuse that holder instead of searching the view again.
			if (v == null) {
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = mInflater.inflate(R.layout.numberview_layout, null);
				mHolder = new ViewHolder();
				mHolder.mTextNumber = (TextView) v.findViewById(R.id.number_label_number);
				mHolder.mTextCode = (TextView) v.findViewById(R.id.number_label_code);
				v.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) v.getTag();
			}

			// Labels are 1-based: index 0 is shown as "1".
			mHolder.mTextNumber.setText((index + 1) + "");
			// Uses the same text and color mapping as the tap handler, so a toggled cell looks the
			// same after it scrolls away and is redrawn.
			if (mSecurityData.isChecked(index)) {
				mHolder.mTextCode.setText(mSecurityData.getCode(index));
				mHolder.mTextCode.setBackgroundColor(Color.YELLOW);
			} else {
				mHolder.mTextCode.setText(mSecurityData.getMask(SecurityViewAll.this));
				mHolder.mTextCode.setBackgroundColor(Color.WHITE);
			}

			return v;
		}
		class ViewHolder {
			private TextView mTextNumber;
			private TextView mTextCode;
		}
	}
}
