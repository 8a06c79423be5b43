/*
 * Keeps an app's security-card and bank-account records in one SQLite file and stores a single
 * AES-encrypted login password beside them. Callers build a DBAdapter with a Context, call open()
 * to get a writable database through the nested helper, run insert/update/delete/query calls on
 * the cards or bank table, and then call close(). Rows travel in and out as DataSecurity and
 * DataBank objects, which are copied field by field to and from ContentValues and cursors. The
 * static password methods open and close their own adapter, so they can be called without an open
 * instance.
 */
package com.dalneto.SecurityCard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dalneto.SecurityCard.Utils.Encryption;

import java.util.Date;

public class DBAdapter {
	/**
	 * Evaluates to "*** DBAdapter ***", a tag string built from the class's simple name.
	 */
	protected static final String DEBUG_TAG = "*** " + DBAdapter.class.getSimpleName() + " ***";

	//데이터베이스의 낱개의 데이터를 확인하기 위한 클래스형식
	class Security {
		/**
		 * The key column is named _id, the name Android's CursorAdapter expects when cursors from
		 * this table are bound to list views.
		 */
		public static final String FIELD_ID	 	= "_id";
		public static final String FIELD_NAME 	= "name"; 	
		public static final String FIELD_NO 	= "no";
		public static final String FIELD_PHONE 	= "phone";
		public static final String FIELD_CODES 	= "codes";
		public static final String FIELD_IMAGE 	= "icon";
		public static final String FIELD_READ 	= "read";
		public static final String FIELD_WDATE 	= "wdate";
		public static final String FIELD_MDATE 	= "mdate";
		
		public static final String TABLE 		= "cards";
		
		/**
		 * Column positions in the projection that getSecurityCursor and getSecurityCursorFirst
		 * request; getSecurityData reads cursor columns by these numbers, so reordering either the
		 * projection or these constants breaks the mapping.
		 */
		public static final int DATA_ID = 0;		
		public static final int DATA_NAME = 1;
		public static final int DATA_NO = 2;		
		public static final int DATA_PHONE = 3;
		public static final int DATA_CODES = 4;
		public static final int DATA_IMAGE = 5;
		public static final int DATA_READ = 6;
		public static final int DATA_WDATE = 7;
		public static final int DATA_MDATE = 8;
	}
	
	//비밀번호를 확인하는 문자열 형식
	class Password {
		/**
		 * Single-column table that holds one encrypted password row; it is not created in onCreate
		 * but lazily by getPassword.
		 */
		public static final String FIELD_LOGIN_PASSWORD 	= "dbpw";
		public static final String TABLE 		= "login";
	}
	
	//은행 정보를 확인하는 문자열 형식
	class Bank {
		/**
		 * Several bank columns share names with Security columns (_id, phone, icon, read, wdate,
		 * mdate), but they live in a separate table.
		 */
		public static final String FIELD_ID	 			= "_id";
		public static final String FIELD_BANKNAME 		= "bankname"; 	
		public static final String FIELD_BANKBOOK 		= "bankbook";
		public static final String FIELD_ACCOUNT 		= "account";
		public static final String FIELD_ACCOUNTPW 		= "account_pw";
		public static final String FIELD_TRANSFERPW 	= "transfer_pw";
		public static final String FIELD_DEPOSITOR	 	= "depositor";
		public static final String FIELD_BRANCHNAME 	= "branchname";
		public static final String FIELD_PHONE 			= "phone";
		public static final String FIELD_OPENDATE 		= "open_date";
		public static final String FIELD_WEB_HP 		= "web_hp";
		public static final String FIELD_WEB_ID 		= "web_id";
		public static final String FIELD_WEB_PW 		= "web_pw";
		public static final String FIELD_MEMO 			= "memo";
		public static final String FIELD_DATA1 			= "data1";
		public static final String FIELD_DATA2 			= "data2";
		public static final String FIELD_STATE 			= "state";
		public static final String FIELD_IMAGE 			= "icon";
		public static final String FIELD_READ 			= "read";
		public static final String FIELD_WDATE 			= "wdate";
		public static final String FIELD_MDATE 			= "mdate";
		
		public static final String TABLE 				= "bank";
		
		/**
		 * Positions in the 21-column projection used by getBankCursorFirst and getBankCursor;
		 * getBankData reads by index, so the two lists must stay in the same order.
		 */
		public static final int DATA_ID = 0;
		public static final int DATA_BANKNAME = 1;
		public static final int DATA_BANKBOOK = 2;
		public static final int DATA_ACCOUNT = 3;		
		public static final int DATA_ACCOUNTPW = 4;
		public static final int DATA_TRANSFERPW = 5;
		public static final int DATA_DEPOSITOR = 6;
		public static final int DATA_BRANCHNAME = 7;		
		public static final int DATA_PHONE = 8;
		public static final int DATA_OPENDATE = 9;
		public static final int DATA_WEB_HP = 10;
		public static final int DATA_WEB_ID = 11;
		public static final int DATA_WEB_PW = 12;
		public static final int DATA_MEMO = 13;
		public static final int DATA_DATA1 = 14;
		public static final int DATA_DATA2 = 15;
		public static final int DATA_STATE = 16;
		public static final int DATA_IMAGE = 17;
		public static final int DATA_READ = 18;
		public static final int DATA_WDATE = 19;
		public static final int DATA_MDATE = 20;
	}
	
	
	//본체 데이터베이스 이름을 설정 하는 부분 
	protected static final String DB_NAME = "securitycard.db";
	//본체 데이터베이스 버전을 설정 하는 부분
	protected static final int DB_VERSION = 1;
	
	//데이터베이스 파일이 저장되는 전체 주소를 리턴하는 것
	public static String getDatabasePath(Context context)	{
		// Resolves the full path of securitycard.db inside the app's private database directory,
		// whether or not the file exists yet.
		return context.getDatabasePath(DB_NAME).toString();
	}
	//데이터베이스 파일 이름을 리턴하는 것
	public static String getDatabaseName()	{
		return DB_NAME;
	}
	
	//시스템 SQLite컨트롤러 클래스 선언. 아직 내용은 비어있다
	private SQLiteDatabase mDB;
	//현재 엑티비티 내용 
	private Context mContext;
	//내부 데이터베이스 컨트롤 클래스
	private DatabaseHelper mDBHelper;
	
	//데이터베이스 컨트롤을 해주는 내부 클래스
	public static class DatabaseHelper extends SQLiteOpenHelper {

		//데이터베이스 생성자
		public DatabaseHelper(Context context) {
			// Passing DB_VERSION means that raising it makes SQLiteOpenHelper call onUpgrade the
			// next time a database is opened.
			super(context, DB_NAME, null, DB_VERSION);
		}
		
		//데이터베이스 생성 코드 부분
		@Override
		public void onCreate(SQLiteDatabase db) {			
			// The table name is written literally here and must stay equal to Security.TABLE;
			// wdate and mdate are stored as millisecond longs despite the declared date type.
			String strQuery = "create table cards (_id integer primary key autoincrement, " +
					Security.FIELD_NAME + " text not null, " + 
					Security.FIELD_NO + " text not null, " +	
					Security.FIELD_PHONE + " text, " +	
					Security.FIELD_CODES + " text not null, " +
					Security.FIELD_IMAGE + " integer, " +
					Security.FIELD_READ + " integer, " +	
					Security.FIELD_WDATE + " date, " +	
					Security.FIELD_MDATE + " date)"; 	
						
			//쿼리가 가진 내부의 문장을 실행시킨다.			
			db.execSQL(strQuery);
			
			// The same bank schema is written again in addBankTable; both copies must be changed
			// together.
			strQuery = "create table bank (_id integer primary key autoincrement, " +
					Bank.FIELD_BANKNAME + " text not null, " +
					Bank.FIELD_BANKBOOK + " text, " +
					Bank.FIELD_ACCOUNT + " text not null, " +	
					Bank.FIELD_ACCOUNTPW + " text, " +	
					Bank.FIELD_TRANSFERPW + " text, " +
					Bank.FIELD_DEPOSITOR + " text, " +	
					Bank.FIELD_BRANCHNAME + " text, " +	
					Bank.FIELD_PHONE + " text, " +	
					Bank.FIELD_OPENDATE + " date, " +
					Bank.FIELD_WEB_HP + " text, " +	
					Bank.FIELD_WEB_ID + " text, " +
					Bank.FIELD_WEB_PW + " text, " +
					Bank.FIELD_MEMO + " text, " +
					Bank.FIELD_DATA1 + " text, " +
					Bank.FIELD_DATA2 + " text, " +
					Bank.FIELD_STATE + " integer, " +
					Bank.FIELD_IMAGE + " integer, " +
					Bank.FIELD_READ + " integer, " +	
					Bank.FIELD_WDATE + " date, " +	
					Bank.FIELD_MDATE + " date)";			
			db.execSQL(strQuery);			
		}

		//데이터베이스 버전이 바뀔 경우.
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change discards every card and bank row and recreates both tables empty;
			// the login table is left as it is.
			db.execSQL("drop table if exists cards");	
			db.execSQL("drop table if exists bank");
			onCreate(db);
		}

		//데이터 베이스에 대한 초기화 부분 적용을 위한 것
		public void init(SQLiteDatabase db) {
			// Same drop-and-recreate as onUpgrade, exposed so the outer init() can wipe stored
			// data on demand.
			db.execSQL("drop table if exists cards");
			db.execSQL("drop table if exists bank");
			onCreate(db);
		}
	}
	
	//데이터 베이스에 대한 초기화 부분 적용을 위한 것을 완성하는 것
	public void init() {
		// Builds its own helper rather than using open(), so init() works even if the adapter was
		// never opened.
		mDBHelper = new DatabaseHelper(mContext);
		mDB = mDBHelper.getWritableDatabase();
		mDBHelper.init(mDB);		
		// mDB is closed here, so any later query on this adapter needs a fresh open() first.
		mDB.close();
	}

	//데이터 베이스 생성자
	public DBAdapter(Context context) {
		// Only the Context is stored; no database is touched until open() or init() is called.
		mContext = context;
	}
	//데이터 베이스를 여는 것
	public DBAdapter open() throws SQLException {
		// getWritableDatabase creates the file and runs onCreate on first use, or onUpgrade if the
		// stored version is lower.
		mDBHelper = new DatabaseHelper(mContext);
		mDB = mDBHelper.getWritableDatabase();
		
		return this;
	}
	
	//데이터 베이스를 닫는 것
	public void close() {
		// Null check makes a second close() a no-op; closing the helper also closes the database
		// it handed out.
		if (mDBHelper != null)		{
			mDBHelper.close();
			mDBHelper = null;
		}
	}	


	//은행 테이블이 없는 기존 데이터베이스에 은행 테이블을 추가하는 부분 (이미 있으면 무시)
	public void addBankTable() {
		
		try {
			// Plain create table with no if-not-exists clause, so on a database that already has
			// bank the statement throws and the catch below skips it.
			String strQuery = "create table bank (_id integer primary key autoincrement, " +
					Bank.FIELD_BANKNAME + " text not null, " +
					Bank.FIELD_BANKBOOK + " text, " +
					Bank.FIELD_ACCOUNT + " text not null, " +	
					Bank.FIELD_ACCOUNTPW + " text, " +	
					Bank.FIELD_TRANSFERPW + " text, " +
					Bank.FIELD_DEPOSITOR + " text, " +	
					Bank.FIELD_BRANCHNAME + " text, " +	
					Bank.FIELD_PHONE + " text, " +	
					Bank.FIELD_OPENDATE + " date, " +
					Bank.FIELD_WEB_HP + " text, " +	
					Bank.FIELD_WEB_ID + " text, " +
					Bank.FIELD_WEB_PW + " text, " +
					Bank.FIELD_MEMO + " text, " +
					Bank.FIELD_DATA1 + " text, " +
					Bank.FIELD_DATA2 + " text, " +
					Bank.FIELD_STATE + " integer, " +
					Bank.FIELD_IMAGE + " integer, " +
					Bank.FIELD_READ + " integer, " +	
					Bank.FIELD_WDATE + " date, " +	
					Bank.FIELD_MDATE + " date)";			
			
			// Requires mDB to be open, either through open() or through getBankCursorFirst's
			// fallback.
			mDB.execSQL(strQuery);			
		} catch (Exception sc) {			
		}
	}		
	
	/**
	 * Returns the new row's _id, or -1 from SQLiteDatabase.insert when the row can't be written,
	 * for example if bankname or account is null and breaks a not-null constraint.
	 */
	public long insertBank(DataBank data) {
		ContentValues mValue = new ContentValues();
		mValue.put(Bank.FIELD_BANKNAME, data.getBankName(true));
		mValue.put(Bank.FIELD_BANKBOOK, data.getBankBook(true));
		mValue.put(Bank.FIELD_ACCOUNT, data.getAccountNo(true));	
		mValue.put(Bank.FIELD_ACCOUNTPW, data.getAccountPassword(true));	
		mValue.put(Bank.FIELD_TRANSFERPW, data.getTransferPassword(true));	
		mValue.put(Bank.FIELD_DEPOSITOR, data.getDepositor(true));	
		mValue.put(Bank.FIELD_BRANCHNAME, data.getBranchName(true));	
		mValue.put(Bank.FIELD_PHONE, data.getCallCenter(true));	
		mValue.put(Bank.FIELD_OPENDATE, data.getOpeningDateTime());	
		mValue.put(Bank.FIELD_WEB_HP, data.getWebAddress(true));	
		mValue.put(Bank.FIELD_WEB_ID, data.getWebID(true));	
		mValue.put(Bank.FIELD_WEB_PW, data.getWebPassword(true));	
		mValue.put(Bank.FIELD_MEMO, data.getMemo(true));	
		// data1 and data2 are written as empty strings and are not set again by updateBank.
		mValue.put(Bank.FIELD_DATA1, "");	
		mValue.put(Bank.FIELD_DATA2, "");	
		mValue.put(Bank.FIELD_STATE, data.getState());	
		mValue.put(Bank.FIELD_IMAGE, data.getImgId());	
		mValue.put(Bank.FIELD_READ, data.getReadCount());	
		// Creation time is stored as epoch milliseconds; mdate 0 marks a row that has never been
		// edited.
		mValue.put(Bank.FIELD_WDATE, (new Date()).getTime());
		// Must stay a long so the column reads back with getLong in getBankData.
		mValue.put(Bank.FIELD_MDATE, 0L);		
		return mDB.insert(Bank.TABLE, null, mValue);
	}
	
	//데이터 내부에 있는 개별데이터를 수정하는 부분
	public boolean updateBank(long rowIndex, DataBank data) {
		ContentValues mValue = new ContentValues();
		mValue.put(Bank.FIELD_BANKNAME, data.getBankName(true));	
		mValue.put(Bank.FIELD_BANKBOOK, data.getBankBook(true));	
		mValue.put(Bank.FIELD_ACCOUNT, data.getAccountNo(true));	
		mValue.put(Bank.FIELD_ACCOUNTPW, data.getAccountPassword(true));	
		mValue.put(Bank.FIELD_TRANSFERPW, data.getTransferPassword(true));	
		mValue.put(Bank.FIELD_DEPOSITOR, data.getDepositor(true));	
		mValue.put(Bank.FIELD_BRANCHNAME, data.getBranchName(true));	
		mValue.put(Bank.FIELD_PHONE, data.getCallCenter(true));	
		mValue.put(Bank.FIELD_OPENDATE, data.getOpeningDateTime());	
		mValue.put(Bank.FIELD_WEB_HP, data.getWebAddress(true));	
		mValue.put(Bank.FIELD_WEB_ID, data.getWebID(true));	
		mValue.put(Bank.FIELD_WEB_PW, data.getWebPassword(true));	
		mValue.put(Bank.FIELD_MEMO, data.getMemo(true));	
		mValue.put(Bank.FIELD_STATE, data.getState());	
		mValue.put(Bank.FIELD_IMAGE, data.getImgId());	
		mValue.put(Bank.FIELD_READ, data.getReadCount());	
		mValue.put(Bank.FIELD_MDATE, (new Date()).getTime());		
		// rowIndex is concatenated into the where clause as a number; the result is true when at
		// least one row matched, so a missing _id gives false. wdate, data1 and data2 keep their
		// stored values.
		int result = mDB.update(Bank.TABLE, mValue, Bank.FIELD_ID + "=" + rowIndex, null);
		return (result > 0);
		
	}	
	
	//은행 정보를 데이터 베이스 내부에서 삭제하는 부분
	public boolean deleteBank(int rowIndex) {
		// True only when a row with that _id existed and was removed.
		return mDB.delete(Bank.TABLE, Bank.FIELD_ID + "=" + rowIndex, null) > 0;
	}	
	
	//데이터 베이스 전체에 대한 첫번째 데이터 커서를 리턴
	public Cursor getBankCursorFirst() {
		Cursor mCursor = null;
		try
		{
		// Reads every bank row sorted by bank name ascending; the caller owns the cursor and must
		// close it.
		mCursor = mDB.query(Bank.TABLE,
				new String[] { 
						Bank.FIELD_ID, 
						Bank.FIELD_BANKNAME, 
						Bank.FIELD_BANKBOOK, 
						Bank.FIELD_ACCOUNT, 
						Bank.FIELD_ACCOUNTPW, 
						Bank.FIELD_TRANSFERPW, 
						Bank.FIELD_DEPOSITOR, 
						Bank.FIELD_BRANCHNAME, 
						Bank.FIELD_PHONE, 
						Bank.FIELD_OPENDATE, 
						Bank.FIELD_WEB_HP, 
						Bank.FIELD_WEB_ID, 
						Bank.FIELD_WEB_PW, 
						Bank.FIELD_MEMO, 
						Bank.FIELD_DATA1, 
						Bank.FIELD_DATA2, 
						Bank.FIELD_STATE, 
						Bank.FIELD_IMAGE, 
						Bank.FIELD_READ, 
						Bank.FIELD_WDATE, 
						Bank.FIELD_MDATE }, null, null, null, null, Bank.FIELD_BANKNAME + " asc");
		}
		catch(SQLiteException sql)
		{
			// If the query fails because an older database has no bank table, the table is
			// created, but this call still returns null and the caller has to query again.
			addBankTable();
		}
		// On an empty table moveToFirst returns false and the cursor stays before the first row,
		// so callers must check its count or the return of moveToFirst.
		if (mCursor != null)		{
			mCursor.moveToFirst();
		}		
		return mCursor;
	}	
	
	//_id에 해당하는 데이터 커서를 리턴
	public Cursor getBankCursor(int rowIndex) throws SQLException {
		// Distinct query filtered on _id, which as a primary key matches at most one row.
		Cursor mCursor = mDB.query(true, Bank.TABLE,
				new String[] { 
					Bank.FIELD_ID, 
					Bank.FIELD_BANKNAME, 
					Bank.FIELD_BANKBOOK, 
					Bank.FIELD_ACCOUNT,
					Bank.FIELD_ACCOUNTPW, 
					Bank.FIELD_TRANSFERPW, 
					Bank.FIELD_DEPOSITOR, 
					Bank.FIELD_BRANCHNAME, 
					Bank.FIELD_PHONE, 
					Bank.FIELD_OPENDATE, 
					Bank.FIELD_WEB_HP, 
					Bank.FIELD_WEB_ID, 
					Bank.FIELD_WEB_PW, 
					Bank.FIELD_MEMO, 
					Bank.FIELD_DATA1, 
					Bank.FIELD_DATA2, 
					Bank.FIELD_STATE, 
					Bank.FIELD_IMAGE, 
					Bank.FIELD_READ, 
					Bank.FIELD_WDATE, 
					Bank.FIELD_MDATE }, Bank.FIELD_ID + "=" + rowIndex, null, null, null, null, null);
		// Positions the cursor on the matched row if there is one; with no match it stays empty.
		if (mCursor != null)
			mCursor.moveToFirst();
		return mCursor;
	}	
	
	//_id에 해당하는 은행 정보를 DataSet형식으로 리턴하는 부분
	public DataBank getBankData(int rowIndex, boolean binc) {
		DataBank data = null;
		
		// The cursor opened here is closed below after its values are copied out.
		Cursor mCursor = getBankCursor(rowIndex);
		if (mCursor != null)
		{
			// Checked again so a missing _id leaves data null instead of reading from an empty
			// cursor.
			if (mCursor.moveToFirst())
			{				
				data = new DataBank();
				// Text fields go through setters with true as the second argument, the same
				// argument the insert and update getters use.
				data.setId(mCursor.getInt(Bank.DATA_ID));
				data.setBankName(mCursor.getString(Bank.DATA_BANKNAME), true);
				data.setBankBook(mCursor.getString(Bank.DATA_BANKBOOK), true);
				data.setAccountNo(mCursor.getString(Bank.DATA_ACCOUNT), true);
				data.setAccountPassword(mCursor.getString(Bank.DATA_ACCOUNTPW), true);
				data.setTransferPassword(mCursor.getString(Bank.DATA_TRANSFERPW), true);
				data.setDepositor(mCursor.getString(Bank.DATA_DEPOSITOR), true);
				data.setBranchName(mCursor.getString(Bank.DATA_BRANCHNAME), true);
				data.setCallCenter(mCursor.getString(Bank.DATA_PHONE), true);
				data.setOpeningDate(mCursor.getLong(Bank.DATA_OPENDATE));
				data.setWebAddress(mCursor.getString(Bank.DATA_WEB_HP), true);
				data.setWebID(mCursor.getString(Bank.DATA_WEB_ID), true);
				data.setWebPassword(mCursor.getString(Bank.DATA_WEB_PW), true);
				data.setMemo(mCursor.getString(Bank.DATA_MEMO), true);
				
							
				data.setState(mCursor.getInt(Bank.DATA_STATE));
				data.setImgId(mCursor.getInt(Bank.DATA_IMAGE));
				// The returned object already carries the incremented count: a stored read of 4
				// gives getReadCount() 5 whether or not binc is set.
				data.setReadCount(mCursor.getInt(Bank.DATA_READ) + 1);				
				data.setDate(mCursor.getLong(Bank.DATA_WDATE));
				data.setModifyDate(mCursor.getLong(Bank.DATA_MDATE));
				
				// Only when binc is true is the incremented count written back, so a stored 4
				// becomes 5 in the table; with false the row stays at 4.
				if (binc)
				{
					ContentValues mValue = new ContentValues();
					mValue.put(Bank.FIELD_READ, data.getReadCount());				
					mDB.update(Bank.TABLE, mValue, Bank.FIELD_ID + "=" + rowIndex, null);
				}
			}
			mCursor.close();
		}
		return data;	
	}
	
	//입력 시 DataSet을 데이터베이스에 새로 추가를 해주는 부분
	///returns the row ID of the newly inserted row, or -1 on error
	public long insertSecurity(DataSecurity data) {
		// Unlike insertBank, phone and codes are read through getters with no argument.
		ContentValues mValue = new ContentValues();
		
		mValue.put(Security.FIELD_NAME, data.getCardName(true));
		mValue.put(Security.FIELD_NO, data.getCardNo(true));
		mValue.put(Security.FIELD_PHONE, data.getPhone());	
		mValue.put(Security.FIELD_CODES, data.getCodes());	
		mValue.put(Security.FIELD_IMAGE, data.getImgId());	
		// New cards start with a read count of 0; getSecurityData increments it on reads with binc
		// set.
		mValue.put(Security.FIELD_READ, 0);	
		mValue.put(Security.FIELD_WDATE, (new Date()).getTime());
		mValue.put(Security.FIELD_MDATE, 0L);		
		return mDB.insert(Security.TABLE, null, mValue);
	}
	
	
	//기존 데이터 베이스에 데이터 셋을 이용하여 데이터를 수정해주는 부분
	public boolean updateSecurity(long rowIndex, DataSecurity data) {
		ContentValues mValue = new ContentValues();		
		
		mValue.put(Security.FIELD_NAME, data.getCardName(true));
		mValue.put(Security.FIELD_NO, data.getCardNo(true));	
		mValue.put(Security.FIELD_PHONE, data.getPhone());	
		mValue.put(Security.FIELD_CODES, data.getCodes());	
		mValue.put(Security.FIELD_IMAGE, data.getImgId());	
		// Only mdate is refreshed; the read count and wdate keep their stored values.
		mValue.put(Security.FIELD_MDATE, (new Date()).getTime());
		
		// Returns true when a row with rowIndex as _id was found and changed.
		int result = mDB.update(Security.TABLE, mValue, Security.FIELD_ID + "=" + rowIndex, null);
		return (result > 0);
		
	}	
	
	
	//보안카드 정보를 데이터베이스에서 삭제하는 부분
	public boolean deleteSecurity(int rowIndex) {
		return mDB.delete(Security.TABLE, Security.FIELD_ID + "=" + rowIndex, null) > 0;
	}	
	
	
	//데이터 베이스의 내용이 복수 개일 경우 제일 처음으로 가주는 부분
	public Cursor getSecurityCursorFirst() {
		// Every card row, sorted by name ascending; the caller must close the returned cursor.
		Cursor mCursor = mDB.query(Security.TABLE,
				new String[] { 
					Security.FIELD_ID, 
					Security.FIELD_NAME, 
					Security.FIELD_NO, 
					Security.FIELD_PHONE, 
					Security.FIELD_CODES, 
					Security.FIELD_IMAGE, 
					Security.FIELD_READ, 
					Security.FIELD_WDATE, 
					Security.FIELD_MDATE }, null, null, null, null, Security.FIELD_NAME + " asc");
		if (mCursor != null)		{
			mCursor.moveToFirst();
		}		
		return mCursor;
	}	
	
	
	//_id에 해당하는 데이터를 가져온다.
	public Cursor getSecurityCursor(int rowIndex) throws SQLException {
		// At most one row comes back because _id is the primary key.
		Cursor mCursor = mDB.query(true, Security.TABLE,
				new String[] { 
					Security.FIELD_ID, 
					Security.FIELD_NAME, 
					Security.FIELD_NO, 
					Security.FIELD_PHONE, 
					Security.FIELD_CODES, 
					Security.FIELD_IMAGE, 
					Security.FIELD_READ, 
					Security.FIELD_WDATE, 
					Security.FIELD_MDATE }, Security.FIELD_ID + "=" + rowIndex, null, null, null, null, null);
		if (mCursor != null)
			mCursor.moveToFirst();
		return mCursor;
	}	
	
	
	//_id에 해당하는 데이터를 데이터셋 형식으로 가져오는 부분
	public DataSecurity getSecurityData(int rowIndex, boolean binc) {
		DataSecurity data = null;
		
		// getSecurityCursor already moves to the first row; the second moveToFirst below reports
		// whether a row was found.
		Cursor mCursor = getSecurityCursor(rowIndex);
		if (mCursor != null)
		{
			if (mCursor.moveToFirst())
			{				
				data = new DataSecurity();
				data.setId(mCursor.getInt(Security.DATA_ID));
				data.setCardName(mCursor.getString(Security.DATA_NAME), true);
				data.setCardNo(mCursor.getString(Security.DATA_NO), true);
				data.setPhone(mCursor.getString(Security.DATA_PHONE));
				data.setCodes(mCursor.getString(Security.DATA_CODES));
				data.setImgId(mCursor.getInt(Security.DATA_IMAGE));
				// Same read counting as getBankData: stored 2 gives 3 on the returned object, and
				// 3 is saved only if binc is true.
				data.setReadCount(mCursor.getInt(Security.DATA_READ) + 1);				
				data.setDate(mCursor.getLong(Security.DATA_WDATE));
				data.setModifyDate(mCursor.getLong(Security.DATA_MDATE));
				
				if (binc)
				{
					ContentValues mValue = new ContentValues();
					mValue.put(Security.FIELD_READ, data.getReadCount());				
					mDB.update(Security.TABLE, mValue, Security.FIELD_ID + "=" + rowIndex, null);
				}
			}
			mCursor.close();
		}
		return data;	
	}
			
	
	//저장된 암호화 Password값을 복호화하여 리턴하는 부분 (없거나 복호화 실패 시 빈 문자열)
	public static String getPassword(Context context) {
		DBAdapter mTempDB = new DBAdapter(context);
		mTempDB.open();
		
		// The login table is not part of onCreate, so it is made here on first use; if not exists
		// keeps later calls harmless.
		String strQuery = "create table if not exists login (dbpw text)";
		mTempDB.mDB.execSQL(strQuery);
		
		String strPW = "";
		
		// Only the first row is read, so setPassword's update, which touches every row, keeps any
		// extra rows equal.
		Cursor mCursor = mTempDB.mDB.query(true, Password.TABLE, new String[] { 
				Password.FIELD_LOGIN_PASSWORD }, null, null, null, null, null, null);
		if (mCursor != null)
		{
			if (mCursor.moveToFirst())
			{
				// The column holds the encrypted text; a null or empty value skips decryption and
				// the empty result stands.
				String strHex = mCursor.getString(0);
				if (!TextUtils.isEmpty(strHex))
				{
					try
					{
						// A decryption exception is swallowed, leaving strPW empty, the same
						// result as having no password stored.
						strPW = Encryption.AESDecrypt(strHex);
					}
					catch (Exception sql)
					{
					}
				}
			}
		}
		mCursor.close();
		
		
		// Closes the temporary adapter this static method opened, independent of any adapter the
		// caller holds.
		mTempDB.close();
				
		return strPW;	
	}
	
	//미리 Password값을 암호화 AESEncrypt하여 저장해두는 방식
	public static long setPassword(Context context, String strPassword) {
		DBAdapter mTempDB = new DBAdapter(context);
		mTempDB.open();
		
		long nResult = 0;
		// An empty password or one equal to Configuration.SECURITY_RELEASE_CODE goes to the else
		// branch and removes the stored password instead of saving it.
		if (!TextUtils.isEmpty(strPassword) && !strPassword.equals(Configuration.SECURITY_RELEASE_CODE))
		{
			ContentValues mValue = new ContentValues();
			try {
				// Stores the encrypted form produced by Encryption.AESEncrypt, which getPassword
				// later turns back with AESDecrypt.
				mValue.put(Password.FIELD_LOGIN_PASSWORD, Encryption.AESEncrypt(strPassword));

			} catch (Exception sql) {
			}

			// getPassword opens a second connection and also creates the login table if missing,
			// so the insert below has a table to write to; an empty result means no row yet, so
			// the first save inserts and later saves update.
			if (TextUtils.isEmpty(getPassword(context))) {
				nResult = mTempDB.mDB.insert(Password.TABLE, null, mValue);
			} else {
				// Null where clause rewrites every row; nResult is then the count of rows changed,
				// while the insert branch returns the new row id.
				nResult = mTempDB.mDB.update(Password.TABLE, mValue, null, null);
			}
		}
		else
		{
			// Deletes all login rows and reports 1 regardless of how many rows existed.
			mTempDB.mDB.delete(Password.TABLE, null, null);			
			nResult = 1;
		}
		
		mTempDB.close();
				
		return nResult;
	}
}
