/*
 * SQLite-backed cache store with one table row per item, addressed by the hash CacheItem derives
 * from the key and holding the original key, the data and a last_access time. fetch refreshes
 * last_access on every hit, so expiry counts from the last use rather than from storage.
 * cleanExpires deletes the rows not used within expireSec.
 */
package jp.ralvidex.AndroidSDK;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Date;

public class CacheStorageSQLite extends SQLiteOpenHelper implements CacheStorage {

	private static int dbVersion = 1;
    private static final String SQL_CREATE_CACHE_DATAS =
        "CREATE TABLE IF NOT EXISTS cache_datas (" +
        "hash VARCHAR(32) PRIMARY KEY, " +
        "key  TEXT, " +
        "data BLOB, " +
        "last_access NUMBER)";

    
	public CacheStorageSQLite(Context context, String dbName) {
		super(context, dbName, null, dbVersion);
	}

	
	@Override
	public void onCreate(SQLiteDatabase db) {
	    db.execSQL(SQL_CREATE_CACHE_DATAS);
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}


	@Override
	public CacheItem fetch(String key) {
		CacheItem item = null;
		Cursor result = getReadableDatabase().query(
			"cache_datas",
			new String[] { "data" },
			"hash=?",
			new String[] { CacheItem.createHashFromKey(key) },
			null,
			null,
			null,
			"1"
		);
		
		// retrieved data?
		if (result.getCount() > 0)
		{
		    // create a new CacheItem and refresh its last access time
			result.moveToFirst();
			item = new CacheItem();
			item.setKey(key);
			item.setData(result.getBlob(0));
			item.setLastAccess(new Date());
			updateLastAccess(item);
			Log.d("GlamAd", "Cached: " + key);
		}
		result.close();

		return item;
	}

	
	@Override
	public void store(CacheItem item) {
		ContentValues values = new ContentValues();
		values.put("hash", item.getHash());
		values.put("key", item.getKey());
		values.put("data", item.getData());
		values.put("last_access", item.getLastAccessTimestamp());
		// replace inserts a new row or overwrites the row with the same hash, so storing a URL
		// again refreshes its data and time.
		getWritableDatabase().replace("cache_datas", null, values);
	}

	
	public void updateLastAccess(CacheItem item) {
		item.setLastAccess(new Date());

		ContentValues values = new ContentValues();
		values.put("last_access", item.getLastAccessTimestamp());
		int affected = getWritableDatabase().update(
							"cache_datas", values,
							"hash=?", new String[] { item.getHash() }
						);

		if (affected < 1) {
			Log.d("GlamAd", "Cache timestamp update failed");
		}
	}
	
	//cache expire time (sec)
	private int expireSec = 60 * 60 * 24; // 1day

	//Change expire time
	public void setExpireSec(int expireSec) {
		// The new value affects only later cleanExpires calls.
		this.expireSec = expireSec;
	}
	
	//Clean expired items
	public void cleanExpires() {
		Date now = new Date();

		// Example: with now at 1,000,000 s and expireSec at 86400 the cutoff is 913,600, and rows
		// whose last_access is at or below it are deleted.
		long expire = now.getTime() / 1000 - expireSec;
		int affected = getWritableDatabase().delete(
				"cache_datas", 
				"last_access <= ?",
				new String[] { Long.toString(expire) }
		);
		Log.d("GlamAd", String.format("deleted %d cache items", affected));
	}

}
