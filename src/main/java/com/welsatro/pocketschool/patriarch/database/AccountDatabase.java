/*
 * Keeps saved sign-ins (account name, password and school) in a local SQLite table and offers
 * load, insert, update, delete and look-up by account name. Every data method opens the writable
 * database lazily into the shared database field on first use, and later calls reuse that handle
 * until release closes it. release nulls the handle along with the table name and several column
 * names, so it must be the last call made on an instance.
 */
package com.welsatro.pocketschool.patriarch.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welsatro.pocketschool.patriarch.model.Account;

import java.util.LinkedList;

public final class AccountDatabase extends SQLiteOpenHelper {
	private String logTag = "PocketSchoolDB";
	private static int version = 1;
	public static String databaseName = "pocketschoole.db";
	private SQLiteDatabase database;
	private String tableName = "accounts";
	private String accountColumn = "account";
	private String passwordColumn = "password";
	private String idColumn = "id";
	private String schoolColumn = "school";
	private Context context;

	public AccountDatabase(final Context context) {
		super(context, databaseName, null, version);
		this.context = context;
	}

	public void onCreate(final SQLiteDatabase database) {

		try {
			// All three data columns are NOT NULL, so passing null for any of them makes
			// insertAccount return -1. The try block only logs a creation failure; it does not
			// rethrow it.
			database.execSQL("CREATE TABLE if not exists accounts(id INTEGER PRIMARY KEY AUTOINCREMENT,account TEXT  NOT NULL,password TEXT  NOT NULL, school TEXT  NOT NULL )");

		} catch (Exception e) {
			Log.e(logTag,
					"*************onCreate*************Exception ***************");
		}
	}

	public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {
		// Dropping the table discards every stored account before onCreate rebuilds it empty.
		db.execSQL("drop table accounts");
		onCreate(db);
	}

	/**
	 * Returns null, not an empty list, when the table has no rows, so callers must check for null.
	 * No ORDER BY is given, so rows come back in whatever order SQLite returns them.
	 */
	public LinkedList loadAccounts() {
		if (database == null) {
			database = getWritableDatabase();

		}
		LinkedList accounts = null;
		final Cursor cursor = database.query(tableName, null, null, null, null,
				null, null);
		if ((cursor != null) && (cursor.getCount() > 0)) {
			accounts = new LinkedList();
			cursor.moveToFirst();
			do {
				final Account account = new Account();
				account.account = cursor.getString(cursor
						.getColumnIndex(accountColumn));
				account.password = cursor.getString(cursor
						.getColumnIndex(passwordColumn));
				account.school = cursor.getString(cursor
						.getColumnIndex(schoolColumn));
				account.id = cursor.getInt(cursor.getColumnIndex(idColumn));
				accounts.add(account);
			} while (cursor.moveToNext());
		}

		if (cursor != null) {
			cursor.close();
		}
		return accounts;
	}

	public void deleteAccount(int id) {
		if (database == null) {
			database = getWritableDatabase();

		}
		// The int id becomes a string argument. An id with no matching row deletes nothing.
		database.delete(tableName, "id=?",
				new String[] { id + "" });
	}

	public void updateAccount(final int id, final String account,
			final String password, final String school) {
		if (database == null) {
			database = getWritableDatabase();

		}
		final ContentValues values = new ContentValues();
		values.put(accountColumn, account);
		values.put(passwordColumn, password);
		values.put(schoolColumn, school);
		// Overwrites all three data columns of the row with this id. A non-matching id changes no
		// row.
		database.update(tableName, values, "id=?",
				new String[] { id + "" });
	}

	public long insertAccount(String account, String password, String school) {
		if (database == null) {
			database = getWritableDatabase();

		}
		final ContentValues values = new ContentValues();

		values.put(accountColumn, account);
		values.put(passwordColumn, password);
		values.put(schoolColumn, school);

		// Returns the new row id, or -1 when the insert fails. No check for an existing account
		// name is made, so the same name can be stored twice.
		return database.insert(tableName, null, values);
	}

	/**
	 * Returns the id of the first row whose account column equals the argument, or -1 when there
	 * is none. If a name was stored twice, only the first row found is reported.
	 */
	public int findIdByAccount(String account) {
		
		if (database == null) {
			database = getWritableDatabase();

		}
		final Cursor  cursor = database.query(tableName, null, accountColumn + "=?",
				new String[] { account }, null, null, null);
			int id=-1;
			if ((cursor != null) && (cursor.getCount() > 0)) {
				if (cursor.moveToFirst()) {
					id=cursor.getInt(cursor.getColumnIndex(idColumn)) ;
				}
				
			}
			if (cursor != null) {
				cursor.close();
			}
			return id ;
	}

	public void release() {
		if (database != null) {
			database.close();
			database = null;
		}
		logTag = null;
		accountColumn = null;
		passwordColumn = null;
		tableName = null;
		idColumn = null;
		logTag = null;
		context = null;
	}
}
