/*
 * Holds one bank account record and builds sorted lists of all stored records through DBAdapter.
 * Each text getter takes an optional trailing flag: when it is true the value is returned
 * AES-encrypted through Encryption. Otherwise the plain value is returned, except that the account
 * password, transfer password, web ID, web password and memo become asterisks while their mask
 * flag is set. Each text setter mirrors this with an optional decrypt flag, so stored cipher text
 * can be passed straight in. Mask flags start from the constructor argument, and clone copies both
 * the raw values and the flags.
 */
package com.dalneto.SecurityCard;

import android.content.Context;
import android.database.Cursor;

import com.dalneto.SecurityCard.Utils.Encryption;

import java.util.Date;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

public class DataBank {
	/**
	 * Values meant for m_nState through setState; this class stores whatever int it is given
	 * without checking it against them.
	 */
	protected class State {
		protected static final int NORMAL							= 1;
		protected static final int TERMINATE						= 2;
	}

	protected static final String DEBUG_TAG							= "*** DataBank ***";
	private int m_nId;
	private int m_nImgId;
	private int m_nReads;
	private int m_nState;
	/**
	 * All three dates are epoch milliseconds, as produced by Date.getTime; the write date also
	 * feeds the DATE sort key.
	 */
	private long m_lModifyDate;
	private long m_lWriteDate;
	private long m_lOpeningDate;
	/**
	 * When a flag is true, the matching plain getter returns asterisks instead of the stored text;
	 * the encrypted path ignores these flags.
	 */
	private boolean m_bIsMaskAccountPW;
	private boolean m_bIsMaskTransferPW;
	private boolean m_bIsMaskWebID;
	private boolean m_bIsMaskWebPW;
	private boolean m_bIsMaskMemo;
	private String m_strAccountNo;
	private String m_strAccountPW;
	private String m_strBankBook;
	private String m_strBankName;
	private String m_strBranchName;
	private String m_strCallCenter;
	private String m_strDepositor;
	private String m_strTransferPW;
	private String m_strWebAddress;
	private String m_strWebID;
	private String m_strWebPW;
	private String m_strMemo;

	/**
	 * Builds the list keyed so the TreeMap's ascending text order gives the requested sort.
	 * OrderBy.DATE sorts by write date, OrderBy.READS by read count, and anything else by name.
	 */
	protected static SortedMap<String , DataBank> getBankList(Context context, int orderBy) {
		// TreeMap orders entries by String.compareTo on the key, so the key text alone decides
		// list order, and a second record with an equal key replaces the first.
		SortedMap<String , DataBank> mListMap = new TreeMap<String, DataBank>();
		DataBank mData = null;

		String strKey = null;
		// The adapter is opened here and closed after the loop; the cursor is closed before the
		// adapter.
		DBAdapter mDB = new DBAdapter(context);
		mDB.open();

		Cursor mCursor = mDB.getBankCursorFirst();
		if(mCursor != null) {
			while(!mCursor.isAfterLast()) {
				// Column 0 of each row is taken as the record id, and the full record is then
				// loaded by that id.
				mData = mDB.getBankData(mCursor.getInt(0), false);
				switch(orderBy) {
					// by write date
					case Configuration.OrderBy.DATE:
						// The millisecond date is joined as unpadded decimal text, so ordering is
						// textual; for equal-length values such as 1500000000000 and 1600000000000
						// the older record comes first.
						strKey = mData.getDate() + mData.getBankName() + mData.getBankBook();
						break;

					// by read count, most read first
					case Configuration.OrderBy.READS:
						// Subtracting from 99999 and zero-padding to five digits puts higher read
						// counts first: 12 reads gives "99987" and 3 reads gives "99996", so the
						// 12-read record sorts ahead. The padded id keeps records with the same
						// name apart.
						strKey = String.format(
							Locale.getDefault(),
							"%05d %s %05d",
							(99999 - mData.getReadCount()),
							mData.getBankName() + mData.getBankBook(),
							mData.getId()
						);
						break;

					// by name
					default:
						// The trailing space and id keep same-named records as distinct keys, e.g.
						// name "A", book "B", id 7 gives "AB 7".
						strKey = mData.getBankName() + mData.getBankBook() + " " + mData.getId();
						break;
				}
				mListMap.put(strKey, mData);
				mCursor.moveToNext();
			}
			mCursor.close();
		}
		mDB.close();

		return mListMap;
	}

	/**
	 * Starts with all five sensitive fields masked.
	 */
	public DataBank() {
		this(true);
	}

	/**
	 * One flag sets all five mask flags; passing false yields a record whose plain getters return
	 * the real text.
	 */
	public DataBank(boolean _flag) {
		m_bIsMaskAccountPW = _flag;
		m_bIsMaskTransferPW = _flag;
		m_bIsMaskWebID = _flag;
		m_bIsMaskWebPW = _flag;
		m_bIsMaskMemo = _flag;
	}

	/**
	 * Replaces every character except line breaks with '*', so "ab\ncd" becomes "**\n**" and keeps
	 * its length and line layout.
	 */
	private String getMask(String _str) {
		return _str.replaceAll("[^\\n\\r]", "*");
	}

	public int getId() {
		return m_nId;
	}

	/**
	 * Encrypts only when the first vararg is true. If encryption throws, the plain name is
	 * returned instead; the bank book, account number, depositor, branch, call center and web
	 * address getters work the same way.
	 */
	public String getBankName(boolean... _encrypt) {
		String strValue;
		if(_encrypt.length > 0 && _encrypt[0]) {
			try {
				strValue = Encryption.AESEncrypt(m_strBankName);
			} catch(Exception ex) {
				strValue = m_strBankName;
			}
		} else {
			strValue = m_strBankName;
		}
		return strValue;
	}

	public String getBankBook(boolean... _encrypt) {
		String strValue;
		if(_encrypt.length > 0 && _encrypt[0]) {
			try {
				strValue = Encryption.AESEncrypt(m_strBankBook);
			} catch(Exception ex) {
				strValue = m_strBankBook;
			}
		} else {
			strValue = m_strBankBook;
		}
		return strValue;
	}

	public String getAccountNo(boolean... _encrypt) {
		String strValue;
		if(_encrypt.length > 0 && _encrypt[0]) {
			try {
				strValue = Encryption.AESEncrypt(m_strAccountNo);
			} catch(Exception ex) {
				strValue = m_strAccountNo;
			}
		} else {
			strValue = m_strAccountNo;
		}
		return strValue;
	}

	/**
	 * On an encryption failure this returns the empty string rather than plain text; the
	 * unencrypted path masks according to isMaskAccountPassword.
	 */
	public String getAccountPassword(boolean... _encrypt) {
		String strValue = "";
		if(_encrypt.length > 0 && _encrypt[0]) {
			try {
				strValue = Encryption.AESEncrypt(m_strAccountPW);
			} catch (Exception ex) {
				// do nothing
			}
		} else {
			strValue = isMaskAccountPassword() ? getMask(m_strAccountPW) : m_strAccountPW;
		}
		return strValue;
	}

	public String getTransferPassword(boolean... _encrypt) {
		String strValue = "";
		if(_encrypt.length > 0 && _encrypt[0]) {
			try {
				strValue = Encryption.AESEncrypt(m_strTransferPW);
			} catch (Exception ex) {
				// do nothing
			}
		} else {
			// Reads the mask field directly instead of through isMaskTransferPassword, which
			// returns the same field.
			strValue = m_bIsMaskTransferPW ? getMask(m_strTransferPW) : m_strTransferPW;
		}
		return strValue;
	}

	public String getDepositor(boolean... _encrypt) {
		String strValue;
		if(_encrypt.length > 0 && _encrypt[0]) {
			try {
				strValue = Encryption.AESEncrypt(m_strDepositor);
			} catch(Exception ex) {
				strValue = m_strDepositor;
			}
		} else {
			strValue = m_strDepositor;
		}
		return strValue;
	}

	public String getBranchName(boolean... _encrypt) {
		String strValue;
		if(_encrypt.length > 0 && _encrypt[0]) {
			try {
				strValue = Encryption.AESEncrypt(m_strBranchName);
			} catch(Exception ex) {
				strValue = m_strBranchName;
			}
		} else {
			strValue = m_strBranchName;
		}
		return strValue;
	}

	public String getCallCenter(boolean... _encrypt) {
		String strValue;
		if(_encrypt.length > 0 && _encrypt[0]) {
			try {
				strValue = Encryption.AESEncrypt(m_strCallCenter);
			} catch(Exception ex) {
				strValue = m_strCallCenter;
			}
		} else {
			strValue = m_strCallCenter;
		}
		return strValue;
	}

	public Date getOpeningDate() {
		// Builds a new Date from the stored milliseconds on each call.
		return new Date(m_lOpeningDate);
	}

	public long getOpeningDateTime() {
		return m_lOpeningDate;
	}

	public String getWebAddress(boolean... _encrypt) {
		String strValue;
		if(_encrypt.length > 0 && _encrypt[0]) {
			try {
				strValue = Encryption.AESEncrypt(m_strWebAddress);
			} catch(Exception ex) {
				strValue = m_strWebAddress;
			}
		} else {
			strValue = m_strWebAddress;
		}
		return strValue;
	}

	/**
	 * Like the passwords, a failed encryption yields "", and the plain path is masked while
	 * m_bIsMaskWebID is set.
	 */
	public String getWebID(boolean... _encrypt) {
		String strValue = "";
		if(_encrypt.length > 0 && _encrypt[0]) {
			try {
				strValue = Encryption.AESEncrypt(m_strWebID);
			} catch(Exception ex) {
				// do nothing
			}
		} else {
			strValue = m_bIsMaskWebID ? getMask(m_strWebID) : m_strWebID;
		}
		return strValue;
	}

	public String getWebPassword(boolean... _encrypt) {
		String strValue = "";
		if(_encrypt.length > 0 && _encrypt[0]) {
			try {
				strValue = Encryption.AESEncrypt(m_strWebPW);
			} catch (Exception ex) {
				// do nothing
			}
		} else {
			strValue = isMaskWebPassword() ? getMask(m_strWebPW) : m_strWebPW;
		}
		return strValue;
	}

	/**
	 * Encryption failure falls back to the plain memo, unlike the passwords, while the unencrypted
	 * path still masks it.
	 */
	public String getMemo(boolean... _encrypt) {
		String strValue;
		if(_encrypt.length > 0 && _encrypt[0]) {
			try {
				strValue = Encryption.AESEncrypt(m_strMemo);
			} catch(Exception ex) {
				strValue = m_strMemo;
			}
		} else {
			strValue = isMaskMemo() ? getMask(m_strMemo) : m_strMemo;
		}
		return strValue;
	}

	public int getState() {
		return m_nState;
	}

	public int getImgId() {
		return m_nImgId;
	}

	public int getReadCount() {
		return m_nReads;
	}

	public long getDate() {
		return m_lWriteDate;
	}

	public long getModifyDate() {
		return m_lModifyDate;
	}

	protected boolean isMaskAccountPassword() {
		return m_bIsMaskAccountPW;
	}

	protected boolean isMaskTransferPassword() {
		return m_bIsMaskTransferPW;
	}

	protected boolean isMaskWebID() {
		return m_bIsMaskWebID;
	}

	protected boolean isMaskWebPassword() {
		return m_bIsMaskWebPW;
	}

	protected boolean isMaskMemo() {
		return m_bIsMaskMemo;
	}

	public void setId(int _id) {
		m_nId = _id;
	}

	/**
	 * Decrypts only when the first vararg is true; if decryption throws, the input is stored
	 * unchanged. The other non-secret setters follow this pattern.
	 */
	public void setBankName(String _name, boolean... _decrypt) {
		if(_decrypt.length > 0 && _decrypt[0]) {
			try {
				m_strBankName = Encryption.AESDecrypt(_name);
			} catch(Exception ex) {
				m_strBankName = _name;
			}
		} else {
			m_strBankName = _name;
		}
	}

	public void setBankBook(String _name, boolean... _decrypt) {
		if(_decrypt.length > 0 && _decrypt[0]) {
			try {
				m_strBankBook = Encryption.AESDecrypt(_name);
			} catch(Exception ex) {
				m_strBankBook = _name;
			}
		} else {
			m_strBankBook = _name;
		}
	}

	public void setAccountNo(String _no, boolean... _decrypt) {
		if(_decrypt.length > 0 && _decrypt[0]) {
			try {
				m_strAccountNo = Encryption.AESDecrypt(_no);
			} catch(Exception ex) {
				m_strAccountNo = _no;
			}
		} else {
			m_strAccountNo = _no;
		}
	}

	/**
	 * A failed decryption stores "", so text that cannot be decrypted becomes a blank password
	 * instead of being kept as cipher text.
	 */
	public void setAccountPassword(String _password, boolean... _decrypt) {
		if(_decrypt.length > 0 && _decrypt[0]) {
			try {
				m_strAccountPW = Encryption.AESDecrypt(_password);
			} catch(Exception ex) {
				m_strAccountPW = "";
			}
		} else {
			m_strAccountPW = _password;
		}
	}

	public void setTransferPassword(String _password, boolean... _decrypt) {
		if(_decrypt.length > 0 && _decrypt[0]) {
			try {
				m_strTransferPW = Encryption.AESDecrypt(_password);
			} catch(Exception ex) {
				m_strTransferPW = "";
			}
		} else {
			m_strTransferPW = _password;
		}
	}

	public void setDepositor(String _name, boolean... _decrypt) {
		if(_decrypt.length > 0 && _decrypt[0]) {
			try {
				m_strDepositor = Encryption.AESDecrypt(_name);
			} catch(Exception ex) {
				m_strDepositor = _name;
			}
		} else {
			m_strDepositor = _name;
		}
	}

	public void setBranchName(String _name, boolean... _decrypt) {
		if(_decrypt.length > 0 && _decrypt[0]) {
			try {
				m_strBranchName = Encryption.AESDecrypt(_name);
			} catch(Exception ex) {
				m_strBranchName = _name;
			}
		} else {
			m_strBranchName = _name;
		}
	}

	public void setCallCenter(String _phone, boolean... _decrypt) {
		if(_decrypt.length > 0 && _decrypt[0]) {
			try {
				m_strCallCenter = Encryption.AESDecrypt(_phone);
			} catch(Exception ex) {
				m_strCallCenter = _phone;
			}
		} else {
			m_strCallCenter = _phone;
		}
	}

	/**
	 * Date(int, int, int) takes years since 1900 and a zero-based month, hence the offsets: month
	 * 3 becomes index 2. The result is local midnight of that day.
	 */
	public void setOpeningDate(int _year, int _month, int _date) {
		m_lOpeningDate = new Date((_year - 1900), (_month - 1), _date).getTime();
	}

	public void setOpeningDate(long _time) {
		m_lOpeningDate = _time;
	}

	public void setWebAddress(String _address, boolean... _decrypt) {
		if(_decrypt.length > 0 && _decrypt[0]) {
			try {
				m_strWebAddress = Encryption.AESDecrypt(_address);
			} catch(Exception ex) {
				m_strWebAddress = _address;
			}
		} else {
			m_strWebAddress = _address;
		}
	}

	/**
	 * As with the passwords, text that fails to decrypt is stored as "".
	 */
	public void setWebID(String _id, boolean... _decrypt) {
		if(_decrypt.length > 0 && _decrypt[0]) {
			try {
				m_strWebID = Encryption.AESDecrypt(_id);
			} catch(Exception ex) {
				m_strWebID = "";
			}
		} else {
			m_strWebID = _id;
		}
	}

	public void setWebPassword(String _password, boolean... _decrypt) {
		if(_decrypt.length > 0 && _decrypt[0]) {
			try {
				m_strWebPW = Encryption.AESDecrypt(_password);
			} catch(Exception ex) {
				m_strWebPW = "";
			}
		} else {
			m_strWebPW = _password;
		}
	}

	/**
	 * Unlike the passwords, a memo that fails to decrypt is stored as given.
	 */
	public void setMemo(String _memo, boolean... _decrypt) {
		if(_decrypt.length > 0 && _decrypt[0]) {
			try {
				m_strMemo = Encryption.AESDecrypt(_memo);
			} catch(Exception ex) {
				m_strMemo = _memo;
			}
		} else {
			m_strMemo = _memo;
		}
	}

	public void setState(int _state) {
		m_nState = _state;
	}

	public void setImgId(int _id) {
		m_nImgId = _id;
	}

	public void setReadCount(int _count) {
		m_nReads = _count;
	}

	public void setDate(long _time) {
		m_lWriteDate = _time;
	}

	public void setModifyDate(long _time) {
		m_lModifyDate = _time;
	}

	protected void setMaskAccountPassword(boolean _flag) {
		m_bIsMaskAccountPW = _flag;
	}

	protected void setMaskTransferPassword(boolean _flag) {
		m_bIsMaskTransferPW = _flag;
	}

	protected void setMaskWebID(boolean _flag) {
		m_bIsMaskWebID = _flag;
	}

	protected void setMaskWebPassword(boolean _flag) {
		m_bIsMaskWebPW = _flag;
	}

	protected void setMaskMemo(boolean _flag) {
		m_bIsMaskMemo = _flag;
	}

	protected DataBank clone() {
		// The masked fields are read directly because their getters would return asterisks
		// whenever the mask is on, and copying those would lose the real values.
		DataBank mCloneData = new DataBank();

		mCloneData.setId(getId());
		mCloneData.setBankName(getBankName());
		mCloneData.setBankBook(getBankBook());
		mCloneData.setAccountNo(getAccountNo());
		// masked fields are copied raw; the mask flags are copied below
		mCloneData.setAccountPassword(m_strAccountPW);
		mCloneData.setTransferPassword(m_strTransferPW);
		mCloneData.setDepositor(getDepositor());
		mCloneData.setOpeningDate(getOpeningDateTime());
		mCloneData.setBranchName(getBranchName());
		mCloneData.setCallCenter(getCallCenter());
		mCloneData.setWebAddress(getWebAddress());
		mCloneData.setWebID(m_strWebID);
		mCloneData.setWebPassword(m_strWebPW);
		mCloneData.setMemo(m_strMemo);
		mCloneData.setState(getState());
		mCloneData.setImgId(getImgId());
		mCloneData.setReadCount(getReadCount());
		mCloneData.setDate(getDate());
		mCloneData.setModifyDate(getModifyDate());
		mCloneData.setMaskAccountPassword(isMaskAccountPassword());
		mCloneData.setMaskTransferPassword(isMaskTransferPassword());
		mCloneData.setMaskWebID(isMaskWebID());
		mCloneData.setMaskWebPassword(isMaskWebPassword());
		mCloneData.setMaskMemo(isMaskMemo());

		return mCloneData;
	}
}
