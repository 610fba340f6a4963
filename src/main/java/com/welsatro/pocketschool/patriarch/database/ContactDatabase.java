/*
 * Caches contact lists in a local SQLite table; each row is tagged with the login account that
 * owns it and may carry one message (its id, content, sender and time). insertContact flattens a
 * Contact and its first message into one row, and queryByLoginAccount rebuilds Contact objects,
 * each with at most one NotificationItem, from those rows. deleteByLoginAccount removes all of one
 * login's rows. Nothing here replaces a row, so storing a contact twice yields two rows. The
 * writable database is opened lazily on first use and kept until release closes it.
 */
package com.welsatro.pocketschool.patriarch.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welsatro.pocketschool.patriarch.model.Contact;
import com.welsatro.pocketschool.patriarch.model.NotificationItem;

import java.util.LinkedList;

public final class ContactDatabase extends SQLiteOpenHelper {

	private String logTag = "PocketSchoolDB";
	private static int version = 1;
	public static String databaseName = "pocketschooledbcontactors.db";
	private SQLiteDatabase database;
	private String tableName = "contacts";
	private String accountColumn = "account";
	private String nameColumn = "name";
	private String rolenameColumn = "rolename";
	private String coursenameColumn = "coursename";
	private String fromuserColumn = "fromuser";
	private String phoneColumn = "phone";
	private String pinyinColumn = "pinyin";
	private String fidColumn = "fid";
	private String contentColumn = "content";
	private String timeColumn = "time";
	private String loginaccountColumn = "loginaccount";
	private String sexColumn = "sex";
	private String countColumn = "count";
	private String idColumn = "id";
	private Context context;

	public ContactDatabase(final Context ctx) {
		super(ctx, databaseName, null, version);
		context = ctx;
	}

	public void onCreate(final SQLiteDatabase db) {
		try {
			// Apart from the id key, no column is NOT NULL, so fields left out of an insert simply
			// stay NULL.
			db.execSQL("CREATE TABLE if not exists contacts(id INTEGER PRIMARY KEY AUTOINCREMENT,loginaccount TEXT ,account TEXT  ,name TEXT  , rolename  TEXT  , coursename  TEXT  , phone TEXT  , pinyin TEXT , sex INTEGER, count INTEGER, fid INTEGER  , content TEXT,  fromuser TEXT,time  TEXT)");

		} catch (final Exception ex) {
			Log.e(logTag,
					"*************onCreate*************Exception ***************");
		}
	}

	/**
	 * The body is empty, so raising version leaves the existing contacts table and its rows
	 * unchanged.
	 */
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {
	}

	/**
	 * Never returns null: an empty result gives an empty list. Each contact is added with
	 * addFirst, so the list runs in reverse of the cursor's row order; for example, rows A, B, C
	 * come back as C, B, A.
	 */
	public LinkedList queryByLoginAccount(final String loginAcc) {
		if (database == null) {
			database = getWritableDatabase();
		}
		LinkedList data = null;

		final Cursor cursor = database.query(tableName, null,
				loginaccountColumn + "=?", new String[] { loginAcc }, null,
				null, null);
		if ((cursor != null) && (cursor.getCount() > 0)) {
			data = new LinkedList();
			cursor.moveToFirst();
			do {
				final Contact contact = new Contact();
				contact.account = cursor.getString(cursor
						.getColumnIndex(accountColumn));
				contact.name = cursor.getString(cursor.getColumnIndex(nameColumn));
				contact.roleName = cursor.getString(cursor
						.getColumnIndex(rolenameColumn));
				contact.courseName = cursor.getString(cursor
						.getColumnIndex(coursenameColumn));
				contact.phone = cursor.getString(cursor.getColumnIndex(phoneColumn));
				contact.pinyin = cursor
						.getString(cursor.getColumnIndex(pinyinColumn));
				contact.sex = cursor.getInt(cursor.getColumnIndex(sexColumn));
				contact.count = cursor.getInt(cursor.getColumnIndex(countColumn));
				// A fid of 0 or less marks a row with no stored message, and messages is not
				// assigned for it. Otherwise a new one-item list holds the message rebuilt from
				// the content, time and fromuser columns.
				final int fid = cursor.getInt(cursor.getColumnIndex(fidColumn));
				if (fid > 0) {
					final NotificationItem item = new NotificationItem();
					item.id = fid;
					item.content = cursor.getString(cursor
							.getColumnIndex(contentColumn));
					item.sendTime = cursor.getString(cursor.getColumnIndex(timeColumn));
					item.fromUser = cursor.getString(cursor
							.getColumnIndex(fromuserColumn));
					Log.e(logTag, "读取fromUser=" + item.fromUser);
					contact.messages = new LinkedList();
					contact.messages.add(item);
				}
				data.addFirst(contact);
			} while (cursor.moveToNext());
		}

		if (cursor != null) {
			cursor.close();
			cursor.deactivate();
		}
		if (data == null) {
			data = new LinkedList();
		}
		return data;
	}

	public void insertContact(final Contact contact, final String loginAcc) {
		if (database == null) {
			database = getWritableDatabase();

		}

		final ContentValues values = new ContentValues();
		values.put(loginaccountColumn, loginAcc);
		values.put(accountColumn, contact.account);
		values.put(nameColumn, contact.name);
		values.put(sexColumn, contact.sex);
		values.put(countColumn, contact.count);
		// roleName and courseName are put only when non-null, so those columns stay NULL
		// otherwise.
		if (contact.roleName != null) {
			values.put(rolenameColumn, contact.roleName);
		}
		if (contact.courseName != null) {
			values.put(coursenameColumn, contact.courseName);
		}
		values.put(phoneColumn, contact.phone);
		values.put(pinyinColumn, contact.pinyin);
		// Only the first message is stored; later items in contact.messages are not saved. A first
		// item whose id is 0 or less is written but will not be read back by queryByLoginAccount.
		if (contact.messages != null && contact.messages.size() > 0) {
			final NotificationItem item = contact.messages
					.getFirst();

			if (item != null) {
				values.put(fidColumn, item.id);
				if (item.content != null) {
					values.put(contentColumn, item.content);
				}
				if (item.sendTime != null) {
					values.put(timeColumn, item.sendTime);
				}

				values.put(fromuserColumn, item.fromUser);

			}
		}
		// insert returns the new row id, or -1 on failure; the result is only logged.
		final long result = database.insert(tableName, null, values);
		Log.e(logTag, "db.insert =" + result);

	}

	public void deleteByLoginAccount(final String loginAccount) {
		if (database == null) {
			database = getWritableDatabase();
		}
		// Removes every row owned by this login account, whatever contact or message it holds.
		database.delete(tableName, loginaccountColumn + "=?",
				new String[] { loginAccount });
	}

	/**
	 * Closes the handle and nulls several shared fields. The instance should not be used
	 * afterwards, because queries would then be built from null column names.
	 */
	public void release() {
		if (database != null) {
			database.close();
			database = null;
		}
		accountColumn = null;
		nameColumn = null;
		rolenameColumn = null;
		coursenameColumn = null;
		phoneColumn = null;
		pinyinColumn = null;

		idColumn = null;
		logTag = null;
		context = null;
	}

}
