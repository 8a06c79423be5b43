/*
 * Holds one security card record: card name, number and phone, plus a list of codes with a checked
 * flag per code. It also builds sorted lists of all stored cards, using the same key scheme as the
 * bank list. The codes are persisted as one encrypted string: getCodes joins them with commas and
 * encrypts them with a key derived from CODES_KEY, and setCodes(String) decrypts and splits them
 * back. Card name and number overloads encrypt on read or decrypt on write. getCodeLength picks a
 * length of three or four, and getMask uses it to size a mask.
 */
package com.dalneto.SecurityCard;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dalneto.SecurityCard.Utils.Encryption;

import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

public class DataSecurity
{
	protected static final String DEBUG_TAG		= "*** DataSecurity ***";
	protected static final String CODE_SPLIT_CHAR		= ",";
	/**
	 * AES key text for the stored codes; getCodes and setCodes must use the same one.
	 */
	private static final String CODES_KEY				= "YOUR_SECRET_KEY_";
	/**
	 * Upper bound for the scan in getCodeLength; positions past getCount simply read as "".
	 */
	protected static final int CODE_MAX					= 35;
	protected static final int CODE_LENGTH_DEFAULT		= 4;
	protected static final int CODE_LENGTH_THREE		= 3;
	protected static final int CODE_LENGTH_INDEXTHREE	= 0;
	protected static final int CODE_LENGTH_INDEXFOUR	= 1;
    
	private int m_nId;
	private int m_nImgId;
	private int m_nRead;
	private long m_lModifyDate;
	private long m_lWriteDate;
	/**
	 * m_strCodes and m_bChecked are parallel arrays of equal length, replaced together. An
	 * instance built with the no-arg constructor needs setCodes before getCount or any code
	 * access.
	 */
	private String m_strCodes[];
	private String m_strCardName;
    private String m_strCardNo;
    private String m_strCallCenter;
    private boolean m_bChecked[];
 
	protected static SortedMap<String , DataSecurity> getSecurityList(Context context, int orderBy) {
		SortedMap<String , DataSecurity> mListMap = new TreeMap<String, DataSecurity>();
		DataSecurity mData = null;

		String strKey = null;
		DBAdapter mDB = new DBAdapter(context);
		mDB.open();

		Cursor mCursor = mDB.getSecurityCursorFirst();
		if(mCursor != null) {
			while(!mCursor.isAfterLast()) {
				mData = mDB.getSecurityData(mCursor.getInt(0), false);
				switch(orderBy) {
					// by write date
					case Configuration.OrderBy.DATE:
						// Date digits followed by the card name, with no id appended, so equal
						// dates and names share one key.
						strKey = mData.getDate() + mData.getCardName();
						break;

					// by read count, most read first
					case Configuration.OrderBy.READS:
						// Inverted, zero-padded read count, so 12 reads ("99987") sorts before 3
						// reads ("99996").
						strKey = String.format(
							Locale.getDefault(),
							"%05d %s %05d",
							(99999 - mData.getReadCount()),
							mData.getCardName(),
							mData.getId()
						);
						break;

					// by name
					default:
						strKey = mData.getCardName() + " " + mData.getId();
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

    public DataSecurity() {}

    /**
     * Copies entries up to the first null or empty one, so {"12","34","","56"} keeps only "12" and
     * "34"; every checked flag starts false.
     */
    public DataSecurity(String[] strNumber) {
    	int nCount;
    	for(nCount = 0; nCount < strNumber.length; nCount++) {
    		if(TextUtils.isEmpty(strNumber[nCount])) {
    			break;
    		}
    	}

    	m_strCodes = new String[nCount];
    	m_bChecked = new boolean[nCount];

    	for(int i = 0; i < nCount; i++) {
    		m_strCodes[i] = strNumber[i];
    		m_bChecked[i] = false;
    	}
    }

    public int getCount() {
    	return m_strCodes.length;
    }

	/**
	 * Repeats the text_mask resource once per code character, e.g. four times for four-digit
	 * codes.
	 */
	public String getMask(Context context) {
		String strValue = "";
		for(int i = 0; i < getCodeLength(); i++) {
			strValue += context.getResources().getString(R.string.text_mask);
		}
		return strValue;
	}

	public String getCode(int position) {
		// An out-of-range position yields "" instead of throwing; getCodeLength relies on this
		// while scanning to CODE_MAX.
		return (position >= 0 && position < getCount()) ? m_strCodes[position] : "";
	}

    public boolean isChecked(int position) {
    	return (position >= 0 && position < getCount()) ? m_bChecked[position] : false;
    }

    public void reverseChecked(int position) {
    	if(position >= 0 && position < getCount()) {
    		// Toggles the flag; out-of-range positions are ignored.
    		m_bChecked[position] = !m_bChecked[position];
    	}
    }

    public int getId() {
        return m_nId;
    }

    public String getCardName()
    {
        return m_strCardName;
    }

	/**
	 * A failed encryption returns "".
	 */
	public String getCardName(boolean bEncrypt) {
		String strName = "";
		if(bEncrypt) {
			try {
				strName = Encryption.AESEncrypt(m_strCardName);
			} catch(Exception ex) {
				// do nothing
			}
		} else {
			strName = getCardName();
		}

		return strName;
	}

    public String getCardNo() {
        return m_strCardNo;
    }

	public String getCardNo(boolean bEncrypt) {
		String strNo = "";
		if(bEncrypt) {
			try {
				strNo = Encryption.AESEncrypt(m_strCardNo);
			} catch(Exception ex) {
				// do nothing
			}
		} else {
			strNo = getCardNo();
		}

		return strNo;
	}

    public String getPhone() {
        return m_strCallCenter;
    }

    public int getImgId() {
        return m_nImgId;
    }

    public int getReadCount() {
        return m_nRead;
    }

    public long getDate() {
        return m_lWriteDate;
    }

    public long getModifyDate() {
        return m_lModifyDate;
    }
    
    public void setId(int id) {
        m_nId = id;
    }

    public void setCardName(String strName)
    {
        m_strCardName = strName;
    }

	/**
	 * If decryption fails, the input text is stored as the name.
	 */
	public void setCardName(String strName, boolean bDecrypt) {
		if(bDecrypt) {
			try {
				m_strCardName = Encryption.AESDecrypt(strName);
			} catch(Exception ex) {
				m_strCardName = strName;
			}
		} else {
			setCardName(strName);
		}
	}

    public void setCardNo(String strNo) {
        m_strCardNo = strNo;
    }

	/**
	 * If decryption fails, the card number is stored as "".
	 */
	public void setCardNo(String strNo, boolean bDecrypt) {
		if(bDecrypt) {
			try {
				m_strCardNo = Encryption.AESDecrypt(strNo);
			} catch(Exception ex) {
				m_strCardNo = "";
			}
		} else {
			setCardNo(strNo);
		}
	}

    public void setPhone(String strPhone) {
    	m_strCallCenter = strPhone;
    }
    
    public void setImgId(int id) {
        m_nImgId = id;
    }

    public void setReadCount(int count) {
        m_nRead = count;
    }

    public void setDate(long time) {
        m_lWriteDate = time;
    }

    public void setModifyDate(long time) {
        m_lModifyDate = time;
    }
	
    /**
     * Returns the internal array itself, so a caller's changes alter this record.
     */
    public String[] getCodeArray() {
    	return m_strCodes;
    }

    // the first non-empty code decides the code length
    public int getCodeLength() {
    	for(int i = 0; i < CODE_MAX; i++) {
    		if(getCode(i).length() <= 0) {
    			continue;
    		} else {
    			// Any length other than three counts as four, e.g. "12345" gives 4; with no
    			// non-empty code the default of 4 is returned.
    			return (getCode(i).length() == CODE_LENGTH_THREE) ? CODE_LENGTH_THREE : CODE_LENGTH_DEFAULT;
    		}
    	}

    	return CODE_LENGTH_DEFAULT;
    }

	/**
	 * Joins the codes with commas and encrypts the result. For example, {"123","456"} becomes
	 * "123,456" before encryption. Returns null if encryption fails.
	 */
	public String getCodes() {
		String strValue = "";

		for(int i = 0; i < getCount(); i++) {
			// The comma is added only once the text is non-empty, so leading empty codes leave no
			// slot: {"","34"} gives "34", while {"12","","34"} gives "12,,34".
			if(strValue.length() > 0) {
				strValue += CODE_SPLIT_CHAR;
			}
			strValue += getCode(i);
		}

		try {
			return Encryption.AESEncrypt(Encryption.generateKey("AES", CODES_KEY), strValue);
		} catch(Exception ex) {
			return null;
		}
    }

	public boolean setCodes(String strHexString) {
		try {
			// A decryption failure throws before the arrays are replaced, so the previous codes
			// stay and false is returned.
			String strValue = Encryption.AESDecrypt(Encryption.generateKey("AES", CODES_KEY), strHexString);
			int nCount;
			String[] strCodes = null;

			// without separators the codes are stored as fixed-length blocks, unless the text is
			// one three-digit code
			if(strValue.contains(CODE_SPLIT_CHAR) || strValue.length() == CODE_LENGTH_THREE) {
				// The single three-digit case has no comma, so split returns it as one code;
				// String.split also drops trailing empty parts, so "12,34," gives two codes.
				strCodes = strValue.split(CODE_SPLIT_CHAR);
				nCount = strCodes.length;
			} else {
				// Fixed four-character blocks: "12345678" gives "1234" and "5678", and any
				// leftover characters beyond a multiple of four are dropped.
				nCount = strValue.length() / CODE_LENGTH_DEFAULT;
			}

			m_strCodes = new String[nCount];
			m_bChecked = new boolean[nCount];
			if(strCodes != null) {
				for(int i = 0; i < nCount; i++) {
					m_strCodes[i] = strCodes[i];
					m_bChecked[i] = false;
				}
			} else {
				for(int i = 0; i < nCount; i++) {
					m_strCodes[i] = strValue.substring((i * CODE_LENGTH_DEFAULT), (i * CODE_LENGTH_DEFAULT) + CODE_LENGTH_DEFAULT);
					m_bChecked[i] = false;
				}
			}

			return true;
		} catch(Exception ex) {
			return false;
		}
	}

	/**
	 * Keeps the caller's array itself rather than a copy, clears every checked flag, and always
	 * returns true.
	 */
	public boolean setCodes(String[] strValue) {
    	m_strCodes = strValue;
    	m_bChecked = new boolean[strValue.length];
    	for(int i = 0; i < strValue.length; i++) {
    		m_bChecked[i] = false;
    	}
    	return true;
    }
}
