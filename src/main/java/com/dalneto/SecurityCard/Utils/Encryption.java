/*
 * Turns strings into hex ciphertext and back with DES or AES in ECB mode with PKCS5 padding, and
 * builds the keys for those calls. Keys come either from a KeyGenerator or from the bytes of a key
 * string; the one-argument AES methods rebuild their key from AESEncryptKey on every call. Each
 * encrypt method encodes the text with the platform default charset, runs the cipher and
 * hex-encodes the result with byteArrayToHexString. Each decrypt method reverses these steps
 * through hexStringToByteArray, so ciphertext must come back exactly as produced and with the same
 * key.
 */
package com.dalneto.SecurityCard.Utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {
	
    protected static final String DEBUG_TAG = "*** Encryption ***";

    /**
     * Key string for use with generateKey("DES", ...): DESKeySpec reads its first 8 bytes and
     * rejects shorter input with InvalidKeyException.
     */
    public static final String DESEncryptKey = "REPLACE8";
    /**
     * Key string for the one-argument AES methods; its bytes become the raw AES key, so the cipher
     * accepts it only if it encodes to 16, 24 or 32 bytes.
     */
    public static final String AESEncryptKey = "REPLACE_ME_16BYT";

    @SuppressLint("TrulyRandom")
    public static Key generateKey(final String strAlgorithm) throws NoSuchAlgorithmException {
    	
    	KeyGenerator mGenerator = KeyGenerator.getInstance(strAlgorithm);
    	
    	return mGenerator.generateKey();
    	
    }

    @SuppressLint("DefaultLocale")
    public static Key generateKey(final String strAlgorithm, final String strKeyCode) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException
    {
    	
    	final byte[] bKeyData = strKeyCode.getBytes();
    			
    	SecretKey key;
    	SecretKeyFactory mKeyFactory;
    			
    	if (strAlgorithm.toUpperCase().equals("DES")) {
    		final KeySpec mKeySpec = new DESKeySpec(bKeyData);
    		mKeyFactory = SecretKeyFactory.getInstance(strAlgorithm);
    		key = mKeyFactory.generateSecret(mKeySpec);
    	} else if (strAlgorithm.toUpperCase().equals("DESEDE") || strAlgorithm.toUpperCase().equals("TRIPLEDES")) {
    		final KeySpec mKeySpec = new DESedeKeySpec(bKeyData);
    		mKeyFactory = SecretKeyFactory.getInstance(strAlgorithm);
    		key = mKeyFactory.generateSecret(mKeySpec);
    	} else {
    		key = new SecretKeySpec(bKeyData, strAlgorithm);
    	}
    	
    	return key;
    	
    }
    
    public static String DESEncrypt(final Key key, final String strData) throws Exception {
    	
    	// Null or empty text yields an empty string, not ciphertext, and DESDecrypt maps empty
    	// back to empty.
    	if (TextUtils.isEmpty(strData)) {
    		
    		return "";
    		
    	} else {
    		
	    	final Cipher mCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
	    	mCipher.init(Cipher.ENCRYPT_MODE, key);
	    	
			// PKCS5 padding rounds up to the 8-byte block: 5 bytes of text give 8 bytes, while 8
			// bytes give 16, which is 32 hex characters.
			final byte[] baEncrypt = mCipher.doFinal(strData.getBytes());
			
	    	return byteArrayToHexString(baEncrypt);
	    	
    	}
    	
    }
    
    public static String DESDecrypt(final Key key, final String strHexString) throws Exception {
    	
    	if (TextUtils.isEmpty(strHexString)) {
    		
    		return "";
    		
    	} else {
    		
    		final Cipher mCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
	    	mCipher.init(Cipher.DECRYPT_MODE, key);
	    	
			final byte[] baDecrypt = mCipher.doFinal(hexStringToByteArray(strHexString));
			
			// Decodes with the default charset, matching the encoding used when encrypting.
			return new String(baDecrypt);
			
    	}
    	
    }
    
    public static String AESEncrypt(final String strData) throws Exception {
    	
    	// Derives the key from AESEncryptKey on each call; AESDecrypt(String) does the same, so
    	// the two one-argument overloads pair with each other.
    	return AESEncrypt(generateKey("AES", AESEncryptKey), strData);
    	
    }
    
    public static String AESEncrypt(final Key key, final String strData) throws Exception {
    	
    	if (TextUtils.isEmpty(strData)) {
    		
    		return "";
    		
    	} else {
    		
	    	final Cipher mCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
	    	mCipher.init(Cipher.ENCRYPT_MODE, key);
	    	
			// AES blocks are 16 bytes: 10 bytes of text pad to 16, giving 32 hex characters.
			final byte[] baEncrypt = mCipher.doFinal(strData.getBytes());
			
	    	return byteArrayToHexString(baEncrypt);
	    	
    	}
    	
    }
    
    public static String AESDecrypt(final String strHexString) throws Exception {
    	
    	return AESDecrypt(generateKey("AES", AESEncryptKey), strHexString);
    	
    }
    
    public static String AESDecrypt(final Key key, final String strHexString) throws Exception {
    	
    	if (TextUtils.isEmpty(strHexString)) {
    		
    		return "";
    		
    	} else {
    		
	    	final Cipher mCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
	    	mCipher.init(Cipher.DECRYPT_MODE, key);
	    	
			final byte[] baDecrypt = mCipher.doFinal(hexStringToByteArray(strHexString));
			
			return new String(baDecrypt);
			
    	}
    	
    }
    
    /**
     * Writes two lowercase hex digits per byte. Adding 0x100 forces three digits so substring(1)
     * keeps a leading zero: 0x0A gives 266, "10a", then "0a"; byte -1 masks to 255, gives 511,
     * "1ff", then "ff".
     */
    protected static String byteArrayToHexString(final byte[] bArray)
    {
    	
    	final StringBuffer mBuffer = new StringBuffer();
    	
    	for (int i = 0; i < bArray.length; i++)
    	{
    		mBuffer.append((Integer.toHexString((bArray[i] & 0xFF) + 0x100)).substring(1));
    	}
    	
    	return mBuffer.toString();
    	
    }
    
    /**
     * Parses each pair of hex digits into a byte, e.g. "0aff" gives {10, -1}, since 255 casts to
     * -1. The integer division drops an odd trailing character, and a non-hex pair throws
     * NumberFormatException.
     */
    protected static byte[] hexStringToByteArray(final String strHexString)
    {
    	
    	final int nLength = (strHexString.length() / 2);
    	final byte[] baArray = new byte[nLength];
    	
    	for (int i = 0; i < nLength; i++)
    	{
    		baArray[i] = (byte)Integer.parseInt(strHexString.substring(i * 2, (i * 2) + 2), 16);
    	}
    	
    	return baArray;
    	
    }

}
