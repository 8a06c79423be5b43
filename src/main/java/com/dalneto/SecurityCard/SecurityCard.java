/*
 * Main list screen that shows the saved security cards or bank accounts once login succeeds. Two
 * tabs switch between the lists, and the chosen tab is stored through Configuration. onResume
 * drives the screen: while the user is not logged in it opens the Password screen, and otherwise
 * it rebuilds the list whenever m_bListReload is set. onActivityResult sets that flag from the
 * result extras of child screens. Each list is a TreeMap, so adapters show the keys in sorted
 * order and each row view carries its record id. A broadcast receiver lets an open detail screen
 * move to the previous or next record in that same key order.
 */
package com.dalneto.SecurityCard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalneto.ads.AdInfo;
import com.dalneto.ads.AdView;

import java.util.SortedMap;
import java.util.TreeMap;

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
/*
 * < 시작 >
 * 1. 비밀번호 확인
 * 2. 리스트 세팅
 */
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
public class SecurityCard extends Activity {
    /**
     * Evaluates to false.
     */
    protected static final boolean m_bFlagLog = !true;
    protected static final String  DEBUG_TAG = "*** SecurityCard ***";
	
	/**
	 * Boolean result extras a child screen may set. onActivityResult reads each one with a false
	 * default, so a missing key changes nothing.
	 */
	protected static final String RESULT_REFRESH = "result_refresh";
	protected static final String RESULT_FINISH_ALL = "result_finish_all";
	protected static final String RESULT_DATABASE_CHANGED = "result_db_changed";
	
	protected static final String EXTRA_MODE = "extra_mode";
	/**
	 * Carries the record id to the view screens and in the prev/next broadcasts. The receiver
	 * ignores ids of 0 or below.
	 */
	protected static final String EXTRA_SELECT_ID = "extra_id";
	
	protected static final int NOTIFY_ID = 2011;	// 주기적 알림 ID
	protected static final int NOTIFY_INSTANTLY_ID = 2012;	// 바로 알림 ID
	
	/**
	 * Broadcast actions for the detail screens. The receiver registered in onCreate moves from the
	 * record named by EXTRA_SELECT_ID to its neighbour.
	 */
	protected static final String DATA_NEXTCHANGE = "com.dalneto.SecurityCard.CARD_NEXTCHANGE";
	protected static final String DATA_PREVCHANGE = "com.dalneto.SecurityCard.CARD_PREVCHANGE";
	

	/**
	 * Sorted key order is the list order. The adapter rows and the receiver's neighbour lookup
	 * both read these same map instances, which are replaced only when onResume rebuilds the list.
	 */
	private SortedMap<String ,DataSecurity> mSecurityListMap;
	private SortedMap<String ,DataBank> mBankListMap;

	/**
	 * Set whenever the list must be rebuilt. onResume clears it only after login, so a reload
	 * requested before login waits until the user is logged in.
	 */
	private boolean m_bListReload;
	
	// View Item
	private ListView mCardList;
	private LinearLayout mLayoutBtnS;
	private ImageView mImgIconS;
	private TextView  mTextNameS;
	private LinearLayout mLayoutBtnB;
	private ImageView mImgIconB;
	private TextView  mTextNameB;

	private ImageView mImgListBackground;
	private TextView  mTextNotFound;
	
	// 왼쪽, 오른쪽 변경시 이동될 처리
	protected BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		    // The -1 default makes an intent without an id fail the check below and do nothing.
		    int nId = intent.getIntExtra(EXTRA_SELECT_ID, -1);
			
		    if(0 < nId) {
        		switch(m_nMode){
        		case Mode.SECURITY:
        		    // The keys come from the current map, so index i is the same row the adapter
        		    // shows at position i.
        		    String[] strKeys = mSecurityListMap.keySet().toArray(new String[mSecurityListMap.size()]);
        		    
        		    // If no entry has the id, the index stays 0 and the move is computed from the
        		    // first entry.
        		    int nIndex = 0;
        		    for(int i=0; i<strKeys.length; i++){
        		        if(nId == mSecurityListMap.get(strKeys[i]).getId()){
        		            nIndex = i;
        		            break;
        		        }
        		    }
        		    
        		    // Example with three keys and the current record at index 1: prev opens index
        		    // 0 and next opens index 2. At index 0 prev only shows a toast, and at index 2
        		    // next does the same.
        		    if(intent.getAction().equals(DATA_PREVCHANGE)) {
        		    	if(0 < nIndex){
        					// 보안카드 이동
        					SecurityView.destroy();
        					// The neighbour is started with the view request code, so its result
        					// is handled in onActivityResult like a normal view-screen result.
        					Intent mIntent = new Intent(SecurityCard.this, SecurityView.class);
        					mIntent.putExtra(EXTRA_SELECT_ID, mSecurityListMap.get(strKeys[nIndex - 1]).getId());
        					startActivityForResult(mIntent, CHILD_VIEW_SECURITY);
        				}else{
        					Toast.makeText(SecurityCard.this, R.string.message_prevDataNotFound, Toast.LENGTH_SHORT).show();
        				}
        		    }else if(intent.getAction().equals(DATA_NEXTCHANGE)){
        		    	if(nIndex < (mSecurityListMap.size() - 1)){
        					// 보안카드 이동
        					SecurityView.destroy();
        					Intent mIntent = new Intent(SecurityCard.this, SecurityView.class);
        					mIntent.putExtra(EXTRA_SELECT_ID, mSecurityListMap.get(strKeys[nIndex + 1]).getId());
        					startActivityForResult(mIntent, CHILD_VIEW_SECURITY);
        				}else{
        					Toast.makeText(SecurityCard.this, R.string.message_nextDataNotFound, Toast.LENGTH_SHORT).show();
        				}
        		    }
        		    break;
        		case Mode.BANK:
        		    // Same neighbour lookup as the security branch, but over the bank map with
        		    // BankView.
        		    String[] strKeysB = mBankListMap.keySet().toArray(new String[mBankListMap.size()]);
        		    
        		    int nIndexB = 0;
        		    for(int i=0; i<strKeysB.length; i++){
        		        if(nId == mBankListMap.get(strKeysB[i]).getId()){
        		            nIndexB = i;
        		            break;
        		        }
        		    }
        		    
        		    if(intent.getAction().equals(DATA_PREVCHANGE)) {
        		    	if(0 < nIndexB)
        			    {
        					// 은행계좌 이동
        					BankView.destroy();
        					Intent mIntent = new Intent(SecurityCard.this, BankView.class);
        					mIntent.putExtra(EXTRA_SELECT_ID, mBankListMap.get(strKeysB[nIndexB - 1]).getId());
        					startActivityForResult(mIntent, CHILD_VIEW_BANK);
        			    }else{
        					Toast.makeText(SecurityCard.this, R.string.message_prevDataNotFound, Toast.LENGTH_SHORT).show();
        			    }
        		    }else if(intent.getAction().equals(DATA_NEXTCHANGE)){
        		    	if(nIndexB < (mBankListMap.size() - 1))
        			    {
        					// 은행계좌 이동
        					BankView.destroy();
        					Intent mIntent = new Intent(SecurityCard.this, BankView.class);
        					mIntent.putExtra(EXTRA_SELECT_ID, mBankListMap.get(strKeysB[nIndexB + 1]).getId());
        					startActivityForResult(mIntent, CHILD_VIEW_BANK);
        			    }else{
        					Toast.makeText(SecurityCard.this, R.string.message_nextDataNotFound, Toast.LENGTH_SHORT).show();
        			    }
        		    }
        			break;
        		case Mode.CREDIT:
        			
        			break;
        		}
		    }
		}
	};
	
	/**
	 * Mode values shared by the tabs, the list builder, the receiver, the menu and the stored
	 * management mode.
	 */
	protected class Mode{
		protected static final int SECURITY = 1;
		protected static final int BANK     = 2;
		protected static final int CREDIT   = 3;
	}
	
	// 자식 목록 처리 번호
	private static final int CHILD_LOGIN         = 11;
	/**
	 * Request codes passed to startActivityForResult. In onActivityResult, the options, edit and
	 * view codes all reach the shared extras handling, while login returns early.
	 */
	private static final int CHILD_OPTIONS       = 21;
	private static final int CHILD_VIEW_SECURITY = 31;
	private static final int CHILD_EDIT_SECURITY = 32;
	private static final int CHILD_VIEW_BANK     = 41;
	private static final int CHILD_EDIT_BANK     = 42;
	
	/**
	 * onCreate replaces it with the stored mode.
	 */
	private int m_nMode = Mode.SECURITY; // 모드 선택, 기본 : 보안카드
	
	/**
	 * Stops login screens from stacking. It is cleared in onActivityResult when the login request
	 * code returns, whatever the result.
	 */
	private boolean m_bIsPasswordRunning = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		
		// Configuration receives this context before any of the Configuration calls below.
		Configuration.setContext(this);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DATA_PREVCHANGE);
		intentFilter.addAction(DATA_NEXTCHANGE);
		// Stays registered until onDestroy, so detail screens can send prev/next while this
		// activity sits behind them.
		registerReceiver(mReceiver, intentFilter);
		
		// Starts true so the first logged-in onResume builds the list. The empty maps give the
		// receiver something to read before that.
		m_bListReload = true;
		mSecurityListMap = new TreeMap<String, DataSecurity>();
		mBankListMap = new TreeMap<String, DataBank>();
		
		// 광고 설정 속성
		LinearLayout mLayoutAdMob = (LinearLayout)findViewById(R.id.banner_ad);

		// AdMob
		AdView.initAdView(this, null, mLayoutAdMob);
		// Only the front ad is loaded here, and only when it exists. The other ad type is shown
		// from onResume.
		if(AdView.getAd(AdInfo.AdType.AD_ADMOB_FRONT) != null){
			AdInfo mAdMob = AdView.getAd(AdInfo.AdType.AD_ADMOB_FRONT);
			mAdMob.loadAd();
		}
        
        mCardList           = (ListView)       findViewById(R.id.securityCard_list);
        mLayoutBtnS         = (LinearLayout)   findViewById(R.id.securityCard_tabSecurity_layout);
		mImgIconS           = (ImageView)      findViewById(R.id.securityCard_tabSecurity_img_icon);
		mTextNameS          = (TextView)       findViewById(R.id.securityCard_tabSecurity_text_name);
        mLayoutBtnB         = (LinearLayout)   findViewById(R.id.securityCard_tabBank_layout);
		mImgIconB           = (ImageView)      findViewById(R.id.securityCard_tabBank_img_icon);
		mTextNameB          = (TextView)       findViewById(R.id.securityCard_tabBank_text_name);
		mImgListBackground  = (ImageView)      findViewById(R.id.securityCard_background);
		mTextNotFound       = (TextView)       findViewById(R.id.securityCard_message_text);

		// The on-screen menu button opens the same options menu that onPrepareOptionsMenu builds.
		setMenuButton(this, (ImageView)findViewById(R.id.btn_menu_main));
		
		// Restores the stored tab before styling it.
		m_nMode = Configuration.getManagementMode();
		setButtonLayout(m_nMode);
		
		mLayoutBtnS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Clicking the active tab does nothing. Otherwise the new mode is styled and
            	// stored, and onResume is called directly to rebuild the list, which also reruns
            	// its notification and login steps.
            	if (m_nMode != Mode.SECURITY) {
            		m_nMode = Mode.SECURITY;
        			setButtonLayout(m_nMode);
        			Configuration.setManagementMode(m_nMode);
        			
            		// 리스트 갱신
        			m_bListReload = true;
        			onResume();
            	}
            }
        });
        // Same handler as the security tab, for bank mode.
        mLayoutBtnB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (m_nMode != Mode.BANK) {
            		m_nMode = Mode.BANK;
        			setButtonLayout(m_nMode);
        			Configuration.setManagementMode(m_nMode);
        			
            		// 리스트 갱신
        			m_bListReload = true;
            		onResume();
            	}
            }
        });
        mCardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    // 선택 항목으로 이동
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch(m_nMode) {
                case Mode.SECURITY:
                	// 보안카드 이동
					Intent mIntent = new Intent(SecurityCard.this, SecurityView.class);
					// The adapter set each row view's id to its record id, so this sends the
					// record to open rather than the list position.
					mIntent.putExtra(EXTRA_SELECT_ID, view.getId());
					startActivityForResult(mIntent, CHILD_VIEW_SECURITY);
                	break;
                case Mode.BANK:
                	// 은행계좌 이동
                	Intent mIntentBank = new Intent(SecurityCard.this, BankView.class);
                	mIntentBank.putExtra(EXTRA_SELECT_ID, view.getId());
					startActivityForResult(mIntentBank, CHILD_VIEW_BANK);
                    break;
                case Mode.CREDIT:
                	break;
                }
            }
        });
	}
	
	@Override
	protected void onDestroy() {
		AdView.destroy();
		
		try{
			// Any exception from unregistering is swallowed so the rest of onDestroy still runs.
			unregisterReceiver(mReceiver);
		}catch(Exception e){}

		// The periodic notification is cancelled only when notifications are enabled, the same
		// condition under which onResume posts it.
		if(Configuration.isNotifyShow()) {
			NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(NOTIFY_ID);
		}

		Password.m_lAccessTime = 0; // 종료시 로그인 상태 초기화

		super.onDestroy();
	}
	
	/**
	 * Static so other activities can wire their own menu button the same way. The activity is
	 * captured as final for the listener.
	 */
	public static void setMenuButton(final Activity activity, ImageView menuButton) {
        // 메뉴 버튼 클릭시 옵션 메뉴 열기
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openOptionsMenu();
            }
        });	
	}
	
	@Override
	protected void onResume() {
		// The notification is posted again on every resume, including the resumes the tab clicks
		// trigger.
		super.onResume();
		
		// 알림바에 메시지 전송
		if(Configuration.isNotifyShow())
			Configuration.notifyShow(this, getResources().getString(R.string.message_notifyText), SecurityCard.class);
		
		// 로그인이 되어 있지 않으면
		if(!Configuration.isLogin(getApplicationContext())) {
			// 비밀번호 화면은 한 번만 띄운다.
			if(!m_bIsPasswordRunning) {
				// Stops a second login screen from opening on later resumes. The login screen's
				// result clears it, whatever it is.
				m_bIsPasswordRunning = true;
				
				Intent intent = new Intent(SecurityCard.this, Password.class);
				startActivityForResult(intent, CHILD_LOGIN );
			}
		} else {
			// The list is rebuilt only when flagged, so returning from a screen that changed
			// nothing keeps the current adapter.
			if(m_bListReload) {
				m_bListReload = false;
		        
				ListAdapter mAdapter = null;
				
		        switch(m_nMode){
		        case Mode.SECURITY:
		        	// The map is reloaded in the configured order, and its sorted keys become the
		        	// adapter items. Each row then looks up its record by key in this map.
		        	mSecurityListMap = DataSecurity.getSecurityList(this, Configuration.getOrderBy());
		        	String[] strKeys = mSecurityListMap.keySet().toArray(new String[mSecurityListMap.keySet().size()]);
		        	
		        	mAdapter = new SecurityAdapter(this, 0, strKeys);
		        	
		        	mTextNotFound.setText(R.string.list_securityNotfound);
		        	break;
		        case Mode.BANK:
		        	mBankListMap = DataBank.getBankList(this, Configuration.getOrderBy());
		        	String[] strKeysB = mBankListMap.keySet().toArray(new String[mBankListMap.keySet().size()]);

		        	mAdapter = new BankAdapter(this, 0, strKeysB);

		        	mTextNotFound.setText(R.string.list_bankNotfound);
		        	break;
		        case Mode.CREDIT:
		        	break;
		        }
		        
		        mCardList.setAdapter(mAdapter);
		        
		        // The mode-specific empty message set above is shown only when the new adapter has
		        // no rows.
		        if(0 < mAdapter.getCount())
		        	mTextNotFound.setVisibility(View.INVISIBLE);
		        else
		        	mTextNotFound.setVisibility(View.VISIBLE);
		        
				// 광고 표시
				if(Configuration.isAd()) {
					// Only shown when ads are enabled and this ad type exists.
					AdInfo mAd = AdView.getAd(AdInfo.AdType.AD_ADMOB);
					if(mAd != null)
						mAd.showAd();
				}
			}
			
			// 업데이트 정보를 아직 확인하지 않았으면 보여준다
			if(!Configuration.getUpdateCheck()) {
	    		// Stays pending until OK stores the current version. Closing it another way leaves
	    		// getUpdateCheck unchanged, so it can appear again on a later logged-in resume.
	    		new AlertDialog.Builder(SecurityCard.this)
	            .setTitle(R.string.dialog_updateCheckTitle)
	    		.setIcon(R.drawable.ic_menu_info_details)
	            .setMessage(Configuration.getRawTextFile(R.raw.update))
	            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Configuration.setUpdateCheck(Configuration.getVersion());
						arg0.dismiss();
					}
				})
				.show();
	    	}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 종료 후 처리
		if (requestCode == CHILD_LOGIN) m_bIsPasswordRunning = false;
		// Results other than RESULT_OK are ignored. After a cancelled login the guard is already
		// cleared, so the next resume opens the login screen again.
		if (resultCode == Activity.RESULT_OK) {
			switch(requestCode) {	// 종료된 자식 액티비티에 따른 분류
			case CHILD_LOGIN:	// 로그인
				// A failed login closes this activity. A successful one sets the shared login flag
				// and returns before the extras checks; the following onResume then builds the
				// list because the reload flag is still set.
				if(data.getBooleanExtra(Password.RESULT_LOGIN_STATUS, false)) {
					Configuration.STATE_IsLogin = true;
				} else {
					finish();
					return;
				}
				return;
			case CHILD_OPTIONS:	// 옵션 설정
			case CHILD_EDIT_SECURITY:	// 편집
			case CHILD_EDIT_BANK:
				break;
			case CHILD_VIEW_SECURITY:	// 보기
			case CHILD_VIEW_BANK:
				// With the most-read order, returning from a view screen always reloads the list.
				if(Configuration.getOrderBy() == Configuration.OrderBy.READS)
					m_bListReload = true;
				break;
			default:
				// Unknown request codes skip the extras handling.
				return;	// 여기 발생되면, 보내는 부분에서 오류
			}
			
			// 현재 화면에서 DB 갱신이나 그 외에 별도 처리
			if(data.getBooleanExtra(RESULT_FINISH_ALL, false))
				finish();
			// A refresh or a database-change flag both request a rebuild on the next resume. The
			// finish check above does not return, so these still run.
			if(data.getBooleanExtra(RESULT_REFRESH, false))
				m_bListReload = true;
			if(data.getBooleanExtra(RESULT_DATABASE_CHANGED, false))
				m_bListReload = true;
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt each time it is prepared, so its add entry matches the
		// current mode.
		menu.clear();
		
		switch(m_nMode){
		case Mode.SECURITY:
			menu.add(R.string.menu_newSecurity).setIcon(R.drawable.ic_menu_add)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menu) {
						// The edit screen returns under its own code, and its refresh or
						// database-change extras trigger the reload.
						startActivityForResult(new Intent(SecurityCard.this, SecurityEdit.class), CHILD_EDIT_SECURITY);
						return true;
					}
				});
			break;
		case Mode.BANK:
			menu.add(R.string.menu_newBank).setIcon(R.drawable.ic_menu_add)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menu) {
						startActivityForResult(new Intent(SecurityCard.this, BankEdit.class), CHILD_EDIT_BANK);
						return true;
					}
				});
			break;
		case Mode.CREDIT:
			break;
		}
		
		menu.add(R.string.menu_options).setIcon(R.drawable.ic_menu_preferences)
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					Intent mIntent = new Intent(SecurityCard.this, Options.class);
					startActivityForResult(mIntent, CHILD_OPTIONS);
					return true;
				}
			});

		menu.add(R.string.menu_about).setIcon(R.drawable.ic_menu_info_details)
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menu) {
					ScrollView mScrollView = new ScrollView(SecurityCard.this);
					TextView mAboutText = new TextView( SecurityCard.this);
					
					// The about text is the app name, a version line, fixed contact lines, and the
					// same update notes shown at startup.
					String strAboutString = new StringBuilder()
						.append(getResources().getString(R.string.app_name))
						.append("\n")
						.append("\n")
						.append("Version ")
						.append(Configuration.getVersion())
						.append("(170308)\n")
						.append("Copyright(C) 2010 - 2017, Example Studio. All rights reserved\n")
						.append("contact@studio.example\n")
						.append("@examplestudio\n")
						.append("\n")
						.append(Configuration.getRawTextFile(R.raw.update))
						.toString();
					
					// Turns web and email text into tappable links. The scroll view keeps long
					// update notes readable inside the dialog.
					mAboutText.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES); //AutoLink
					mAboutText.setPadding(15, 5, 15, 5);
					mAboutText.setText(strAboutString);
					mScrollView.addView(mAboutText);
						
					new AlertDialog.Builder(SecurityCard.this)
						.setIcon(R.drawable.icon)
						.setTitle(R.string.app_name)
						.setView(mScrollView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg, int which) {
								dlg.cancel();
							}
						})
						.show();
					
					return true;
				}
			});
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// The last-use time is stored before either exit path runs.
		Configuration.setLasttime();

		// 종료 확인 화면 처리
		if(Configuration.isQuitChecked())
		{
			new AlertDialog.Builder(SecurityCard.this)
				.setTitle(R.string.dialog_quitTitle)
				.setMessage(R.string.dialog_quitMessage)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Configuration.STATE_IsLogin = false;
						finish();
					}})
				.show();
		}
		else
		{
			Configuration.STATE_IsLogin = false;
			
			super.onBackPressed();
		}
	}
	
	// 레이아웃 버튼 설정 및 배경 설정
	private void setButtonLayout(int nMode){
		// Unknown modes fall through to the security styling, while credit mode leaves every view
		// unchanged.
		switch(nMode){
		case Mode.SECURITY:
		default:
			mLayoutBtnS.setBackgroundResource(R.drawable.icon_highlight_rectangle);
			mImgIconS.setImageResource(R.drawable.icon_key);
			// The active tab uses opaque dark gray text and the inactive tab opaque light gray,
			// both given as ARGB values.
			mTextNameS.setTextColor(0xFF444444);

			mLayoutBtnB.setBackgroundResource(R.drawable.icon_gray_rectangle);
			mImgIconB.setImageResource(R.drawable.icon_bank_gray);
			mTextNameB.setTextColor(0xFFAAAAAA);

			mImgListBackground.setImageResource(R.raw.security);
			break;
		case Mode.BANK:
			mLayoutBtnS.setBackgroundResource(R.drawable.icon_gray_rectangle);
			mImgIconS.setImageResource(R.drawable.icon_key_gray);
			mTextNameS.setTextColor(0xFFAAAAAA);

			mLayoutBtnB.setBackgroundResource(R.drawable.icon_highlight_rectangle);
			mImgIconB.setImageResource(R.drawable.icon_bank);
			mTextNameB.setTextColor(0xFF444444);

			mImgListBackground.setImageResource(R.raw.bank);
			break;
		case Mode.CREDIT:
			break;
		}
	}
	
	/**
	 * Items are the map keys. getView inflates its own row layout rather than using the resource
	 * id passed in.
	 */
	class SecurityAdapter extends ArrayAdapter<String>{
		public SecurityAdapter(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder mHolder;
	        
	        // A recycled row reuses the holder stored in its tag, so the child views are looked up
	        // only once per inflated row.
	        if(convertView == null){
	            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            
	            convertView = inflater.inflate(R.layout.security_item_layout, null);
	            
	            mHolder = new ViewHolder();
		        mHolder.mImgIcon  = (ImageView)convertView.findViewById(R.id.security_item_img_icon);
		        mHolder.mTextTitle  = (TextView)convertView.findViewById(R.id.security_item_text_name);

		        convertView.setTag(mHolder);
	        }else{
		        mHolder = (ViewHolder)convertView.getTag();
	        }

	        // The row's key finds its record in the current map, and the view id becomes the
	        // record id that the click handler sends. If the lookup fails, a recycled row keeps
	        // its old content and id.
	        DataSecurity mData = mSecurityListMap.get(getItem(position));
            if(mData != null){
            	convertView.setId(mData.getId());
            	mHolder.mImgIcon.setImageResource(R.drawable.ic_menu_agenda);
            	mHolder.mTextTitle.setText(mData.getCardName());
            }

            return convertView;
		}
		
	    /**
	     * Holds the row's child views so getView can skip findViewById on recycled rows.
	     */
	    class ViewHolder{
	        private ImageView mImgIcon;
	        private TextView mTextTitle;
	    }
	}
	
	class BankAdapter extends ArrayAdapter<String>{
        public BankAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }
        
        @SuppressLint("InflateParams")
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder mHolder;
            
            if(convertView == null){
                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                
                convertView = inflater.inflate(R.layout.bank_item_layout, null);
                
                mHolder = new ViewHolder();
    	        mHolder.mImgIcon  = (ImageView)convertView.findViewById(R.id.bank_item_img_icon);
    	        mHolder.mTextBankName  = (TextView)convertView.findViewById(R.id.bank_item_text_bankName);
    	        mHolder.mTextBankBook  = (TextView)convertView.findViewById(R.id.bank_item_text_bankBook);

    	        convertView.setTag(mHolder);
            }else{
    	        mHolder = (ViewHolder)convertView.getTag();
            }

            // Same lookup as the security adapter, filling in the bank name and account text.
            DataBank mData = mBankListMap.get(getItem(position));
            if(mData != null){
            	convertView.setId(mData.getId());
            	mHolder.mImgIcon.setImageResource(R.drawable.ic_menu_agenda);
            	mHolder.mTextBankName.setText(mData.getBankName());
            	mHolder.mTextBankBook.setText(mData.getBankBook());
            }

            return convertView;
        }
        
        /**
         * Holds the bank row's icon and two text views for reuse across recycled rows.
         */
        class ViewHolder{
            private ImageView mImgIcon;
            private TextView mTextBankName;
            private TextView mTextBankBook;
        }
    }
}
