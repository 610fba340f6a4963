/*
 * Stores notifications in a local SQLite table scoped by login account and application type, with
 * fid as the message ID that orders and pages them. Every data method opens the shared writable
 * handle on first use and keeps it in a field until releaseResources closes it. getMaxFid gives
 * the newest stored fid, queryNotifications pages backwards from a given fid, getFid tests whether
 * one message is already stored, and markReceived and deleteNotifications change rows in place.
 */
package com.welsatro.pocketschool.patriarch.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welsatro.pocketschool.patriarch.model.NotificationItem;

import java.util.LinkedList;

public final class NotificationDatabase extends SQLiteOpenHelper { // 继承SQLiteOpenHelper类
	public static String databaseName = "Notifactions.db";
	/**
	 * Raising this makes the helper call onUpgrade, which discards every stored notification.
	 */
	private static int databaseVersion = 1;
	private String logTag = "PocketSchoolDBNotifactions";
	private Context context;
	/**
	 * Opened lazily by each data method and shared across them; null until first use and again
	 * after releaseResources.
	 */
	private SQLiteDatabase database;

	public NotificationDatabase(Context context) { // 基类没有无参构造方法，去掉会出错
		
		// Only records name and version; the file is not opened or created until
		// getWritableDatabase runs.
		super(context, databaseName, null, databaseVersion);
		this.context = context;
	}

	/**
	 * 键ID，自增长
	 */
	private String idColumn = "id";
	/**
	 * 用户账号
	 */
	private String accountColumn = "account";
	/**
	 * 消息ID
	 */
	private String fidColumn = "fid";
	/**
	 * 应用类别
	 */
	private String typeColumn = "type";
	/**
	 * 消息标题
	 */
	private String titleColumn = "title";
	/**
	 * 消息内容
	 */
	private String contentColumn = "content";
	/**
	 * 状态
	 */
	private String statusColumn = "status";
	/**
	 * 消息发起人
	 */
	private String fromUserColumn = "fromuser";
	/**
	 * 消息发起时间
	 */
	private String sendTimeColumn = "sendtime";
	/**
	 * 类别状态
	 */
	private String typeStatusColumn = "typestatus";
	/**
	 * 是否需要审核
	 */
	private String isAuditColumn = "fisaudit";
	/**
	 * 收条状态
	 */
	private String receiptStatusColumn = "receiptstatus";

	/**
	 * 表名
	 */
	private String tableName = "notifactions";

	/**
	 * 第一次调用getReadableDatabase()、getWritableDatabase()的时候自动调用
	 */
	@Override
	
	public void onCreate(SQLiteDatabase db) {
		// The column names here are literals and must stay equal to the ...Column fields, or
		// queries built from those fields will name missing columns.
		try {
			db.execSQL("CREATE TABLE if not exists "
					+ tableName
					+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "type int,"
					+ " account TEXT  NOT NULL,"
					+ "fid int,"
					+ " status int,"
					+ "  title TEXT, content TEXT, fromuser  TEXT, sendtime TEXT, typestatus int, fisaudit int,  receiptstatus int"
					+ ")");
		} catch (Exception e) {
			// The failure is only logged, so the helper still counts the database as created and
			// later queries run against a missing table.
			Log.e(logTag, "*************onCreate*************Exception ***************");
		}
	}

	/**
	 * databaseVersion变化时会调用
	 */
	@Override
	
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops rather than migrates: all rows are lost on a version change, then onCreate
		// rebuilds an empty table.
		db.execSQL("drop table " + tableName);// 删除原有表
		onCreate(db);
	}

	/**
	 * The aggregate yields one row even when nothing matches, with a NULL max; a result read as 0
	 * becomes -1, so -1 means no positive fid is stored. Example: stored fids 3, 7 and 12 give 12.
	 */
	public int getMaxFid(String loginAccount, int type) {
		if (database == null) {
			database = getWritableDatabase();
		}
		int ret = -1;
		String condition = accountColumn + "=? and " + typeColumn + "=? ";
		Cursor c = null;
		String sql = "select max(" + fidColumn + ") from " + tableName + " where " + condition;
		// type is bound as text; the int column's integer affinity makes '2' compare equal to 2.
		c = database.rawQuery(sql, new String[] { loginAccount, type + "" });
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			ret = c.getInt(0);
		}
		if (c != null) {
			c.close();
		}
		return ret == 0 ? -1 : ret;
	}

	/**
	 * 插入一条通知
	 * 
	 * @param loginAccount
	 * @param type
	 * @param notifaction
	 * @return 返回行的ID，如果发生错误，则返回-1
	 */
	public long insertNotification(String loginAccount, int type, NotificationItem notifaction) {
		if (database == null) {
			database = getWritableDatabase();
		}
		ContentValues values = new ContentValues();
		values.put(accountColumn, loginAccount);
		values.put(typeColumn, type);
		values.put(fidColumn, notifaction.id);
		values.put(statusColumn, notifaction.status);
		values.put(titleColumn, notifaction.title);
		values.put(fromUserColumn, notifaction.fromUser);
		values.put(contentColumn, notifaction.content);
		values.put(sendTimeColumn, notifaction.sendTime);
		values.put(typeStatusColumn, notifaction.typeStatus);
		values.put(isAuditColumn, notifaction.auditStatus);
		values.put(receiptStatusColumn, notifaction.receiptStatus);
		// Returns the new rowid or -1; id comes from AUTOINCREMENT and nothing here rejects a fid
		// that is already stored, which getFid can test first.
		return database.insert(tableName, null, values);
	}

	/**
	 * 按fid降序分页查询通知
	 * 
	 * @param loginAccount
	 * @param type
	 * @param maxFid 大于0时只查询fid小于它的记录
	 * @param count limit的数量
	 * @return 没有记录时返回null
	 */
	public LinkedList queryNotifications(String loginAccount, int type, int maxFid, int count) {
		if (database == null) {
			database = getWritableDatabase();
		}
		String selection = accountColumn + "=? and " + typeColumn + "=? ";
		Cursor c = null;
		// maxFid is an exclusive upper bound, so passing the smallest fid of the previous page
		// continues from there. Example with fids 1 to 10 and count 4: maxFid 0 gives 10, 9, 8, 7,
		// then maxFid 7 gives 6, 5, 4, 3.
		if (maxFid > 0) {
			selection = selection +" and "+ fidColumn + "<?";
			// 查询有小于maxFid的记录
			c = database.query(tableName, null, selection,
					new String[] { loginAccount, type + "", maxFid + "" }, null, null, fidColumn
							+ " desc " + "limit " + count);
		} else {
			// LIMIT rides inside the orderBy argument, which query places verbatim after ORDER BY;
			// count is concatenated, not bound.
			c = database.query(tableName, null, selection,
					new String[] { loginAccount, type + "" }, null, null, fidColumn + " desc "
							+ "limit " + count);
		}
		// Stays null when no row matches, so callers must test for null rather than an empty list.
		LinkedList<NotificationItem> notifications = null;

		if (c != null && c.getCount() > 0) {
			// 至少有一条数据
			c.moveToFirst();
			notifications = new LinkedList<NotificationItem>();
			do {
				NotificationItem notification = new NotificationItem();
				notification.id = c.getInt(c.getColumnIndex(fidColumn));
				notification.title = c.getString(c.getColumnIndex(titleColumn));
				notification.fromUser = c.getString(c.getColumnIndex(fromUserColumn));
				notification.content = c.getString(c.getColumnIndex(contentColumn));
				notification.sendTime = c.getString(c.getColumnIndex(sendTimeColumn));
				notification.status = c.getInt(c.getColumnIndex(statusColumn));
				notification.typeStatus = c.getInt(c.getColumnIndex(typeStatusColumn));
				notification.auditStatus = c.getInt(c.getColumnIndex(isAuditColumn));
				notification.receiptStatus = c.getInt(c.getColumnIndex(receiptStatusColumn));
				notifications.add(notification);
			} while (c.moveToNext());
		}
		if (c != null) {
			c.close();
			c.deactivate();
		}
		return notifications;
	}
	
	/**
	 * Sets receiptstatus to 2 on each row matching account, type and fid; when none match nothing
	 * changes and nothing is reported.
	 */
	public void markReceived(String loginAccount, int type, int fid) {
		if (database == null) {
			database = getWritableDatabase();
		}
		String whereClause = accountColumn + " =? and " + typeColumn + " =? and "+ fidColumn+"=?";
		ContentValues values = new ContentValues();
		values.put(receiptStatusColumn, 2);
		database.update(tableName, values, whereClause, 
				new String[] { loginAccount, type + "", fid + ""});
	}

	/**
	 * Returns the fid itself when a row for this account, type and fid exists, otherwise -1.
	 */
	public int getFid(String loginAccount, int type, int fid) {
		if (database == null) {
			database = getWritableDatabase();
		}
		int ret = -1;
		String sql = "select " + fidColumn + " from " + tableName + " where " + accountColumn
				+ "=? and " + typeColumn + "=?  and " + fidColumn + "=?";
		Cursor c = null;
		c = database.rawQuery(sql, new String[] { loginAccount, type + "", fid + "" });
		if (c != null && c.getCount() > 0) {
			// 至少有一条数据
			c.moveToFirst();
			ret = c.getInt(0);
		}
		if (c != null) {
			c.close();
		}
		return ret;
	}

	/**
	 * 删除某账号某类别的全部通知
	 * 
	 * @param loginAccount
	 * @param type
	 */
	public void deleteNotifications(String loginAccount, int type) {
		if (database == null) {
			database = getWritableDatabase();
		}
		String condition = accountColumn + "=? and " + typeColumn + "=? ";
		database.delete(tableName, condition, new String[] { loginAccount, type + "" });
	}

	/**
	 * Must be the last call on this instance: it closes the handle and nulls the table and column
	 * names, so any later query would build SQL from null strings.
	 */
	public void releaseResources() {
		context = null;
		tableName = null;
		if (database != null) {
			database.close();
			database = null;
		}
		idColumn = null;
		accountColumn = null;
		typeColumn = null;
		fidColumn = null;
		statusColumn = null;
		titleColumn = null;
		contentColumn = null;
		fromUserColumn = null;
		sendTimeColumn = null;
		typeStatusColumn = null;
		isAuditColumn = null;
		receiptStatusColumn = null;
		logTag = null;

	}
}
