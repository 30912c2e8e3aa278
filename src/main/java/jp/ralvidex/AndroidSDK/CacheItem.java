/*
 * Holds one cache entry's key, bytes and last-access time; the hash and the timestamp in seconds
 * are worked out from them on each call.
 */
package jp.ralvidex.AndroidSDK;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

/**
 * One cached download, stored by CacheStorage under the hash of its key (the URL).
 */
public class CacheItem {
	private String key;
	private byte[] data;
	private Date lastAccess;

	/**
	 * MD5 of the key as 32 hex digits, the width of the table's hash column.
	 */
	public static String createHashFromKey(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			// A signum of 1 keeps the digest positive, and %032x pads leading zeros, so a digest
			// that starts with a zero byte still gives 32 digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// Java platforms must support MD5 and UTF-8, so neither catch is expected to run.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getHash() {
		return createHashFromKey(key);
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setLastAccess(Date lastAccess) {
		this.lastAccess = lastAccess;
	}

	/**
	 * Last access in seconds, the unit cleanExpires compares with.
	 */
	public long getLastAccessTimestamp() {
		// Integer division drops the milliseconds, so 1999 ms becomes 1 s.
		return lastAccess.getTime() / 1000;
	}
}
