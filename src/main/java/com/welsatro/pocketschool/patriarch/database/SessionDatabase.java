/*
 * Keeps chat messages per friend in a local SQLite table, each row holding the login account, the
 * friend's contact details and one message keyed by fid. Data methods share one writable handle
 * opened on first use and closed by releaseResources. insertSessions writes a batch for one
 * friend, getMaxFid finds the newest stored fid, and querySessions pages backwards while skipping
 * rows with empty content. clearContent empties one message so it drops out of queries, and
 * deleteSessions prunes messages older than a given fid.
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

public final class SessionDatabase extends SQLiteOpenHelper { // 继承SQLiteOpenHelper类
	public static String databaseName = "Sessions.db";
	/**
	 * Raising this triggers onUpgrade, which discards every stored session.
	 */
	private static int databaseVersion = 1;
	private String logTag = "sessionsdb";
	private Context context;
	/**
	 * Opened lazily by each data method and shared; null before first use and after
	 * releaseResources.
	 */
	private SQLiteDatabase database;

	public SessionDatabase(Context context) { // 基类没有无参构造方法，去掉会出错
		
		super(context, databaseName, null, databaseVersion);
		this.context = context;
	}

	/**
	 * 键ID，自增长
	 */
	private String idColumn = "id";
	/**
	 * 登录账号
	 */
	private String loginAccountColumn = "loginaccount";
	/**
	 * 好友账号
	 */
	private String friendAccountColumn = "friendaccount";
	/**
	 * 好友姓名
	 */
	private String friendNameColumn = "friendname";
	/**
	 * 好友的角色名称
	 */
	private String roleNameColumn = "rolename";
	/**
	 * 课程名称
	 */
	private String courseNameColumn = "coursename";

	/**
	 * 好友的电话
	 */
	private String friendPhoneColumn = "friendphone";
	/**
	 * 好友的性别
	 */
	private String sexColumn = "sex";

	/**
	 * 消息ID
	 */
	private String fidColumn = "fid";
	/**
	 * 状态
	 */
	private String statusColumn = "status";
	/**
	 * 消息标题
	 */
	private String titleColumn = "title";
	/**
	 * 消息内容
	 */
	private String contentColumn = "content";

	/**
	 * 消息发起人
	 */
	private String fromUserColumn = "fromuser";
	/**
	 * 消息发起时间
	 */
	private String sendTimeColumn = "sendtime";

	/**
	 * 是否为发送方
	 */
	private String isSenderColumn = "isSemder";

	/**
	 * 表名
	 */
	private String tableName = "sessions";

	/**
	 * 第一次调用getReadableDatabase()、getWritableDatabase()的时候自动调用
	 */
	@Override
	
	public void onCreate(SQLiteDatabase db) {
		try {
			// These column literals must match the ...Column fields exactly, including the
			// isSemder spelling that isSenderColumn uses.
			db.execSQL("CREATE TABLE if not exists "
					+ tableName
					+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " loginaccount TEXT  NOT NULL,"
					+ " friendaccount TEXT  NOT NULL,"
					+ " friendname TEXT,"
					+ " rolename TEXT,"
					+ " coursename TEXT,"
					+ " friendphone TEXT,"
					+ " fid  int, status  int, title TEXT, content TEXT, fromuser TEXT, sendtime TEXT, isSemder int, sex int"
					+ ")");
		} catch (Exception e) {
			// Only logged, so the helper still records the version and later queries hit a missing
			// table.
			Log.e(logTag, "*************onCreate*************Exception ***************");

		}
	}

	/**
	 * databaseVersion变化时会调用
	 */
	@Override
	
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// All sessions are lost on a version change before onCreate rebuilds the table.
		db.execSQL("drop table " + tableName);// 删除原有表
		onCreate(db);
	}

	/**
	 * Scoped by login and friend account; rows emptied by clearContent still count, since max(fid)
	 * ignores content. A result read as 0 is returned as -1.
	 */
	public int getMaxFid(String loginAccount, Contact myContact) {
		if (database == null) {
			database = getWritableDatabase();
		}
		int ret = -1;
		String condition = loginAccountColumn + "=? and " + friendAccountColumn + "=? ";

		Cursor c = null;
		String sql = "select max(" + fidColumn + ") from " + tableName + " where " + condition;

		c = database.rawQuery(sql, new String[] { loginAccount, myContact.account });
		Log.e(logTag, "loginaccount=" + loginAccount + "__________"
				+ "friendaccount_key=" + myContact.account);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			ret = c.getInt(0);
			Log.e(logTag, "db.rawQuery =" + ret);
		}
		if (c != null) {
			c.close();
		}
		return ret == 0 ? -1 : ret;
	}

	/**
	 * 按fid降序分页查询会话，内容为空的记录不返回
	 * 
	 * @param loginAccount
	 * @param myContact
	 * @param maxFid 大于0时只查询fid小于它的记录
	 * @param count
	 *            limit的数量
	 * @return 没有记录时返回null
	 */
	public LinkedList querySessions(String loginAccount, Contact myContact, int maxFid, int count) {

		if (database == null) {
			database = getWritableDatabase();
		}
		Cursor c = null;
		// maxFid is an exclusive upper bound: passing the smallest fid of the last page fetches
		// the next older page.
		if (maxFid > 0) {
			// 查询有小于maxFid的记录
			c = database.query(
					tableName,
					null,
					loginAccountColumn + "=? and " + friendAccountColumn + "=? and " + fidColumn
							+ "<?",
					new String[] { loginAccount, myContact.account, maxFid + "" },
					null, null, fidColumn + " desc " + "limit " + count);
		} else {
			// LIMIT is appended inside the orderBy string, which query places right after ORDER
			// BY; count is concatenated, not bound.
			c = database.query(tableName, null, loginAccountColumn + "=? and "
					+ friendAccountColumn + "=? ", new String[] { loginAccount,
					myContact.account }, null, null, fidColumn + " desc " + "limit " + count);
		}
		// null only when the cursor has no rows; if every fetched row has empty content an empty
		// list is returned instead.
		LinkedList<NotificationItem> sessionsLinkedList = null;

		if (c != null && c.getCount() > 0) {
			// 至少有一条数据
			c.moveToFirst();
			sessionsLinkedList = new LinkedList<NotificationItem>();
			do {
				NotificationItem session = new NotificationItem();
				session.id = c.getInt(c.getColumnIndex(fidColumn));
				session.title = c.getString(c.getColumnIndex(titleColumn));
				session.fromUser = c.getString(c.getColumnIndex(fromUserColumn));
				session.content = c.getString(c.getColumnIndex(contentColumn));
				session.sendTime = c.getString(c.getColumnIndex(sendTimeColumn));
				session.status = c.getInt(c.getColumnIndex(statusColumn));
				session.isSender = c.getInt(c.getColumnIndex(isSenderColumn));

				// Filtering after LIMIT can shorten a page. Example: count 5 over fids 20 to 16
				// with 18 cleared returns 20, 19, 17, 16, and the next page starts from maxFid 16.
				if (session.content != null && session.content.length() > 0) {
					sessionsLinkedList.add(session);
				}
			} while (c.moveToNext());
		}
		if (c != null) {
			c.close();
		}
		return sessionsLinkedList;
	}

	/**
	 * 为某个好友插入多条会话消息
	 * 
	 * @param loginAccount
	 * @param myContact
	 * @param sessionInfos
	 */
	public void insertSessions(String loginAccount, Contact myContact, LinkedList<NotificationItem> sessionInfos) {
		if (database == null) {
			database = getWritableDatabase();
		}
		Log.e(logTag, "insert--------loginaccount=" + loginAccount + "___friendaccount_key ="
				+ myContact.account);
		// One ContentValues is reused: contact fields are set once and the message fields are
		// overwritten each pass, so no value from an earlier message carries over.
		ContentValues values = new ContentValues();
		values.put(this.loginAccountColumn, loginAccount);
		values.put(this.friendAccountColumn, myContact.account);
		values.put(this.friendNameColumn, myContact.name);
		values.put(this.roleNameColumn, myContact.roleName);
		values.put(this.courseNameColumn, myContact.courseName);
		values.put(this.friendPhoneColumn, myContact.phone);
		values.put(this.sexColumn, myContact.sex);

		// An empty list inserts nothing. Each insert commits on its own; a failed insert returns
		// -1, is logged, and the loop goes on.
		for (NotificationItem session : sessionInfos) {
			values.put(this.fidColumn, session.id);
			values.put(this.statusColumn, session.status);
			values.put(this.titleColumn, session.title);
			values.put(this.contentColumn, session.content);
			values.put(this.fromUserColumn, session.fromUser);
			values.put(this.sendTimeColumn, session.sendTime);
			values.put(this.isSenderColumn, session.isSender);
			long ret = database.insert(tableName, null, values);
			// 返回行的ID，如果发生错误，则返回-1
			Log.e(logTag, "db.insert =" + ret);
		}

	}

	/**
	 * Must be the last call: the handle is closed and the table and column names become null, so
	 * later queries would build SQL from null strings.
	 */
	public void releaseResources() {
		context = null;
		tableName = null;
		if (database != null) {
			database.close();
			database = null;
		}
		idColumn = null;
		loginAccountColumn = null;
		friendAccountColumn = null;
		friendNameColumn = null;
		roleNameColumn = null;
		courseNameColumn = null;
		friendPhoneColumn = null;
		sexColumn = null;
		fidColumn = null;
		statusColumn = null;
		titleColumn = null;
		contentColumn = null;
		fromUserColumn = null;
		sendTimeColumn = null;
		isSenderColumn = null;
		logTag = null;
	}

	/**
	 * 删除与某个好友fid小于指定值的会话记录
	 * 
	 * @param loginAccount
	 * @param friendAccount
	 * @param fid
	 */
	public void deleteSessions(String loginAccount, String friendAccount, int fid) {
		if (database == null) {
			database = getWritableDatabase();
		}
		// The comparison is strict, so the row with the given fid survives. Example: fid 50
		// deletes 49 and below and keeps 50 and above.
		String condition = loginAccountColumn + "=? and " + friendAccountColumn + "=? and "
				+ fidColumn + " <? ";
		database.delete(tableName, condition, new String[] { loginAccount, friendAccount,
				(fid) + "" });
	}

	/**
	 * 清空某条会话记录的内容
	 * 
	 * @param loginAccount
	 * @param friendAccount
	 * @param fid
	 */
	public void clearContent(String loginAccount, String friendAccount, int fid) {
		if (database == null) {
			database = getWritableDatabase();
		}
		// The row is kept with empty content, so getMaxFid still sees its fid while querySessions
		// skips it.
		ContentValues values = new ContentValues();
		values.put(contentColumn, "");
		database.update(tableName, values, loginAccountColumn + "=? and " + friendAccountColumn
				+ "=? and " + fidColumn + " =? ",
				new String[] { loginAccount, friendAccount, (fid) + "" });
	}
}
