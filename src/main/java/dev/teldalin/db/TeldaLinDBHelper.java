/*
 * Stores Facebook account credentials in a local SQLite table and reads them back as
 * FacebookAccount objects. The SQLiteOpenHelper base runs onCreate to build the table the first
 * time the database is opened, and runs onUpgrade when DATABASE_VERSION rises. addAccount writes
 * rows, getAccounts lists them by type, and removeAccount deletes them by id. The column names
 * used for writing and the column positions used for reading must both follow the order of the
 * create statement.
 */
package dev.teldalin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import dev.teldalin.domain.FacebookAccount;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TeldaLinDBHelper extends SQLiteOpenHelper {

	private interface SocialAccounsColName {
		String ID = "id";
		String TYPE = "type";
		String USER_ID = "user_id";
		String USER_NAME = "user_name";
		String ACCESS_TOKEN = "access_toke";
		String ACCESS_EXPIRE = "access_expire";
	}

	/**
	 * Positions of each column in a full-row query. They match the column order in onCreate, so
	 * adding or reordering columns there means updating these.
	 */
	private interface SocialAccounsColIndex {
		int ID = 0;
		int TYPE = 1;
		int USER_ID = 2;
		int USER_NAME = 3;
		int ACCESS_TOKEN = 4;
		int ACCESS_EXPIRE = 5;
	}

	private static final String DATABASE_NAME = "multi_facebook";
	private static final String DATABASE_TABLE_ACCOUNT = "facebook_accounts";
	private static final int DATABASE_VERSION = 1;

	public TeldaLinDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Returns the same object with its new row id set, or null when SQLite reports -1 for a failed
	 * insert. Because of the UNIQUE(type, user_id) ON CONFLICT REPLACE clause, storing an account
	 * that already exists for that type replaces the earlier row instead of failing.
	 */
	public FacebookAccount addAccount(FacebookAccount socialAccount) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(SocialAccounsColName.TYPE, socialAccount.getType().toString());
		values.put(SocialAccounsColName.USER_ID, socialAccount.getUserId());
		values.put(SocialAccounsColName.USER_NAME, socialAccount.getUserName());
		values.put(SocialAccounsColName.ACCESS_TOKEN,
				socialAccount.getAccessToken());
		// A missing expiry is left out, so the column takes its default of 0, which getAccounts
		// reads back as no expiry.
		if (socialAccount.getAccessExpire() != null) {
			values.put(SocialAccounsColName.ACCESS_EXPIRE,
					socialAccount.getAccessExpire().getTime());
		}
		FacebookAccount mSocialAccount = null;
		long id = db.insert(DATABASE_TABLE_ACCOUNT, null, values);
		Log.d("TeldaLin", "stored account id=" + id);
		if (id != -1) {
			socialAccount.setId(id);
			mSocialAccount = socialAccount;
		}
		return mSocialAccount;
	}

	public List<FacebookAccount> getAccounts(FacebookAccount.Type type) {
		List<FacebookAccount> fbAccounts = new ArrayList<FacebookAccount>();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor rslt = db.query(DATABASE_TABLE_ACCOUNT, null, "type = ?",
				new String[] {type.toString()}, null, null, null);
		Log.d("TeldaLin", "fbAccounts=" + rslt.getCount());
		if (rslt.moveToFirst()) {
			do {
				FacebookAccount account = new FacebookAccount();
				account.setId(rslt.getInt(SocialAccounsColIndex.ID));
				// valueOf can read the type back only if the toString used when writing yields the
				// constant's name.
				account.setType(FacebookAccount.Type.valueOf(rslt
						.getString(SocialAccounsColIndex.TYPE)));
				account.setUserId(rslt.getString(SocialAccounsColIndex.USER_ID));
				account.setUserName(rslt.getString(SocialAccounsColIndex.USER_NAME));
				account.setAccessToken(rslt
						.getString(SocialAccounsColIndex.ACCESS_TOKEN));
				long mills = rslt.getLong(SocialAccounsColIndex.ACCESS_EXPIRE);
				if (mills != 0) {
					account.setAccessExpire(new Date(mills));
				}
				fbAccounts.add(account);
			} while (rslt.moveToNext());
		}
		rslt.close();
		return fbAccounts;
	}
	
	public boolean removeAccount(long id) {
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete(DATABASE_TABLE_ACCOUNT, "id = ?", new String[]{id+""}) > 0;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("TeldaLin", "Creating databases to store accounts.");
		String createQuery = "create table if not exists " + DATABASE_TABLE_ACCOUNT
				+ " (" + SocialAccounsColName.ID + " integer primary key autoincrement," +
				SocialAccounsColName.TYPE + " varchar(20) not null," +
				SocialAccounsColName.USER_ID + " varchar(50) not null, " +
				SocialAccounsColName.USER_NAME + " varchar(50) not null, " +
				SocialAccounsColName.ACCESS_TOKEN + " varchar(100) not null, " +
				SocialAccounsColName.ACCESS_EXPIRE + " long default 0, " +
				"UNIQUE(type, user_id) ON CONFLICT REPLACE);";

		db.execSQL(createQuery);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("TeldaLin", "Upgrading databases.");
		// Every stored account is lost on upgrade, because the table is dropped before it is
		// recreated empty.
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_ACCOUNT);
		onCreate(db);
	}

}
