/*
 * Keeps one row per account and notification type, holding a hide flag, a count and the latest
 * item of that type, and converts those rows to a LatestNotice and back. loadLatest and saveLatest
 * both walk types 1 to 7. For each type, findNotificationId locates the account's row by account
 * and type. queryGroup and isHidden then read that row, or updateNotification and
 * insertNotification write it. Types 1 to 6 map to group1 to group6 and hidden1 to hidden6, while
 * type 7 maps to todayCourse and hidden7. Every method shares one lazily opened writable database,
 * which release closes.
 */
package com.welsatro.pocketschool.patriarch.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welsatro.pocketschool.patriarch.model.LatestNotice;
import com.welsatro.pocketschool.patriarch.model.NotifGroup;
import com.welsatro.pocketschool.patriarch.model.NotificationItem;

import java.util.LinkedList;

public final class LatestNotificationDatabase extends SQLiteOpenHelper {
    private String logTag = "PocketSchoolDBNotifactions";
    private static int version = 1;
    public static String databaseName = "LatestNotifactions.db";
    private SQLiteDatabase database;
    private String tableName = "latestnotifactions";
    private String idColumn = "id";
    private String typeColumn = "type";
    private String accountColumn = "account";
    private String fidColumn = "fid";
    private String titleColumn = "title";
    private String contentColumn = "content";
    private String fromuserColumn = "fromuser";
    private String sendtimeColumn = "sendtime";
    private String typestatusColumn = "typestatus";
    private String hideColumn = "ishide";
    private String countColumn = "count";
    private Context context;

    public void onCreate(SQLiteDatabase db) {
        try {
            // account is NOT NULL while the item columns may be NULL, so a row can record a hide
            // flag and count without any item.
            db.execSQL("CREATE TABLE if not exists latestnotifactions(id INTEGER PRIMARY KEY AUTOINCREMENT,type int, account TEXT  NOT NULL, count int,ishide int, fid int,   title TEXT, content TEXT, fromuser  TEXT, sendtime TEXT, typestatus int)");
        } catch (Exception e) {
            Log.e(logTag, "*************onCreate*************Exception ***************");
        }
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the stored rows of every account before recreating the empty table.
        db.execSQL("drop table latestnotifactions");
        onCreate(db);
    }

    /**
     * Each field of the returned LatestNotice starts at its declared default and keeps it when its
     * type has no row. For example, with no type-1 row, group1 stays null and hidden1 stays true.
     * A found row always yields a non-null group, even when its items list is empty.
     */
    public LatestNotice loadLatest(String account) {
        LatestNotice latest = new LatestNotice();
        // type runs from 1 to 7 inclusive. Each pass costs one id look-up plus, when a row exists,
        // two more queries on that id.
        for (int type = 1; type < 8; type++) {
            int id = findNotificationId(account, type);
            if (id > 0) {
                switch (type) {
                    case 1:
                        latest.group1 = queryGroup(id);
                        latest.hidden1 = isHidden(id);
                        break;

                    case 2:
                        latest.group2 = queryGroup(id);
                        latest.hidden2 = isHidden(id);
                        break;

                    case 3:
                        latest.group3 = queryGroup(id);
                        latest.hidden3 = isHidden(id);
                        break;

                    case 4:
                        latest.group4 = queryGroup(id);
                        latest.hidden4 = isHidden(id);
                        break;

                    case 5:
                        latest.group5 = queryGroup(id);
                        latest.hidden5 = isHidden(id);
                        break;

                    case 6:
                        latest.group6 = queryGroup(id);
                        latest.hidden6 = isHidden(id);
                        break;

                    // Type 7 keeps only the group's first item, as todayCourse; the row's count is
                    // not copied anywhere.
                    case 7: // 最新通知
                        NotifGroup notifGroup = queryGroup(id);
                        if (notifGroup != null && notifGroup.items != null && notifGroup.items.size() > 0) {
                            latest.todayCourse = notifGroup.items.getFirst();
                        }

                        latest.hidden7 = isHidden(id);
                        break;
                }
            }
        }
        return latest;
    }

    /**
     * Writes all seven types, updating the account's existing row, or inserting a new one when
     * findNotificationId returns -1. The order of the cases in the switch does not matter, because
     * each case handles only its own type.
     */
    public void saveLatest(String account, LatestNotice latest) {
        for (int type = 1; type < 8; type++) {
            int id = findNotificationId(account, type);
            int count;
            NotificationItem item;
            switch (type) {
                case 1:
                    item = null;
                    if ((latest.group1 != null) && (latest.group1.items != null) && (latest.group1.items.size() > 0)) {
                        item = latest.group1.items.getFirst();
                    }
                    // A null group is saved with count 0 and no item. Because updateNotification
                    // leaves the item columns alone when item is null, an existing row then keeps
                    // its earlier item, and loadLatest will still return that item.
                    count = latest.group1 == null ? 0 : latest.group1.count;

                    if (id > 0) {
                        updateNotification(id, latest.hidden1, count, item);
                    } else {
                        insertNotification(account, type, latest.hidden1, count, item);
                    }
                    break;
                case 4:
                    item = null;
                    if ((latest.group4 != null) && (latest.group4.items != null) && (latest.group4.items.size() > 0)) {

                        item = latest.group4.items.getFirst();
                    }
                    count = latest.group4 == null ? 0 : latest.group4.count;
                    if (id > 0) {
                        updateNotification(id, latest.hidden4, count, item);
                    } else {
                        insertNotification(account, type, latest.hidden4, count, item);
                    }
                    break;
                case 5:
                    item = null;
                    if ((latest.group5 != null) && (latest.group5.items != null) && (latest.group5.items.size() > 0)) {
                        item = latest.group5.items.getFirst();
                    }
                    count = latest.group5 == null ? 0 : latest.group5.count;
                    if (id > 0) {
                        updateNotification(id, latest.hidden5, count, item);
                    } else {
                        insertNotification(account, type, latest.hidden5, count, item);
                    }
                    break;
                // todayCourse is saved as it is with a fixed count of 0. A null todayCourse saves
                // only the hide flag.
                case 7:
                    NotificationItem todayCourse = latest.todayCourse;
                    if (id > 0) {
                        updateNotification(id, latest.hidden7, 0, todayCourse);
                    } else {
                        insertNotification(account, type, latest.hidden7, 0, todayCourse);
                    }
                    break;
                case 6:
                    item = null;
                    if ((latest.group6 != null) && (latest.group6.items != null) && (latest.group6.items.size() > 0)) {
                        item = latest.group6.items.getFirst();
                    }
                    count = latest.group6 == null ? 0 : latest.group6.count;
                    if (id > 0) {
                        updateNotification(id, latest.hidden6, count, item);
                    } else {
                        insertNotification(account, type, latest.hidden6, count, item);
                    }
                    break;
                case 2:
                    item = null;
                    if ((latest.group2 != null) && (latest.group2.items != null) && (latest.group2.items.size() > 0)) {
                        item = latest.group2.items.getFirst();
                    }
                    count = latest.group2 == null ? 0 : latest.group2.count;

                    if (id > 0) {
                        updateNotification(id, latest.hidden2, count, item);
                    } else {
                        insertNotification(account, type, latest.hidden2, count, item);
                    }
                    break;
                case 3:
                    item = null;
                    if ((latest.group3 != null) && (latest.group3.items != null) && (latest.group3.items.size() > 0)) {
                        item = latest.group3.items.getFirst();
                    }
                    count = latest.group3 == null ? 0 : latest.group3.count;

                    if (id > 0) {
                        updateNotification(id, latest.hidden3, count, item);
                    } else {
                        insertNotification(account, type, latest.hidden3, count, item);
                    }
                    break;
            }
        }
    }

    /**
     * Reads the row with this primary key, so the cursor holds at most one row, though the loop
     * would cope with more. The row's count becomes group.count, and its item is added only when
     * fid is above 0, so a row saved without an item gives a group with an empty items list.
     * Returns null when no row has that id.
     */
    private NotifGroup queryGroup(int notificationId) {
        if (database == null) {
            database = getWritableDatabase();
        }
        NotifGroup group = null;

        Cursor cursor = database.query(tableName, null, idColumn + "=? ",
                new String[]{notificationId + ""}, null, null, null);

        if ((cursor != null) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            group = new NotifGroup();
            group.items = new LinkedList();
            do {
                NotificationItem notif = new NotificationItem();
                notif.id = cursor.getInt(cursor.getColumnIndex(fidColumn));
                notif.title = cursor.getString(cursor.getColumnIndex(titleColumn));
                notif.fromUser = cursor.getString(cursor.getColumnIndex(fromuserColumn));
                notif.content = cursor.getString(cursor.getColumnIndex(contentColumn));
                notif.sendTime = cursor.getString(cursor.getColumnIndex(sendtimeColumn));
                notif.typeStatus = cursor.getInt(cursor.getColumnIndex(typestatusColumn));
                group.count = cursor.getInt(cursor.getColumnIndex(countColumn));
                if (notif.id > 0) {
                    group.items.add(notif);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
            cursor.deactivate();
        }
        return group;
    }

    /**
     * True only when the row's ishide value is above 0; saved flags are always 1 or 0. A missing
     * row reads as not hidden.
     */
    private boolean isHidden(int notificationId) {
        boolean hidden = false;
        if (database == null) {
            database = getWritableDatabase();
        }
        Cursor cursor = database.rawQuery("select " + hideColumn + " from " + tableName + " where " + idColumn + "=? ",
                new String[]{notificationId + ""});

        if ((cursor != null) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            int hideFlag = cursor.getInt(0);
            hidden = hideFlag > 0;
        }
        if (cursor != null) {
            cursor.close();
        }

        return hidden;
    }

    /**
     * Removes the account's row for one type. The next saveLatest then inserts a fresh row for it,
     * and until then loadLatest falls back to the LatestNotice defaults for that type.
     */
    public void deleteByAccountType(String account, int type) {
        if (database == null) {
            database = getWritableDatabase();
        }
        database.delete(tableName, this.accountColumn + " =? and " + this.typeColumn + " =?",
                new String[]{account, type + ""});
    }

    /**
     * Returns the id of the first row matching both account and type, or -1 when none exists.
     * AUTOINCREMENT ids start at 1, which is why callers test for id > 0.
     */
    private int findNotificationId(String account, int type) {
        int id = -1;
        if (database == null) {
            database = getWritableDatabase();
        }
        Cursor cursor = database.rawQuery("select " + idColumn + " from " + tableName + " where " + this.accountColumn + "=? and " + this.typeColumn + "=?  ",
                new String[]{account, type + ""});

        if ((cursor != null) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            id = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return id;
    }

    /**
     * Builds a full row for a new account and type: the boolean becomes 1 or 0, and the item
     * columns are set only when item is non-null. Returns the new row id, or -1 on failure.
     */
    private long insertNotification(String account, int type, boolean hidden, int count, NotificationItem item) {
        if (database == null) {
            database = getWritableDatabase();
        }
        ContentValues values = new ContentValues();
        values.put(this.accountColumn, account);
        values.put(this.typeColumn, type);
        values.put(this.hideColumn, hidden ? 1 : 0);
        values.put(this.countColumn, count);
        if (item != null) {
            values.put(this.fidColumn, item.id);
            values.put(this.titleColumn, item.title);
            values.put(this.fromuserColumn, item.fromUser);
            values.put(this.contentColumn, item.content);
            values.put(this.sendtimeColumn, item.sendTime);
            values.put(this.typestatusColumn, item.typeStatus);
        }
        return database.insert(tableName, null, values);
    }

    /**
     * Changes only the hide flag, the count and, when item is non-null, the item columns; account
     * and type keep their values. Returns the number of rows changed, which is 0 when no row has
     * that id.
     */
    private long updateNotification(int id, boolean hidden, int count, NotificationItem item) {
        if (database == null) {
            database = getWritableDatabase();
        }
        ContentValues values = new ContentValues();

        values.put(this.hideColumn, hidden ? 1 : 0);
        values.put(this.countColumn, count);
        if (item != null) {
            values.put(this.fidColumn, item.id);
            values.put(this.titleColumn, item.title);
            values.put(this.fromuserColumn, item.fromUser);
            values.put(this.contentColumn, item.content);
            values.put(this.sendtimeColumn, item.sendTime);
            values.put(this.typestatusColumn, item.typeStatus);
        }
        return database.update(tableName, values, "id = ?", new String[]{id + ""});
    }

    /**
     * Closes the handle and nulls the table name and most column names, so no other method should
     * be called afterwards.
     */
    public void release() {
        if (database != null) {
            database.close();
            database = null;
        }
        this.tableName = null;
        this.idColumn = null;
        this.typeColumn = null;
        this.accountColumn = null;
        this.fidColumn = null;
        this.titleColumn = null;
        this.contentColumn = null;
        this.fromuserColumn = null;
        this.sendtimeColumn = null;
        this.typestatusColumn = null;
        this.logTag = null;
        this.context = null;
    }

    public LatestNotificationDatabase(Context ctx) {
        super(ctx, databaseName, null, version);
        this.context = ctx;
    }
}
