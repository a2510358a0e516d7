/*
 * Keeps the app's local SQLite store of users, parking lots, spaces, charge records, snaps,
 * alarms, card and error payments, contacts, push and photo bookkeeping, and offers one method per
 * read or write. Writes go through executeSQL, which binds arguments positionally and returns
 * false instead of throwing. Reads go through the private query, which returns the row count (or
 * -1) and passes each row to an OnCursorNext callback; getStringValue builds single-value lookups
 * on it. Many writers count matching rows first and then update or insert, so the count decides
 * the branch. The "Refreash" methods build their SET list from whichever arguments pass
 * HelperUtil.flagISNull.
 */
package com.dratabex.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.dratabex.alarm.model.Alarm;
import com.dratabex.alarm.model.AlarmType;
import com.dratabex.charge.model.Charge;
import com.dratabex.charge.model.OpeLog;
import com.dratabex.charge.model.RemindSet;
import com.dratabex.charge.model.User;
import com.dratabex.charge.model.Version;
import com.dratabex.set.model.CardErrorCharge;
import com.dratabex.set.model.Contact;
import com.dratabex.set.model.ErrorCharge;
import com.dratabex.set.model.Parking;
import com.dratabex.set.model.SpacesInfo;
import com.dratabex.snap.model.Snap;
import com.dratabex.util.HelperUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import utiles.OkHttpURLResponse;

/**
 * Single database helper for the charging app: it creates the local tables and wraps every read
 * and write the app makes against them. Each instance keeps its own connection, `dbconn`, which it
 * reopens when it has been closed.
 */
public class RFCADao extends SQLiteOpenHelper {

    /**
     * Create-table statements, one per table. They are assigned only inside onCreate and read only
     * when it collects them into its batch, so they stay null in an instance that opened an
     * already existing database.
     */
    private String user_sql;
    private String remindset_sql;
    private String version_sql;
    private String parking_sql;
    private String spaces_sql;
    private String charge_sql;
    private String snap_sql;
    private String alarm_sql;
    private String error_charge_sql;
    private String cpukey_sql;
    private String flow_monitor_sql;
    private String contact_sql;
    private String opelog_sql;
    private String Card_sql;
    private String photo_sql;
    private String push_sql;
    private String notify_sql;
    /**
     * Kept from the constructor; for the shared instance this is the context passed on the first
     * call to getRfcaDaoInstance.
     */
    private Context context;
    private SharedPreferences sharedPreferences;
    /**
     * Shared instance handed out by getRfcaDaoInstance, built on the first call and reused
     * afterwards.
     */
    private static RFCADao rfcaDao;
    private static final String NAME = "rfca_yiwu.db";
    /**
     * Schema version given to SQLiteOpenHelper. When an installed database has an older version,
     * opening it runs onUpgrade, which drops and rebuilds all 18 tables, so raising this value
     * discards every stored row.
     */
    private static final int VERSION = 8;
    /**
     * Connection used by every statement. onCreate and onUpgrade point it at the database being
     * set up, each query reassigns it, and the executeSQL methods reopen it when it is closed.
     */
    private SQLiteDatabase dbconn = null;
    /**
     * Prefix that confirmCharge, confirmChargePayway, initiativeInsertSnap and pendConfirmSnap put
     * in front of a photo name. It is static, so each construction rebuilds it from the current
     * server address for every instance.
     */
    private static String PhotoURLPre = "";

    /**
     * Builds the instance with NAME and VERSION on the first call and returns the same object
     * afterwards; the context argument of later calls has no effect.
     */
    public static RFCADao getRfcaDaoInstance(Context context) {
        if (rfcaDao == null) {
            rfcaDao = new RFCADao(context, NAME, null, VERSION);
        }
        return rfcaDao;
    }

    /**
     * Besides passing name and version to SQLiteOpenHelper, the constructor opens the database at
     * once through getReadableDatabase. Creating an instance therefore triggers onCreate on a
     * fresh install, or onUpgrade after VERSION has been raised.
     */
    public RFCADao(Context context, String name,
                   SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        // Settings are read from the "rfca_config" preferences file, which is opened in
        // private mode.
        sharedPreferences = context.getSharedPreferences("rfca_config", Context.MODE_PRIVATE);
        // The server address is read at construction time, so a later change of address is only
        // reflected once another instance is built.
        PhotoURLPre = OkHttpURLResponse.getServerAddress() + "/RFCAFileServer/upload/";
        if (dbconn == null) {
            dbconn = getReadableDatabase();
        }
    }

    /**
     * Creates 18 tables: the 17 held in fields plus RF_Device_Address. dbconn is set to db first
     * because executeSQL runs every statement on dbconn, and during creation that must be the
     * database the helper is setting up.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        dbconn = db;
        // States is written as 1 by initUser and as 0 by updateUserLoginState, and
        // queryUserLoginState looks for 1. Time is what queryUserByNewTime orders by.
        this.user_sql = "create table RF_Charge_T_User("
                + "id integer primary key autoincrement,"
                + "UserName varchar(50),"// 用户名
                + "Role varchar(5),"// 角色
                + "States int,"// 登录状态
                + "Time Varchar(50),"
                + "Name varchar(15),"
                + "isOn varchar(5))";

        // initRemindSet writes Voice and Vibrate as 1, and queryRemindSetString reads them back as
        // ints.
        this.remindset_sql = "create table RF_Charge_T_RemindSet("
                + "id integer primary key autoincrement,"
                + "Voice int,"// 声音提示
                + "Vibrate int,"// 震动提示
                + "UserName varchar(50))";

        // updateVersion inserts here only when the table is empty and otherwise overwrites every
        // row, so in use it holds one row.
        this.version_sql = "create table RF_Charge_T_Version("
                + "id integer primary key autoincrement," + "Code varchar(15),"
                + "Size varchar(10)," + "Url varchar(200))";

        // One row per user and parking lot. queryParkIDByUsername joins a user's ParkID values
        // into the comma list that the paging queries split again.
        this.parking_sql = "create table RF_Charge_T_Parking("
                + "id integer primary key autoincrement,"
                + "UserName varchar(50)," + "ParkName varchar(50),"
                + "ParkID varchar(20))";

        // Rows from initSpaces carry a UserName. Rows from initDeviceSpaces leave it null, and
        // DelSpacesByParkinglotNo and queryByParkinglotnoSpaces select on exactly that.
        this.spaces_sql = "create table RF_Charge_T_Spaces("
                + "id integer primary key autoincrement,"
                + "UserName varchar(50)," + "Spaces varchar(50),"
                + "ParkID varchar(20))";

        // Every column is text, so states such as '1', '0', '-1', '4' and the labels are compared
        // as strings, and Time sorts by character order. ChargeId has no unique constraint; the
        // upsert methods avoid duplicates by counting matching rows before they insert.
        this.charge_sql = "create table RF_Charge_T_Charge("
                + "id integer primary key autoincrement,"
                + "ParkID varchar(50)," + "ChargeId varchar(50),"
                + "ParkName varchar(50)," + "Spaces varchar(50),"
                + "TotalFees varchar(50)," + "Plates varchar(50),"
                + "Time varchar(50)," + "SpaceState varchar(50),"
                + "ChargeState varchar(50)," + "StartTime varchar(50),"
                + "EndTime varchar(50)," + "Payway varchar(50),"
                + "PhotoUrl varchar(50))";

        // SnapId acts as the key in practice: snapRefreash updates by SnapId and inserts when no
        // row has it.
        this.snap_sql = "create table RF_Charge_T_Snap("
                + "id integer primary key autoincrement,"
                + "ParkID varchar(50)," + "SnapId varchar(50),"
                + "Spaces varchar(50)," + "Plates varchar(50),"
                + "Time varchar(50)," + "PhotoUrl varchar(50),"
                + "ParkName varchar(50)," + "State varchar(50),"
                + "HandleState varchar(50))";

        // AlarmId identifies an alarm for alarmRefreash and pendConfirmAlarm, while queryAlarmById
        // looks up the integer id column instead.
        this.alarm_sql = "create table RF_Charge_T_Alarm("
                + "id integer primary key autoincrement,"
                + "ParkID varchar(50)," + "AlarmId varchar(50),"
                + "ParkName varchar(50)," + "Time varchar(50),"
                + "Type varchar(50)," + "Content varchar(50),"
                + "Status varchar(50))";

        // updateErrorCharge upserts rows by ChargeId, and queryErrorList returns at most the 200
        // newest by Time.
        this.error_charge_sql = "create table RF_Charge_T_ErrorCharge("
                + "id integer primary key autoincrement,"
                + "ChargeId varchar(50)," + "Spaces varchar(50),"
                + "TotalFees varchar(50)," + "Time varchar(50),"
                + "State varchar(10)," + "StartTime varchar(50),"
                + "EndTime varchar(50)," + "PhotoUrl varchar(50),"
                + "CardNumber varchar(100)," + "Balance varchar(50),"
                + "Payway varchar(50))";

        // updateCPUKey deletes every row before inserting, so after both statements succeed the
        // table holds a single key.
        this.cpukey_sql = "create table RF_Charge_T_CPUKey("
                + "id integer primary key autoincrement,"
                + "CPUKey varchar(100))";

        // bootFlow and state default to '0'. updateFlowState sets state to '1' and bootFlow back
        // to '0' for the row whose Time equals HelperUtil.DateDay().
        this.flow_monitor_sql = "create table RF_Flow_Monitor("
                + "id integer primary key autoincrement,"
                + "startFlow varchar(20)," + "endFlow varchar(20),"
                + "bootFlow varchar(20) default '0'," + "Time varchar(50),"
                + "state varchar(5) default '0')";

        this.contact_sql = "create table RF_Charge_T_Contact("
                + "id integer primary key autoincrement,"
                + "UserName varchar(50)," + "Account varchar(50),"
                + "Name varchar(20)," + "Phone varchar(50),"
                + "ParkName varchar(50))";

        this.opelog_sql = "create table RF_Charge_Opelog("
                + "id integer primary key autoincrement,"
                + "UserName varchar(50)," + "Action varchar(100),"
                + "VersionCode varchar(10)," + "Time varchar(20))";

        // insertCardFailedRecord writes rows here, and delCardFailedRecord removes all rows with a
        // given Parkingrecordid.
        this.Card_sql = "create table RF_Card_pay("
                + "id integer primary key autoincrement,"
                + "Parkingrecordid  varchar(20)," + "PaidAmt varchar(20),"
                + "Opname varchar(20)," + "PaidTime varchar(20),"
                + "Balance varchar(20)," + "CardNo varchar(20),"
                + "CardType varchar(5)," + "space varchar(10))";
        // state starts at the default '0'. updatePhoto sets it to '1', and queryPhotoList returns
        // only entries still at '0'.
        this.photo_sql = "create table RF_Charge_Photo("
                + "id integer primary key autoincrement,"
                + "UserName varchar(50)," + "PhotoUrl varchar(100),"
                + "Time varchar(20)," + "state varchar(5) default '0')";

        // insertPush adds one row per call, and delPush prunes rows whose Time sorts before a
        // given value.
        this.push_sql = "create table RF_Push_Message("
                + "id integer primary key autoincrement,"
                + "MD5Code varchar(64)," + "Result varchar(100),"
                + "Time varchar(20))";
        this.notify_sql = "create table RF_Notify_Charge("
                + "id integer primary key autoincrement,"
                + "Spaces varchar(64)," + "Isphoto varchar(20),"
                + "Time varchar(20))";
        // The list order is the creation order. executeSQL stops at the first failing statement,
        // so the tables after that one are not created.
        List<String> sqls = new ArrayList<String>();
        sqls.add(this.user_sql);
        sqls.add(this.remindset_sql);
        sqls.add(this.version_sql);
        sqls.add(this.parking_sql);
        sqls.add(this.spaces_sql);
        sqls.add(this.charge_sql);
        sqls.add(this.snap_sql);
        sqls.add(this.alarm_sql);
        sqls.add(this.error_charge_sql);
        sqls.add(this.cpukey_sql);
        sqls.add(this.flow_monitor_sql);
        sqls.add(this.contact_sql);
        sqls.add(this.opelog_sql);
        sqls.add(this.Card_sql);
        sqls.add(this.photo_sql);
        sqls.add(this.push_sql);
        sqls.add(this.notify_sql);
        sqls.add("create table RF_Device_Address(id integer primary key autoincrement,Address varchar(50),Time varchar(20))");
        executeSQL(sqls);
    }

    /**
     * Drops every table and recreates the whole schema, so a version change keeps no local data
     * and no per-version migration runs. "if exists" lets the drops succeed even when a table was
     * never created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dbconn = db;
        System.out.println("版本 数据库更新---" + oldVersion + "----" + newVersion);
        if (oldVersion != newVersion) {
            List<String> sqls = new ArrayList<String>();
            sqls.add("drop table if exists RF_Charge_T_User");
            sqls.add("drop table if exists RF_Charge_T_Version");
            sqls.add("drop table if exists RF_Charge_T_RemindSet");
            sqls.add("drop table if exists RF_Charge_T_Parking");
            sqls.add("drop table if exists RF_Charge_T_Spaces");
            sqls.add("drop table if exists RF_Charge_T_Charge");
            sqls.add("drop table if exists RF_Charge_T_Snap");
            sqls.add("drop table if exists RF_Charge_T_Alarm");
            sqls.add("drop table if exists RF_Charge_T_ErrorCharge");
            sqls.add("drop table if exists RF_Charge_T_CPUKey");
            sqls.add("drop table if exists RF_Flow_Monitor");
            sqls.add("drop table if exists RF_Charge_T_Contact");
            sqls.add("drop table if exists RF_Charge_Opelog");
            sqls.add("drop table if exists RF_Card_pay");
            sqls.add("drop table if exists RF_Charge_Photo");
            sqls.add("drop table if exists RF_Push_Message");
            sqls.add("drop table if exists RF_Notify_Charge");
            sqls.add("drop table if exists RF_Device_Address");
            executeSQL(sqls);
            // Reuses the same db: dbconn is set again and all 18 tables are created fresh after
            // the drops have run.
            onCreate(db);
        }
    }

    /**
     * Runs the statements one by one and reopens a writable connection if its own one was
     * closed. On the first exception it stops and returns false. Statements that already ran stay
     * applied, because no transaction wraps them.
     */
    public boolean executeSQL(List<String> sql) {
        boolean ret = true;
        try {
            for (String tmpSql : sql) {
                if (!dbconn.isOpen()) {
                    dbconn = getWritableDatabase();
                }
                dbconn.execSQL(tmpSql);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Runs a single statement. It opens a connection when dbconn is null or closed, binds bindArgs
     * to the ? marks in order, and returns false after printing the stack trace when anything
     * throws. Most callers in this class ignore the result.
     */
    public boolean executeSQL(String sql, Object[] bindArgs) {
        boolean ret = true;
        try {
            if (dbconn == null || !dbconn.isOpen()) {
                dbconn = getReadableDatabase();
            }
            // A null array runs the statement without binding; executeSQL(String) and the
            // parameterless deletes rely on this.
            if (bindArgs == null) {
                dbconn.execSQL(sql);
            } else {
                dbconn.execSQL(sql, bindArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    public boolean executeSQL(String sql) {
        return executeSQL(sql, null);
    }

    /**
     * Row callback for query: onNext runs once per row with the cursor already on that row. The
     * callback only reads columns; query moves the cursor and closes it.
     */
    public interface OnCursorNext {
        void onNext(Cursor c);
    }

    /**
     * Runs a raw select and returns the cursor's row count, or -1 when anything throws. The count
     * comes from getCount before any row is visited, so it is the full result size even with no
     * callback. Callers read >0 as "exists" and 0 as "absent". A -1 falls into whichever branch
     * their comparison picks: initUser then inserts, and updateSpaceState does nothing.
     */
    private int query(String sql, String[] selectionArgs, OnCursorNext cur) {
        int ret = 0;
        try {
            // Each read reassigns dbconn from the helper rather than first checking whether it is
            // open.
            dbconn = getReadableDatabase();
            Cursor c = dbconn.rawQuery(sql, selectionArgs);
            ret = c.getCount();
            if (cur != null) {
                while (c.moveToNext()) {
                    cur.onNext(c);
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    private int query(String sql, String[] selectionArgs) {
        return query(sql, selectionArgs, null);
    }

    private int query(String sql) {
        return query(sql, null, null);
    }

    /**
     * Collects column 0 of every row and returns the first value. It returns null when there are
     * no rows, when the query throws, and when the stored value is NULL, so callers cannot tell
     * these cases apart. For example, queryParkname for a user with two parking rows returns the
     * ParkName of whichever row SQLite yields first.
     */
    public String getStringValue(String sql, String[] selectionArgs) {
        final List<String> s = new ArrayList<String>();
        query(sql, selectionArgs, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                s.add(c.getString(0));
            }
        });
        return s.isEmpty() ? null : s.get(0);
    }

    public String getStringValue(String sql) {
        return getStringValue(sql, null);
    }

    public void insertAddress(String address) {
        // Writes to RF_Device_Address, the last table that `onCreate` creates.
        String sql = "insert into RF_Device_Address(Address,Time)values(?,?)";
        executeSQL(sql, new Object[]{address, HelperUtil.printTime()});
    }

    /**
     * Stores one card payment exactly as given. Nothing deduplicates on Parkingrecordid, so two
     * calls keep two rows until delCardFailedRecord removes every row with that id.
     */
    public void insertCardFailedRecord(String Parkingrecordid, String PaidAmt, String Opname, String PaidTime, String Balance, String CardNo, String CardType, String sapce) {
        String sql = "insert into RF_Card_pay(Parkingrecordid,PaidAmt,Opname,PaidTime,Balance,CardNo,CardType,space)values(?,?,?,?,?,?,?,?)";
        executeSQL(sql, new Object[]{Parkingrecordid, PaidAmt, Opname, PaidTime, Balance, CardNo, CardType, sapce});
    }

    public void delCardFailedRecord(String Parkingrecordid) {
        String delsql = "delete from RF_Card_pay where Parkingrecordid =?";
        executeSQL(delsql, new Object[]{Parkingrecordid});
    }

    /**
     * Returns at most 200 rows, newest PaidTime first in text order, or an empty list for an empty
     * table.
     */
    public List<CardErrorCharge> queryCardErrorList() {
        final List<CardErrorCharge> chargeList = new ArrayList<CardErrorCharge>();
        String selectsql = "select Parkingrecordid,PaidAmt,Opname,PaidTime,Balance,CardNo,CardType,space from RF_Card_pay order by PaidTime desc limit 0,200";
        query(selectsql, null, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                String parkingrecordid = c.getString(c.getColumnIndex("Parkingrecordid"));
                String paidAmt = c.getString(c.getColumnIndex("PaidAmt"));
                String opname = c.getString(c.getColumnIndex("Opname"));
                String paidTime = c.getString(c.getColumnIndex("PaidTime"));
                String balance = c.getString(c.getColumnIndex("Balance"));
                String cardNo = c.getString(c.getColumnIndex("CardNo"));
                String cardType = c.getString(c.getColumnIndex("CardType"));
                String sapce = c.getString(c.getColumnIndex("space"));
                Log.e("sslp", "" + (parkingrecordid + paidAmt + opname + paidTime + balance + cardNo + cardType + sapce));
                chargeList.add(new CardErrorCharge(parkingrecordid, paidAmt, opname, paidTime, balance, cardNo, cardType, sapce));
            }
        });

        return chargeList;
    }

    /**
     * 照片模块 插入照片记录
     *
     * @param username
     * @param photourl
     */
    public void insertPhoto(String username, String photourl) {
        // Leaves state at its default '0', which is what queryPhotoList uses to find pending
        // photos.
        String sql = "insert into RF_Charge_Photo("
                + "UserName,PhotoUrl,Time)"
                + "values(?,?,?)";
        executeSQL(sql, new Object[]{username, photourl, HelperUtil.printTime()});
    }

    public void insertPush(String md5) {

        // Stamps the row with HelperUtil.printTime(); the Result column is left null.
        String sql = "insert into RF_Push_Message (MD5Code,Time) values (?,?)";
        executeSQL(sql, new Object[]{md5, HelperUtil.printTime()});
    }

    public ArrayList<String> queryMD5(String md5) {
        final ArrayList<String> list = new ArrayList<String>();
        String sql = "select MD5Code from RF_Push_Message";
        query(sql, null, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                list.add(c.getString(0));
            }
        });
        return list;
    }

    public void insertNotify(String spaces, String isphoto) {
        String sql = "insert into RF_Notify_Charge (Spaces,Isphoto,Time) values (?,?,?)";
        executeSQL(sql, new Object[]{spaces, isphoto, HelperUtil.printTime()});
    }

    public ArrayList<String> queryIsPhoto() {
        final ArrayList<String> list = new ArrayList<String>();
        String sql = "select Isphoto from RF_Notify_Charge";
        query(sql, null, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                list.add(c.getString(0));
            }
        });
        return list;
    }

    public void updateNotify(String spaces, String isPhoto) {
        // The where clause matches the Spaces column, because SQLite column names are
        // case-insensitive.
        String sql = "update RF_Notify_Charge set Isphoto=? where spaces=?";
        executeSQL(sql, new Object[]{isPhoto, spaces});
    }

    public void delNotify(String spaces) {
        String delsql = "delete from  RF_Notify_Charge where Spaces<?";
        executeSQL(delsql, new Object[]{spaces});
    }

    /**
     * The value returned is the row count of RF_Push_Message from query, or -1 if the query fails.
     */
    public int queryMD5s() {
        final ArrayList<String> list = new ArrayList<String>();
        String sql = "select MD5Code from RF_Push_Message";
        int i = query(sql, null, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                list.add(c.getString(0));
            }
        });
        return i;
    }

    /**
     * Returns the same row count as queryMD5s, here computed over the id column.
     */
    public int queryMD5ID() {
        final ArrayList<String> list = new ArrayList<String>();
        String sql = "select id from RF_Push_Message";
        int i = query(sql, null, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                list.add(c.getString(0));
            }
        });
        return i;
    }

    /**
     * Time is stored as text, so '<' compares strings. This matches time order only when both
     * sides use the same fixed-width layout from HelperUtil.printTime.
     */
    public void delPush(String time) {
        String delsql = "delete from  RF_Push_Message where Time<?";
        executeSQL(delsql, new Object[]{time});
    }

    /**
     * Every row with the same user and URL is marked '1' and gets a new Time. Nothing is inserted
     * when no row matches.
     */
    public void updatePhoto(String username, String photourl) {
        String sql = "update RF_Charge_Photo set state='1',Time=?"
                + " where UserName=?"
                + " and PhotoUrl=?";
        executeSQL(sql, new Object[]{HelperUtil.printTime(), username, photourl});
    }

    /**
     * Returns the user's URLs still at state '0', newest Time first; entries marked by updatePhoto
     * drop out of the result.
     */
    public ArrayList<String> queryPhotoList(String username) {
        final ArrayList<String> list = new ArrayList<String>();
        String sql = "select PhotoUrl from RF_Charge_Photo where UserName=?"
                + " and state='0' order by Time desc";
        query(sql, new String[]{username}, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                list.add(c.getString(0));
            }
        });
        return list;
    }

    /**
     * 车位状态修改
     *
     * @param spaces
     * @param spacestate
     * @param chargestate
     * @param photostate
     */

    public void updateSpaces(String spaces, String spacestate,
                             String chargestate, String photostate) {
        String sql = "update RF_Charge_SpacesState set spacestate=?"
                + ",chargestate=?"
                + ",photostate=?,intime=?"
                + " where spaces=?";
        executeSQL(sql, new Object[]{spacestate, chargestate, photostate,
                HelperUtil.printTime(), spaces});
    }

    /**
     * 在用户操作记录表 进行用户操作插入
     *
     * @param username
     * @param action
     * @param versioncode
     */
    public void opelogInsert(String username, String action, String versioncode) {
        String sql = "insert into RF_Charge_Opelog(UserName,Action,VersionCode,Time)values(?,?,?,?)";
        executeSQL(sql, new Object[]{username, action, versioncode,
                HelperUtil.printTime()});
    }

    /**
     * 删除 用户操作记录
     *
     * @param username
     */
    public void opelogDel(String username) {
        String sql = "delete from RF_Charge_Opelog where UserName=?";
        executeSQL(sql, new Object[]{username});
    }

    /**
     * 查询 用户的操作记录
     *
     * @param username
     * @return
     */
    public List<OpeLog> queryOpelog(String username) {
        final List<OpeLog> list = new ArrayList<OpeLog>();
        // There is no order by, so entries come back in the order SQLite returns them.
        String sql = "select Action,VersionCode,Time from RF_Charge_Opelog where UserName=?";
        query(sql, new String[]{username}, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                OpeLog model = new OpeLog();
                model.setAction(c.getString(0));
                model.setVersioncode(c.getString(1));
                model.setTime(c.getString(2));
                list.add(model);
            }
        });
        return list;
    }

    /**
     * 查询 登录用户所对应的车场编号
     *
     * @param username
     * @return
     */
    public String queryParklotIDByUsername(String username) {
        // Only the first matching ParkID comes back; queryParkIDByUsername returns all of a user's
        // lots.
        String sql = "select ParkID from RF_Charge_T_Parking where UserName=?";
        return getStringValue(sql, new String[]{username});
    }

    /**
     * 查询车库ID
     *
     * @param parkname 车库
     * @return
     */
    public String queryParklotID(String parkname) {
        String sql = "select ParkID from RF_Charge_T_Parking where ParkName=?";
        return getStringValue(sql, new String[]{parkname});
    }

    public String queryParkname(String username) {
        String sql = "select ParkName from RF_Charge_T_Parking where UserName=?";
        return getStringValue(sql, new String[]{username});
    }

    /**
     * 查询本地联系人名称
     *
     * @param user 联系人账号
     * @return
     */
    public String queryContactName(String user) {
        String sql = "select Name from RF_Charge_T_Contact where Account=?";
        return getStringValue(sql, new String[]{user});
    }

    /**
     * 查询联系人
     *
     * @param username
     * @return
     */
    public List<Contact> queryContact(String username) {
        final List<Contact> list = new ArrayList<Contact>();
        String sql = "select Name,Phone,ParkName,Account from RF_Charge_T_Contact where UserName=?";
        query(sql, new String[]{username}, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                Contact contact = new Contact();
                contact.setName(c.getString(0));
                contact.setPhone(c.getString(1));
                contact.setParkname(c.getString(2));
                contact.setAccount(c.getString(3));
                list.add(contact);
            }
        });
        return list;
    }

    /**
     * parkname is wrapped in '%' for a substring match. A '%' or '_' inside parkname also acts as
     * a wildcard, and an empty parkname matches every contact of the user.
     */
    public List<Contact> queryContactByParknameSearch(String username, String parkname) {
        final List<Contact> list = new ArrayList<Contact>();
        String sql = "select Name,Phone,ParkName,Account from RF_Charge_T_Contact where UserName=? and ParkName like ?";
        query(sql, new String[]{username, "%" + parkname + "%"}, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                Contact contact = new Contact();
                contact.setName(c.getString(0));
                contact.setPhone(c.getString(1));
                contact.setParkname(c.getString(2));
                contact.setAccount(c.getString(3));
                list.add(contact);
            }
        });
        return list;
    }

    /**
     * 添加联系人
     *
     * @param username
     * @param account
     * @param name
     * @param phone
     * @param parkname
     */
    public void addContact(String username, String account, String name,
                           String phone, String parkname) {
        // Plain insert with no duplicate check; delContact clears a user's contacts by UserName.
        String insertsql = "insert into RF_Charge_T_Contact(UserName,Account,Name,Phone,ParkName)values(?,?,?,?,?)";
        executeSQL(insertsql, new Object[]{username, account, name, phone, parkname});
    }

    /**
     * 删除联系人
     *
     * @param username
     */
    public void delContact(String username) {
        String delsql = "delete from  RF_Charge_T_Contact where UserName=?";
        executeSQL(delsql, new Object[]{username});
    }

    /**
     * 更新 取得的CPUKey
     *
     * @param key
     */
    public void updateCPUKey(String key) {
        String insertsql = "insert into RF_Charge_T_CPUKey(CPUKey) values(?)";
        String delsql = "delete from RF_Charge_T_CPUKey";
        // The delete runs before the insert. If the delete fails the insert still runs; if the
        // insert fails the table is left empty, and queryCPUKey then returns null.
        executeSQL(delsql, null);
        executeSQL(insertsql, new Object[]{key});
    }

    /**
     * 查询 CPUKey
     *
     * @return
     */
    public String queryCPUKey() {
        String selectsql = "select CPUKey from RF_Charge_T_CPUKey limit 1";
        return getStringValue(selectsql, null);
    }

    /**
     * 查询该用户名的记录数
     *
     * @param username
     * @return
     */
    public int queryUserGetCount(String username) {
        // Returns the number of matching rows, or -1 when the query fails.
        String sql = "select UserName from RF_Charge_T_User where UserName=?";
        return query(sql, new String[]{username});
    }

    /**
     * 保存或更新登录用户
     *
     * @param username
     * @param name
     * @param role
     * @param ison
     */
    public void initUser(String username, String name, String role, String ison) {
        String insertsql = "insert into RF_Charge_T_User(UserName,States,Time,Name,Role,isOn) values(?,?,?,?,?,?)";
        String selectsql = "select UserName from RF_Charge_T_User where UserName=?";
        String updatesql = "update RF_Charge_T_User set States=?,Time=?,Name=?,Role=?,isOn=? where UserName=? ";
        // Counts the user's rows. A positive count updates all of them; anything else, including
        // -1 from a failed query, inserts a new row. Both paths set States to 1 and stamp Time
        // with HelperUtil.DateTime(), which queryUserByNewTime orders by.
        int ret = query(selectsql, new String[]{username});
        if (ret > 0) {
            executeSQL(updatesql, new Object[]{1, HelperUtil.DateTime(),
                    name, role, ison, username});
        } else {
            executeSQL(insertsql, new Object[]{username, 1,
                    HelperUtil.DateTime(), name, role, ison});
        }
    }

    /**
     * 若该车位无此流水号的记录，则插入一条停车记录
     *
     * @param spaces
     * @param ChargeId
     * @param intime
     */
    public void updateSpaceState(String spaces, String ChargeId, String intime) {
        String selectsql = "select ChargeId from RF_Charge_T_Charge  where Spaces=?"
                + " and ChargeId=?"
                + "  order by  Time desc  limit 1 ";
        String insertsql = "insert into RF_Charge_T_Charge(ChargeId,Spaces,StartTime,SpaceState,ChargeState,Time)values(?,?,?,'1','4',?)";
        // The insert runs only when the space has no row with this ChargeId. The new row gets
        // SpaceState '1', ChargeState '4' and the current time. Because the test is ret == 0, a
        // failed lookup (-1) inserts nothing.
        int ret = query(selectsql, new String[]{spaces, ChargeId});
        if (ret == 0) {
            executeSQL(insertsql, new Object[]{ChargeId, spaces, intime,
                    HelperUtil.printTime()});
        }
    }

    /**
     * 更新图片流水号和车牌
     *
     * @param id
     * @param photourl
     * @param plates
     */
    public void updateSpacePhotoUrl(String id, String photourl, String plates) {
        // Changes every row with this ChargeId, across all spaces. Refreshing Time also moves the
        // row to the top of the "order by Time desc limit 1" lookups.
        String updatesql = "update RF_Charge_T_Charge set PhotoUrl=?"
                + ",Plates=?,Time=?"
                + " where ChargeId=?";
        executeSQL(updatesql, new Object[]{photourl, plates,
                HelperUtil.printTime(), id});
    }

    /**
     * 更新图片流水号、车牌，并改为新的流水号和入场时间
     *
     * @param id
     * @param photourl
     * @param plates
     * @param lastid
     * @param intime
     */
    public void updateSpacePhotoUrl2(String id, String photourl, String plates,
                                     String lastid, String intime) {
        // Also renames the record to lastid and resets StartTime, so later lookups by the old id
        // find nothing and must use lastid.
        String updatesql = "update RF_Charge_T_Charge set PhotoUrl=?"
                + ",Plates=?,Time=?"
                + ",ChargeId=?,StartTime=?"
                + " where ChargeId=?";
        executeSQL(updatesql, new Object[]{photourl, plates,
                HelperUtil.printTime(), lastid, intime, id});
    }

    public void delChargeById(String id) {
        String delsql = "delete from RF_Charge_T_Charge where ChargeId =?";
        executeSQL(delsql, new Object[]{id});
    }

    /**
     * 查询正常时，对应车位的ChargeID和图片流水号
     *
     * @param spaces
     * @return
     */
    public Charge selectSpacesChargeIDAndPhotoUrl(String spaces) {
        // Unlike queryChargeBySpaces, this never returns null: when no row has SpaceState '1', the
        // caller gets a Charge with no fields set. The select * columns are read by name, so the
        // table's column order does not matter here.
        final Charge model = new Charge();
        String selectsql = "select * from RF_Charge_T_Charge  where Spaces=?"
                + " and SpaceState='1' order by  Time desc  limit 1 ";
        query(selectsql, new String[]{spaces}, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                model.setId(c.getString(c.getColumnIndex("ChargeId")));
                model.setParkname(c.getString(c.getColumnIndex("ParkName")));
                model.setSpaces(c.getString(c.getColumnIndex("Spaces")));
                model.setTotalfees(c.getString(c.getColumnIndex("TotalFees")));
                model.setPlates(c.getString(c.getColumnIndex("Plates")));
                model.setTime(c.getString(c.getColumnIndex("Time")));
                model.setSpacestate(c.getString(c.getColumnIndex("SpaceState")));
                model.setChargestate(c
                        .getString(c.getColumnIndex("ChargeState")));
                model.setPhotourl(c.getString(c.getColumnIndex("PhotoUrl")));
                model.setPayway(c.getString(c.getColumnIndex("Payway")));
                model.setStarttime(c.getString(c.getColumnIndex("StartTime")));
                model.setEndtime(c.getString(c.getColumnIndex("EndTime")));
            }
        });

        return model;
    }

    /**
     * 将ChargeId对应记录的车位状态置为0
     *
     * @param id
     */
    public void updateSpaceStateNOByID(String id) {
        String updatesql = "update RF_Charge_T_Charge set SpaceState='0',Time=?"
                + " where ChargeId=?";
        executeSQL(updatesql, new Object[]{HelperUtil.printTime(), id});
    }

    public String queryChargeEndtime(String spaces) {
        // Takes the EndTime of the space's newest row by Time, whatever its state; the result is
        // null when the space has no rows.
        String sql = "select  EndTime from RF_Charge_T_Charge  where Spaces=?"
                + "  order by  Time desc  limit 1 ";
        return getStringValue(sql, new String[]{spaces});

    }

    /**
     * 查询车位的最新状态
     *
     * @param spaces
     * @return
     */
    public String queryChargeSudoku(String spaces) {
        // Rows in state '-1' are skipped, so the result is the newest other state. It is null when
        // the space has only '-1' rows or none.
        String sql = "select  SpaceState from RF_Charge_T_Charge  where Spaces=?"
                + " and SpaceState !='-1' order by  Time desc  limit 1 ";
        return getStringValue(sql, new String[]{spaces});
    }

    /**
     * 查询本地车位对应的车牌号
     *
     * @param spaces
     * @return
     */
    public String queryPlateBySpaces(String spaces) {
        // Returns the plate of the space's newest row, or null when there is none.
        String sql = "select  Plates from RF_Charge_T_Charge  where Spaces=?"
                + " order by  Time desc  limit 1 ";
        return getStringValue(sql, new String[]{spaces});
    }

    /**
     * 分页查询对应车位每条停车记录
     *
     * @param spaces
     * @param spagenumber
     * @return
     */
    public List<Charge> queryPageChargeBySpaces(String spaces,
                                                String spagenumber) {
        final List<Charge> chargeList = new ArrayList<Charge>();
        // Pages hold 5 rows, and spagenumber n becomes offset n*5: '0' gives rows 1–5 and '2'
        // gives rows 11–15. A non-numeric spagenumber makes parseInt throw NumberFormatException
        // before query runs, so the exception reaches the caller.
        String sql = "select ChargeId,ParkName,Spaces,TotalFees,Plates,Time,SpaceState,ChargeState,StartTime,EndTime,Payway,PhotoUrl from RF_Charge_T_Charge where Spaces=?"
                + " order by Time desc limit "
                + (!spagenumber.equals("0") ? String.valueOf(Integer
                .parseInt(spagenumber) * 5) : spagenumber) + ",5";
        query(sql, new String[]{spaces}, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                chargeList.add(new Charge(c.getString(c
                        .getColumnIndex("ChargeId")), c.getString(c
                        .getColumnIndex("ParkName")), c.getString(c
                        .getColumnIndex("Spaces")), c.getString(c
                        .getColumnIndex("TotalFees")), c.getString(c
                        .getColumnIndex("Plates")), c.getString(c
                        .getColumnIndex("Time")), c.getString(c
                        .getColumnIndex("SpaceState")), c.getString(c
                        .getColumnIndex("ChargeState")), c.getString(c
                        .getColumnIndex("PhotoUrl")), c.getString(c
                        .getColumnIndex("Payway")), c.getString(c
                        .getColumnIndex("StartTime")), c.getString(c
                        .getColumnIndex("EndTime")), c.getString(c
                        .getColumnIndex("EndTime")), c.getString(c
                        .getColumnIndex("EndTime"))));
            }
        });

        return chargeList;
    }

    public Charge queryChargeBySpaces(String spaces) {
        final Charge charge = new Charge();
        // '-1' marks "not found": when no row matches, onNext never runs, the id stays '-1', and
        // the method returns null.
        charge.setId("-1");
        String sql = "select ChargeId,ParkName,Spaces,TotalFees,Plates,Time,SpaceState,ChargeState,StartTime,EndTime,Payway,PhotoUrl from RF_Charge_T_Charge where Spaces=?"
                + "  order by Time desc limit 1";
        query(sql, new String[]{spaces}, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                charge.setId(c.getString(c.getColumnIndex("ChargeId")));
                charge.setParkname(c.getString(c.getColumnIndex("ParkName")));
                charge.setSpaces(c.getString(c.getColumnIndex("Spaces")));
                charge.setTotalfees(c.getString(c.getColumnIndex("TotalFees")));
                charge.setPlates(c.getString(c.getColumnIndex("Plates")));
                charge.setTime(c.getString(c.getColumnIndex("Time")));
                charge.setSpacestate(c.getString(c
                        .getColumnIndex("SpaceState")));
                charge.setChargestate(c.getString(c
                        .getColumnIndex("ChargeState")));
                charge.setPhotourl(c.getString(c.getColumnIndex("PhotoUrl")));
                charge.setPayway(c.getString(c.getColumnIndex("Payway")));
                charge.setStarttime(c.getString(c.getColumnIndex("StartTime")));
                charge.setEndtime(c.getString(c.getColumnIndex("EndTime")));
            }
        });
        if (charge.getId().equals("-1")) {
            return null;
        }
        return charge;
    }

    /**
     * 通过车牌号 查询最新的一条停车记录
     *
     * @param plates
     * @return
     */
    public Charge queryChargeByPlates(String plates) {
        final Charge charge = new Charge();
        // Same not-found marker as queryChargeBySpaces, here keyed on the plate.
        charge.setId("-1");
        String sql = "select ChargeId,ParkName,Spaces,TotalFees,Plates,Time,SpaceState,ChargeState,StartTime,EndTime,Payway,PhotoUrl from RF_Charge_T_Charge where Plates=?"
                + "  order by Time desc limit 1";
        query(sql, new String[]{plates}, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                charge.setId(c.getString(c.getColumnIndex("ChargeId")));
                charge.setParkname(c.getString(c.getColumnIndex("ParkName")));
                charge.setSpaces(c.getString(c.getColumnIndex("Spaces")));
                charge.setTotalfees(c.getString(c.getColumnIndex("TotalFees")));
                charge.setPlates(c.getString(c.getColumnIndex("Plates")));
                charge.setTime(c.getString(c.getColumnIndex("Time")));
                charge.setSpacestate(c.getString(c
                        .getColumnIndex("SpaceState")));
                charge.setChargestate(c.getString(c
                        .getColumnIndex("ChargeState")));
                charge.setPhotourl(c.getString(c.getColumnIndex("PhotoUrl")));
                charge.setPayway(c.getString(c.getColumnIndex("Payway")));
                charge.setStarttime(c.getString(c.getColumnIndex("StartTime")));
                charge.setEndtime(c.getString(c.getColumnIndex("EndTime")));
            }
        });
        if (charge.getId().equals("-1")) {
            return null;
        }
        return charge;
    }

    /**
     * 查询逃费记录
     *
     * @param spaces
     * @return
     */
    public List<Charge> queryChargeBySpacesEvation(String spaces) {
        final List<Charge> list = new ArrayList<Charge>();
        String sql = "select ChargeId,ParkName,Spaces,TotalFees,Plates,Time,SpaceState,ChargeState,StartTime,EndTime,Payway,PhotoUrl from RF_Charge_T_Charge where Plates=?"
                + " and SpaceState ='-1' order by Time desc";
        query(sql, new String[]{spaces}, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                list.add(new Charge(c.getString(c
                        .getColumnIndex("ChargeId")), c.getString(c
                        .getColumnIndex("ParkName")), c.getString(c
                        .getColumnIndex("Spaces")), c.getString(c
                        .getColumnIndex("TotalFees")), c.getString(c
                        .getColumnIndex("Plates")), c.getString(c
                        .getColumnIndex("Time")), c.getString(c
                        .getColumnIndex("SpaceState")), c.getString(c
                        .getColumnIndex("ChargeState")), c.getString(c
                        .getColumnIndex("PhotoUrl")), c.getString(c
                        .getColumnIndex("Payway")), c.getString(c
                        .getColumnIndex("StartTime")), c.getString(c
                        .getColumnIndex("EndTime")), c.getString(c
                        .getColumnIndex("EndTime")), c.getString(c
                        .getColumnIndex("EndTime"))));
            }
        });
        return list;
    }

    /**
     * 去重详细记录
     *
     * @param spaces
     * @param chargeid
     */
    public void delRepeatCharge(String spaces, String chargeid) {
        // Keeps chargeid and removes every other row of the space whose SpaceState is one of the
        // three listed labels. Rows in other states, such as '1', are left alone.
        String delsql = "delete from RF_Charge_T_Charge where Spaces=?"
                + " and (SpaceState='超时' or SpaceState='未缴费' or SpaceState='逃费') and ChargeId!=?";
        executeSQL(delsql, new Object[]{spaces, chargeid});
    }

    /**
     * 更新异常缴费记录表：最新ChargeId，车位、总金额、时间、状态、开始/结束时间、图片流水号、卡号、余额、缴费方式
     * <p/>
     * 若有则更新，否则插入
     *
     * @param chargeid
     * @param spaces
     * @param totalfees
     * @param time
     * @param state
     * @param starttime
     * @param endtime
     * @param photourl
     * @param cardnumber
     * @param balance
     * @param payway
     */
    public void updateErrorCharge(String chargeid, String spaces,
                                  String totalfees, String time, String state, String starttime,
                                  String endtime, String photourl, String cardnumber, String balance,
                                  String payway) {
        String selectsql = "select ChargeId from RF_Charge_T_ErrorCharge where ChargeId=?";
        String updatesql = "update RF_Charge_T_ErrorCharge set Spaces=?,TotalFees=?,Time=?,State=?,StartTime=?,EndTime=?,PhotoUrl=?,CardNumber=?,Balance=?,Payway=? where ChargeId=?";
        // Upsert keyed on ChargeId: a positive count updates every matching row, while zero or a
        // failed lookup (-1) goes to insertErrorCharge.
        int ret = query(selectsql, new String[]{chargeid});
        if (ret > 0) {
            executeSQL(updatesql, new Object[]{spaces, totalfees, time, state,
                    starttime, endtime, photourl, cardnumber, balance, payway,
                    chargeid});
        } else {
            insertErrorCharge(chargeid, spaces, totalfees, time, state,
                    starttime, endtime, photourl, cardnumber, balance, payway);
        }
    }

    public void insertErrorCharge(String chargeid, String spaces,
                                  String totalfees, String time, String state, String starttime,
                                  String endtime, String photourl, String cardnumber, String balance,
                                  String payway) {
        String insertsql = "insert into RF_Charge_T_ErrorCharge(ChargeId,Spaces,TotalFees,Time,State,StartTime,EndTime,PhotoUrl,CardNumber,Balance,Payway) values(?,?,?,?,?,?,?,?,?,?,?)";
        executeSQL(insertsql, new Object[]{chargeid, spaces, totalfees, time,
                state, starttime, endtime, photourl, cardnumber, balance,
                payway});
    }

    public String updateErrorState(String chargeid) {
        String updatesql = "update RF_Charge_T_ErrorCharge set State='已上传',Time='"
                + HelperUtil.printTime() + "' where ChargeId=?";
        return getStringValue(updatesql, new String[]{chargeid});
    }

    public List<ErrorCharge> queryErrorList() {
        final List<ErrorCharge> chargeList = new ArrayList<ErrorCharge>();
        String selectsql = "select ChargeId,Spaces,TotalFees,Time,State,StartTime,EndTime,PhotoUrl,CardNumber,Balance,Payway from RF_Charge_T_ErrorCharge order by Time desc limit 0,200";
        query(selectsql, null, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                String id = c.getString(c.getColumnIndex("ChargeId"));
                String spaces = c.getString(c.getColumnIndex("Spaces"));
                String totalprices = c
                        .getString(c.getColumnIndex("TotalFees"));
                String time = c.getString(c.getColumnIndex("Time"));
                String state = c.getString(c.getColumnIndex("State"));
                String stime = c.getString(c
                        .getColumnIndex("StartTime"));
                String etime = c.getString(c.getColumnIndex("EndTime"));
                String photourl = c.getString(c
                        .getColumnIndex("PhotoUrl"));
                String cardnumber = c.getString(c
                        .getColumnIndex("CardNumber"));
                String balance = c.getString(c
                        .getColumnIndex("Balance"));
                String payway = c.getString(c.getColumnIndex("Payway"));
                // ErrorCharge takes start and end time before state, an order that differs from
                // the select list; any change to either must keep them aligned.
                chargeList.add(new ErrorCharge(id, spaces, totalprices, time,
                        stime, etime, state, photourl, cardnumber, balance,
                        payway));
            }
        });

        return chargeList;
    }

    /**
     * Deletes the error record only when its day is before today. The day is the first eight
     * characters of HelperUtil.formatDateInt(time), compared as an int with HelperUtil.getDay(),
     * so a record from today or a later day is kept. It returns 1 once the delete has been issued,
     * whether or not it succeeded. It returns 0 when time fails HelperUtil.flagISNull, when the
     * date text is shorter than eight characters, or when parsing throws.
     */
    public int delErrorCharge(String chargeid, String time) {
        int i = 0;
        try {
            if (HelperUtil.flagISNull(time)) {
                String timetmp = String
                        .valueOf(HelperUtil.formatDateInt(time)).substring(0, 8);
                int nowday = Integer.parseInt(HelperUtil.getDay());
                int oldday = Integer.parseInt(timetmp);
                if (nowday > oldday) {
                    String delsql = "delete from RF_Charge_T_ErrorCharge where ChargeId=?"
                            + " and Time=?";
                    executeSQL(delsql, new Object[]{chargeid, time});
                    i = 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    public void delCharge() {
        // Clears every charge record, whatever its space or state.
        String delsql = "delete from RF_Charge_T_Charge";
        executeSQL(delsql, null);
    }

    public void delChargeID(String id) {
        // Runs the same statement as delChargeById.
        String delsql = "delete from RF_Charge_T_Charge where ChargeId =?";
        executeSQL(delsql, new Object[]{id});
    }

    /**
     * 查询当前账户所有管辖停车场的编号，用字符串连接起来；格式：0001,0003
     */
    public String queryParkIDByUsername(String username) {
        final List<Parking> list = new ArrayList<Parking>();
        String parkid = "";
        String sql = "select ParkID from RF_Charge_T_Parking where UserName=?";
        query(sql, new String[]{username}, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                list.add(new Parking(c.getString(0)));
            }
        });
        // With no lots the result is "". The paging queries split that into one empty id, so they
        // then match only rows whose ParkID is "".
        if (list.size() > 0) {
            if (list.size() > 1) {
                parkid = list.get(0).getParkid();
                for (int i = 1; i < list.size(); i++) {
                    parkid = parkid + "," + list.get(i).getParkid();
                }
            } else {
                parkid = list.get(0).getParkid();
            }
        }
        return parkid;
    }

    /**
     * Plain insert with no duplicate check. choosePayment, choosePaymentPhoto and chargeRefreash
     * call it only after finding no row with the ChargeId.
     */
    public void insertCharge(String parkid, String chargeid, String parkname,
                             String spaces, String totalfees, String plates, String time,
                             String spacestate, String chargestate, String starttime,
                             String endtime, String photourl, String payway) {
        String insertsql = "insert into RF_Charge_T_Charge(ParkID,ChargeId,ParkName,Spaces,TotalFees,Plates,Time,SpaceState,ChargeState,StartTime,EndTime,PhotoUrl,Payway) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
        executeSQL(
                insertsql,
                new Object[]{parkid, chargeid, parkname, spaces, totalfees,
                        plates, time, spacestate, chargestate, starttime,
                        endtime, photourl, payway});
    }

    /**
     * 分页查询 相应停车场的每页停车记录
     *
     * @param parkid：0002,0003
     * @param spagenumber：页码
     * @param type
     * @return
     */
    public List<Charge> queryPageCharge(String parkid, String spagenumber, String type) {
        final List<Charge> chargeList = new ArrayList<Charge>();
        // The page number is turned into a row offset here, so spagenumber already holds an offset
        // when it is joined into the limit clause; page '3' becomes offset 15.
        if (!spagenumber.equals("0")) {
            spagenumber = String.valueOf(Integer.parseInt(spagenumber) * 5);
        }
        String sql = "";
        final String[] parkIds = parkid.split(",");
        if (type.equals("0")) {
            // `parkid` is a comma-separated list; each id is bound as text in the in(...) list.
            // The "or" makes rows in the '逃费'
            // state appear from any parking lot.
            sql = "select ChargeId,ParkName,Spaces,TotalFees,Plates,Time,SpaceState,ChargeState,StartTime,EndTime,Payway,PhotoUrl from RF_Charge_T_Charge where ParkID in("
                    + TextUtils.join(",", Collections.nCopies(parkIds.length, "?"))
                    + ") or SpaceState='逃费' order by Time desc limit "
                    + spagenumber + ",5";
        } else {
            // AND binds tighter than OR, so this reads (ParkID in(...) and ChargeState != '已缴费')
            // or SpaceState='逃费'. Rows in the '逃费' state are therefore included whatever their
            // park or charge state.
            sql = "select ChargeId,ParkName,Spaces,TotalFees,Plates,Time,SpaceState,ChargeState,StartTime,EndTime,Payway,PhotoUrl from RF_Charge_T_Charge where ParkID in("
                    + TextUtils.join(",", Collections.nCopies(parkIds.length, "?"))
                    + ")  and ChargeState != '已缴费'  or SpaceState='逃费' order by Time desc limit "
                    + spagenumber + ",5";
        }
        // parkIds is the bind array. Its length equals the number of ? marks built above, which
        // are the only placeholders in either statement.
        query(sql, parkIds, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                chargeList.add(new Charge(c.getString(c
                        .getColumnIndex("ChargeId")), c.getString(c
                        .getColumnIndex("ParkName")), c.getString(c
                        .getColumnIndex("Spaces")), c.getString(c
                        .getColumnIndex("TotalFees")), c.getString(c
                        .getColumnIndex("Plates")), c.getString(c
                        .getColumnIndex("Time")), c.getString(c
                        .getColumnIndex("SpaceState")), c.getString(c
                        .getColumnIndex("ChargeState")), c.getString(c
                        .getColumnIndex("PhotoUrl")), c.getString(c
                        .getColumnIndex("Payway")), c.getString(c
                        .getColumnIndex("StartTime")), c.getString(c
                        .getColumnIndex("EndTime")), c.getString(c
                        .getColumnIndex("EndTime")), c.getString(c
                        .getColumnIndex("EndTime"))));
            }
        });

        return chargeList;
    }

    /**
     * 查询逃费记录
     *
     * @return
     */
    public List<Charge> queryEvasion() {
        final List<Charge> chargeList = new ArrayList<Charge>();
        // distinct lists each plate once even when it has several '-1' rows. The returned Charge
        // objects carry only Plates.
        String sql = "select distinct Plates from RF_Charge_T_Charge where SpaceState='-1' order by Time desc";
        query(sql, null, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                Charge model = new Charge();
                model.setPlates(c.getString(0));
                chargeList.add(model);
            }
        });

        return chargeList;
    }

    /**
     * 选择支付方式：已有该流水号则更新，否则插入等待付款的记录
     */
    public void choosePayment(String parkid, String starttime, String endtime,
                              String parkname, String spaces, String totalfees, String plates,
                              String chargeid, String payway, String time) {
        String selectsql = "select ChargeId from RF_Charge_T_Charge where ChargeId=? ";
        String updatesql = "update RF_Charge_T_Charge set EndTime=?,TotalFees=?,Payway=?,Time=? where ChargeId=?";
        String spacestate = "未缴费";
        String chargestate = "等待付款";
        String photourl = "";
        // An existing ChargeId only gets EndTime, TotalFees, Payway and Time changed, leaving
        // states and plate as they were. A new id is inserted as unpaid, with states '未缴费' and
        // '等待付款' and an empty PhotoUrl.
        int ret = query(selectsql, new String[]{chargeid});
        if (ret > 0) {
            executeSQL(updatesql, new Object[]{endtime, totalfees, payway,
                    time, chargeid});
        } else {
            insertCharge(parkid, chargeid, parkname, spaces, totalfees, plates,
                    time, spacestate, chargestate, starttime, endtime,
                    photourl, payway);
        }
    }

    public void choosePaymentPhoto(String parkid, String starttime,
                                   String endtime, String parkname, String spaces, String totalfees,
                                   String plates, String chargeid, String payway, String time,
                                   String photourl) {
        String selectsql = "select ChargeId from RF_Charge_T_Charge where ChargeId=? ";
        String updatesql = "update RF_Charge_T_Charge set EndTime=?,TotalFees=?,Payway=?,Time=? where ChargeId=?";
        String spacestate = "未缴费";
        String chargestate = "等待付款";
        // Differs from choosePayment only in storing photourl on insert; the update path leaves
        // PhotoUrl as it was.
        int ret = query(selectsql, new String[]{chargeid});
        if (ret > 0) {
            executeSQL(updatesql, new Object[]{endtime, totalfees, payway,
                    time, chargeid});

        } else {

            insertCharge(parkid, chargeid, parkname, spaces, totalfees, plates,
                    time, spacestate, chargestate, starttime, endtime,
                    photourl, payway);
        }
    }

    /**
     * 缴费确认离开
     *
     * @param id
     * @param photoUrl
     * @param time
     */
    public void confirmCharge(String id, String photoUrl,
                              String time) {
        // The full URL is stored by prefixing PhotoURLPre, so photoUrl must be the bare upload
        // name; passing a full URL would put the prefix in twice.
        String sql = "update RF_Charge_T_Charge set ChargeState=?,SpaceState=?,PhotoUrl=?,Time=? where  ChargeId=?";
        executeSQL(sql, new Object[]{"已缴费", "正常", PhotoURLPre + photoUrl, time, id});
    }

    /**
     * 缴费确认离开 包含缴费方式
     *
     * @param id
     * @param photoUrl
     * @param time
     * @param payway
     */
    public void confirmChargePayway(String id, String photoUrl,
                                    String time, String payway) {
        // Same prefix rule as confirmCharge, and it also writes Payway.
        String sql = "update RF_Charge_T_Charge set ChargeState=?,SpaceState=?,PhotoUrl=?,Time=?,Payway=? where  ChargeId=?";
        executeSQL(sql, new Object[]{"已缴费", "正常", PhotoURLPre
                + photoUrl, time, payway, id});
    }

    /**
     * 推送离开 删除该车位等待付款和待处理的记录
     *
     * @param spaces
     */
    public void spacesLeavesChargePush(String spaces) {
        String selectsql = "select ChargeId from RF_Charge_T_Charge where Spaces=? and (ChargeState='等待付款' or ChargeState='待处理')";
        String deletesql = "delete from RF_Charge_T_Charge where Spaces=? and (ChargeState='等待付款' or ChargeState='待处理')";
        // The count only gates the delete; both statements use the same condition, so the result
        // matches a direct delete.
        int ret = query(selectsql, new String[]{spaces});
        if (ret > 0) {
            executeSQL(deletesql, new Object[]{spaces});
        }
    }

    /**
     * 删除停车记录
     *
     * @param spaces
     */
    public void chargeDel(String spaces) {
        // Removes all of the space's records in every state.
        executeSQL("delete from RF_Charge_T_Charge where Spaces=?",
                new Object[]{spaces});
    }

    /**
     * 刷新停车信息 部分data=null 故执行部分数据更新
     */
    public void chargeRefreash(String parkid, String chargeid, String parkname,
                               String spaces, String totalfees, String plates, String time,
                               String spacestate, String chargestate, String starttime,
                               String endtime, String photourl, String payway) {
        try {
            String selectsql = "select ChargeId from RF_Charge_T_Charge where ChargeId=?";
            String updatenewsql = "update RF_Charge_T_Charge set";
            // Builds the SET list from the values that pass `HelperUtil.flagISNull`. After the
            // first column, each one adds a leading comma; a comma left right after "set" is
            // removed before the update runs. Without a usable `chargeid` there is no where clause.
            List<Object> updateArgs = new ArrayList<Object>();
            if (HelperUtil.flagISNull(spaces)) {
                updatenewsql += "   Spaces=?";
                // Arguments are appended in the same order as their columns, so each position
                // lines up with its ? mark in the finished statement.
                updateArgs.add(spaces);
            }
            if (HelperUtil.flagISNull(totalfees)) {
                updatenewsql += " ,TotalFees=?";
                updateArgs.add(totalfees);
            }
            if (HelperUtil.flagISNull(plates)) {
                updatenewsql += ",Plates=?";
                updateArgs.add(plates);
            }
            if (HelperUtil.flagISNull(time)) {
                updatenewsql += " ,Time=?";
                updateArgs.add(time);
            }
            if (HelperUtil.flagISNull(spacestate)) {
                updatenewsql += " ,SpaceState=?";
                updateArgs.add(spacestate);
            }
            if (HelperUtil.flagISNull(chargestate)) {
                updatenewsql += " ,ChargeState=?";
                updateArgs.add(chargestate);
            }
            if (HelperUtil.flagISNull(starttime)) {
                updatenewsql += " ,StartTime=?";
                updateArgs.add(starttime);
            }
            if (HelperUtil.flagISNull(endtime)) {
                updatenewsql += " ,EndTime=?";
                updateArgs.add(endtime);
            }
            if (HelperUtil.flagISNull(photourl)) {
                updatenewsql += " ,photourl=?";
                updateArgs.add(photourl);
            }
            if (HelperUtil.flagISNull(payway)) {
                updatenewsql += " ,Payway=?";
                updateArgs.add(payway);
            }
            if (HelperUtil.flagISNull(chargeid)) {
                updatenewsql += "  where ChargeId=?";
                updateArgs.add(chargeid);
            }
            int ret = query(selectsql, new String[]{chargeid});
            if (ret > 0) {
                // Example: spaces fails HelperUtil.flagISNull, totalfees is '5' and chargeid is
                // 'A1'. The text then reads "update RF_Charge_T_Charge set ,TotalFees=?  where
                // ChargeId=?". replaceFirst turns "set ," into "set ", and the arguments ['5',
                // 'A1'] fill the two marks in order.
                executeSQL(updatenewsql.replaceFirst("set\\s*,", "set "), updateArgs.toArray());
            } else {
                if (HelperUtil.flagISNull(chargeid)) {
                    insertCharge(parkid, chargeid, parkname, spaces, totalfees,
                            plates, time, spacestate, chargestate, starttime,
                            endtime, photourl, payway);
                }
            }
        } catch (Exception e) {
        }
    }

    public void updateChargePhoto(String chargeid, String plates, String time, String photoUrl) {
        // Same partial-update pattern as `chargeRefreash`: nothing is written unless `chargeid`
        // passes and a where clause is added.
        String updatenewsql = "update RF_Charge_T_Charge set";
        List<Object> updateArgs = new ArrayList<Object>();
        if (HelperUtil.flagISNull(plates)) {
            updatenewsql += "  Plates=?";
            updateArgs.add(plates);
        }
        if (HelperUtil.flagISNull(time)) {
            updatenewsql += " ,Time=?";
            updateArgs.add(time);
        }
        if (HelperUtil.flagISNull(photoUrl)) {
            updatenewsql += " ,photourl=?";
            updateArgs.add(photoUrl);
        }
        if (HelperUtil.flagISNull(chargeid)) {
            updatenewsql += "  where ChargeId=?";
            updateArgs.add(chargeid);
            // Example: plates fails HelperUtil.flagISNull while time and photoUrl pass. The text
            // "set ,Time=? ,photourl=?" becomes "set Time=? ,photourl=?", bound to time, photoUrl,
            // then chargeid.
            executeSQL(updatenewsql.replaceFirst("set\\s*,", "set "), updateArgs.toArray());
        }
    }

    /**
     * 根据当前ChargeID，查出停车记录
     *
     * @param id
     * @return
     */
    public Charge queryChargeByID(final String id) {
        // A null id returns null. An id with no row returns a Charge whose fields, id included,
        // are all unset, because setId runs only inside onNext.
        if (id == null) {
            return null;
        }
        final Charge charge = new Charge();
        String selectsql = "select ParkName,Spaces,TotalFees,StartTime,EndTime,Payway,SpaceState,Plates,chargestate from RF_Charge_T_Charge where ChargeId=?";
        query(selectsql, new String[]{id}, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                charge.setParkname(c.getString(0));
                charge.setSpaces(c.getString(1));
                charge.setTotalfees(c.getString(2));
                charge.setStarttime(c.getString(3));
                charge.setEndtime(c.getString(4));
                charge.setPayway(c.getString(5));
                charge.setSpacestate(c.getString(6));
                charge.setPlates(c.getString(7));
                charge.setChargestate(c.getString(8));
                charge.setId(id);
            }
        });
        return charge;
    }

    public ArrayList<Charge> queryAllCharge() {
        final ArrayList<Charge> list = new ArrayList<Charge>();
        // Returns every row in table order. ChargeId and Time are not selected, so the returned
        // objects carry no id.
        String selectsql = "select ParkName,Spaces,TotalFees,StartTime,EndTime,Payway,SpaceState,Plates from RF_Charge_T_Charge";
        query(selectsql, null, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                Charge charge = new Charge();
                charge.setParkname(c.getString(0));
                charge.setSpaces(c.getString(1));
                charge.setTotalfees(c.getString(2));
                charge.setStarttime(c.getString(3));
                charge.setEndtime(c.getString(4));
                charge.setPayway(c.getString(5));
                charge.setSpacestate(c.getString(6));
                charge.setPlates(c.getString(7));
                list.add(charge);
            }
        });
        return list;
    }

    /**
     * 按车辆状态更新车位记录：1 为入场插入记录，0 为离场更新车位状态
     *
     * @param spaces
     * @param intime
     * @param state
     * @param chargeid
     */
    public void magonSpaces(String spaces, String intime, String state,
                            String chargeid) {
        if (HelperUtil.flagISNull(state) && state.equals("1")) {
            String selectsql = "select ChargeId from RF_Charge_T_Charge  where Spaces=?"
                    + " and ChargeId=?"
                    + "  order by  Time desc  limit 1 ";
            String insertsql = "insert into RF_Charge_T_Charge(ChargeId,Spaces,StartTime,SpaceState,ChargeState,Time)values(?,?,?,'1','4',?)";
            // State '1' inserts an entry row like updateSpaceState does, except that Time is set
            // to intime instead of the current time; nothing is inserted if the space already has
            // this ChargeId.
            int ret = query(selectsql, new String[]{spaces, chargeid});
            if (ret == 0) {
                executeSQL(insertsql, new Object[]{chargeid, spaces, intime, intime});
            }
        }
        if (HelperUtil.flagISNull(state) && state.equals("0")) {
            // State '0' sets every row of the space to '0' with a fresh Time, except rows in '-1',
            // which keep their state. The limit-1 select only checks that the space has at least
            // one row.
            String sql = "select Spaces from RF_Charge_T_Charge where Spaces=?"
                    + " limit 1";
            if (query(sql, new String[]{spaces}) > 0) {
                executeSQL("update RF_Charge_T_Charge set SpaceState='0',Time=?"
                        + " where Spaces=?"
                        + " and SpaceState!='-1'",
                        new Object[]{HelperUtil.printTime(), spaces});
            }
        }
    }

    public void delRepeatSnap(String spaces, String snapid) {
        // Keeps snapid and removes the space's other snaps that are still '未处理'.
        String delsql = "delete from RF_Charge_T_Snap where Spaces=?"
                + " and HandleState='未处理' and SnapId!=?";
        executeSQL(delsql, new Object[]{spaces, snapid});
    }

    /**
     * 删除抓拍记录
     *
     */
    public void delSnap() {
        String selectsql = "select SnapId from RF_Charge_T_Snap";
        String delsql = "delete from RF_Charge_T_Snap where SnapId not in(select SnapId from RF_Charge_T_Snap limit 0,100)";
        // Pruning runs only above 100 rows. The subquery has no order by, so which 100 SnapIds
        // stay depends on the order SQLite returns them, and every row sharing a kept SnapId
        // stays.
        if (query(selectsql) > 100) {
            executeSQL(delsql);
        }
    }

    public void delSnapID(String id) {
        String delsql = "delete from RF_Charge_T_Snap where SnapId=?";
        executeSQL(delsql, new Object[]{id});
    }

    /**
     * 推送离开流水号 删除抓拍待处理记录
     *
     * @param spaces
     */
    public void spacesLeavesSnapPush(String spaces) {
        String selectsql = "select SnapId from RF_Charge_T_Snap where Spaces=?  and HandleState='未处理'";
        String deletesql = "delete from RF_Charge_T_Snap where Spaces=?  and HandleState='未处理'";
        // The count only gates the delete, which uses the same condition.
        if (query(selectsql, new String[]{spaces}) > 0) {
            executeSQL(deletesql, new Object[]{spaces});
        }
    }

    /**
     * 抓拍刷新 推送相关
     */
    public void snapRefreash(String parkid, String snapid, String spaces,
                             String plates, String time, String parkname, String state,
                             String handlestate, String photourl) {
        try {
            String selectsql = "select SnapId from RF_Charge_T_Snap where SnapId=?";
            // Partial update like `chargeRefreash`, and the row is matched on `SnapId`. When no
            // row has this `SnapId`, a new snap
            // is inserted instead.
            String updatesql = "update RF_Charge_T_Snap set";
            List<Object> updateArgs = new ArrayList<Object>();
            if (HelperUtil.flagISNull(spaces)) {
                updatesql += " Spaces=?";
                updateArgs.add(spaces);
            }
            if (HelperUtil.flagISNull(plates)) {
                updatesql += " ,Plates=?";
                updateArgs.add(plates);
            }
            if (HelperUtil.flagISNull(time)) {
                updatesql += " ,Time=?";
                updateArgs.add(time);
            }
            if (HelperUtil.flagISNull(parkname)) {
                updatesql += " ,ParkName=?";
                updateArgs.add(parkname);
            }
            if (HelperUtil.flagISNull(state)) {
                updatesql += " ,State=?";
                updateArgs.add(state);
            }
            if (HelperUtil.flagISNull(handlestate)) {
                updatesql += " ,HandleState=?";
                updateArgs.add(handlestate);
            }
            if (HelperUtil.flagISNull(photourl)) {
                updatesql += " ,PhotoUrl=?";
                updateArgs.add(photourl);
            }
            if (HelperUtil.flagISNull(snapid)) {
                updatesql += "  where  SnapId=?";
                updateArgs.add(snapid);
            }
            // An unknown SnapId goes to the insert branch, and so does a failed lookup (-1).
            if (query(selectsql, new String[]{snapid}) > 0) {
                System.out.println("抓拍开始===");
                executeSQL(updatesql.replaceFirst("set\\s*,", "set "), updateArgs.toArray());
            } else {
                System.out.println("抓拍in==");
                insertSnap(parkid, snapid, spaces, plates, time, photourl,
                        parkname, state, handlestate);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("抓拍报错" + e.toString());
        }

    }

    public void insertSnap(String parkid, String snapid, String spaces,
                           String plates, String time, String photourl, String parkname,
                           String state, String handlestate) {
        // Stores photourl as given, without the PhotoURLPre prefix that initiativeInsertSnap adds.
        String insertsql = "insert into RF_Charge_T_Snap(ParkID,SnapId,Spaces,Plates,Time,PhotoUrl,ParkName,State,HandleState) values(?,?,?,?,?,?,?,?,?)";
        executeSQL(insertsql, new Object[]{parkid, snapid, spaces, plates,
                time, photourl, parkname, state, handlestate});
    }

    public void initiativeInsertSnap(String parkid, String snapid,
                                     String spaces, String plates, String time, String photourl,
                                     String parkname) {
        // Inserts a snap that is already handled: State is '逃费', HandleState is '已处理', and the
        // photo name gets the PhotoURLPre prefix.
        String insertsql = "insert into RF_Charge_T_Snap(ParkID,SnapId,Spaces,Plates,Time,PhotoUrl,ParkName,State,HandleState) values(?,?,?,?,?,?,?,?,?)";
        executeSQL(insertsql, new Object[]{parkid, snapid, spaces, plates,
                time, PhotoURLPre + photourl, parkname, "逃费", "已处理"});
    }

    /**
     * 分页查询该车位的抓拍记录
     *
     * @param spaces
     * @param spagenumber
     * @return
     */
    public List<Snap> queryPageSnapBySpaces(String spaces, String spagenumber) {
        final List<Snap> snapList = new ArrayList<Snap>();
        // Same 5-row paging as queryPageChargeBySpaces: page n starts at row n*5.
        String sql = "select SnapId,Spaces,Plates,Time,PhotoUrl,ParkName,State,HandleState from RF_Charge_T_Snap where Spaces=?"
                + " order by Time desc limit "
                + (!spagenumber.equals("0") ? String.valueOf(Integer
                .parseInt(spagenumber) * 5) : spagenumber) + ",5";
        query(sql, new String[]{spaces}, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                // Snap takes ParkName second, before Plates and Spaces, which differs from the
                // select order.
                snapList.add(new Snap(c.getString(c
                        .getColumnIndex("SnapId")), c.getString(c
                        .getColumnIndex("ParkName")), c.getString(c
                        .getColumnIndex("Plates")), c.getString(c
                        .getColumnIndex("Spaces")), c.getString(c
                        .getColumnIndex("Time")), c.getString(c
                        .getColumnIndex("PhotoUrl")), c.getString(c
                        .getColumnIndex("State")), c.getString(c
                        .getColumnIndex("HandleState"))));
            }
        });

        return snapList;
    }

    public String querySnapStateBySpaces(String spaces) {
        // Returns the HandleState of the space's newest snap, or null when there is none.
        String sql = "select HandleState from RF_Charge_T_Snap  where Spaces=?"
                + " order by Time desc limit 1";
        return getStringValue(sql, new String[]{spaces});
    }

    /**
     * 抓拍记录 分页查询显示
     *
     * @param parkid
     * @param spagenumber
     * @param type
     * @return
     */
    public List<Snap> queryPageSnap(String parkid, String spagenumber, String type) {
        final List<Snap> snapList = new ArrayList<Snap>();
        if (!spagenumber.equals("0")) {
            spagenumber = String.valueOf(Integer.parseInt(spagenumber) * 5);
        }
        String sql = "";
        final String[] parkIds = parkid.split(",");
        if (type.equals("0")) {
            // `parkid` is split on commas and each id is bound in in(...), so the comma-list
            // format from `queryParkIDByUsername` is required.
            sql = "select SnapId,Spaces,Plates,Time,PhotoUrl,ParkName,State,HandleState from RF_Charge_T_Snap where ParkID in("
                    + TextUtils.join(",", Collections.nCopies(parkIds.length, "?"))
                    + ") order by Time desc limit "
                    + spagenumber
                    + ",5";
        } else {
            // Any type other than '0' hides snaps already marked '已处理'.
            sql = "select SnapId,Spaces,Plates,Time,PhotoUrl,ParkName,State,HandleState from RF_Charge_T_Snap where ParkID in("
                    + TextUtils.join(",", Collections.nCopies(parkIds.length, "?"))
                    + ") and HandleState != '已处理' order by Time desc limit "
                    + spagenumber + ",5";
        }
        query(sql, parkIds, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                snapList.add(new Snap(c.getString(c
                        .getColumnIndex("SnapId")), c.getString(c
                        .getColumnIndex("ParkName")), c.getString(c
                        .getColumnIndex("Plates")), c.getString(c
                        .getColumnIndex("Spaces")), c.getString(c
                        .getColumnIndex("Time")), c.getString(c
                        .getColumnIndex("PhotoUrl")), c.getString(c
                        .getColumnIndex("State")), c.getString(c
                        .getColumnIndex("HandleState"))));
            }
        });

        return snapList;
    }

    /**
     * 查询抓拍详细信息
     *
     * @param spaces
     * @return
     */
    public Snap querySnapBySpaces(String spaces) {
        // Returns an empty Snap, not null, when the space has no snaps.
        final Snap snap = new Snap();
        String sql = "select SnapId,Spaces,Plates,Time,PhotoUrl,ParkName,State,HandleState from RF_Charge_T_Snap where Spaces=?"
                + " order by Time desc limit 1";
        query(sql, new String[]{spaces}, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                snap.setId(c.getString(c.getColumnIndex("SnapId")));
                snap.setParkname(c.getString(c.getColumnIndex("ParkName")));
                snap.setPlates(c.getString(c.getColumnIndex("Plates")));
                snap.setSpaces(c.getString(c.getColumnIndex("Spaces")));
                snap.setTime(c.getString(c.getColumnIndex("Time")));
                snap.setPhotourl(c.getString(c.getColumnIndex("PhotoUrl")));
                snap.setState(c.getString(c.getColumnIndex("State")));
                snap.setHandlestate(c.getString(c.getColumnIndex("HandleState")));
            }
        });

        return snap;
    }

    /**
     * 点击确认抓拍记录： 改为已处理，并更新图片流水号、时间、车牌
     *
     * @param snapid
     * @param photourl
     * @param time
     * @param plates
     */
    public void pendConfirmSnap(String snapid, String photourl, String time, String plates) {
        String updatesql = "update RF_Charge_T_Snap set HandleState='已处理',PhotoUrl=?,Time=?,Plates=? where  SnapId=?";
        // Like confirmCharge, this expects a bare photo name and adds PhotoURLPre itself.
        executeSQL(updatesql, new Object[]{PhotoURLPre + photourl, time, plates, snapid});


    }

    /**
     * 删除该车牌的逃费记录
     *
     * @param plates
     */
    public void delEscapeRecord(String plates) {
        // Only the plate's rows in the '逃费' state are removed; its other records stay.
        String delsql = "delete from RF_Charge_T_Charge where Plates=? and SpaceState='逃费'";
        executeSQL(delsql, new String[]{plates});
    }

    /**
     * 查询本地报警类型: each Type of the parks' alarms with its count; type "0" counts all,
     * any other only those not yet handled (as `queryPageAlarm`).
     *
     * @param type
     * @param parkid
     * @return
     */

    public List<AlarmType> queryLocalAlarmType(String type, String parkid) {
        final List<AlarmType> list = new ArrayList<AlarmType>();
        String[] ids = parkid.split(",");
        // Example: parkid '0001,0003' gives two ? marks bound to '0001' and '0003', and each
        // result row holds one Type with its row count.
        String sql = "select Type,count(*) from RF_Charge_T_Alarm where ParkID in("
                + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")"
                + (type.equals("0") ? "" : " and Status != '已处理'") + " group by Type";
        query(sql, ids, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                list.add(new AlarmType(c.getString(0), c.getInt(1)));
            }
        });
        return list;
    }

    /**
     * 删除报警详情
     */
    public void delAlarm() {
        String selectsql = "select AlarmId from RF_Charge_T_Alarm";
        String delsql = "delete from RF_Charge_T_Alarm where AlarmId not in(select AlarmId from RF_Charge_T_Alarm limit 0,100)";
        // Same pruning rule as delSnap: above 100 rows, the 100 AlarmIds that SQLite returns first
        // are kept.
        if (query(selectsql) > 100) {
            executeSQL(delsql);
        }
    }

    /**
     * 刷新报警详情
     */
    public void alarmRefreash(String parkid, String parkname, String time,
                              String type, String content, String alarmid, String status) {
        String selectsql = "select AlarmId from RF_Charge_T_Alarm where AlarmId=?";
        // Partial update, as in `chargeRefreash`. When `alarmid` is
        // unknown, `alarmRefreash` inserts the full alarm instead. `Time` is only written on
        // insert.
        String updatesql = "update RF_Charge_T_Alarm set";
        List<Object> updateArgs = new ArrayList<Object>();
        if (HelperUtil.flagISNull(content)) {
            updatesql += "  Content=?";
            updateArgs.add(content);
        }
        if (HelperUtil.flagISNull(parkname)) {
            updatesql += ",ParkName=?";
            updateArgs.add(parkname);
        }
        if (HelperUtil.flagISNull(type)) {
            updatesql += " ,Type=?";
            updateArgs.add(type);
        }
        if (HelperUtil.flagISNull(status)) {
            updatesql += " ,Status=?";
            updateArgs.add(status);
        }
        if (HelperUtil.flagISNull(alarmid)) {
            updatesql += "  where AlarmId=?";
            updateArgs.add(alarmid);
        }
        // An unknown AlarmId takes the insert path, and so does a failed lookup (-1).
        if (query(selectsql, new String[]{alarmid}) > 0) {
            executeSQL(updatesql.replaceFirst("set\\s*,", "set "), updateArgs.toArray());
        } else {
            insertAlarm(parkid, parkname, time, type, content, alarmid, status);
        }
    }

    public void insertAlarm(String parkid, String parkname, String time,
                            String type, String content, String alarmid, String status) {
        String insertsql = "insert into RF_Charge_T_Alarm(ParkID,AlarmId,ParkName,Time,Type,Content,Status) values(?,?,?,?,?,?,?)";
        executeSQL(insertsql, new Object[]{parkid, alarmid, parkname, time,
                type, content, status});
    }

    /**
     * 报警信息 分页查询
     *
     * @param parkid
     * @param spagenumber
     * @param type
     * @param alarmname
     * @return
     */
    public List<Alarm> queryPageAlarm(String parkid, String spagenumber, String type, String alarmname) {
        final List<Alarm> alarmList = new ArrayList<Alarm>();
        if (!spagenumber.equals("0")) {
            spagenumber = String.valueOf(Integer.parseInt(spagenumber) * 5);
        }
        String sql = "";
        final String[] parkIds = parkid.split(",");
        // alarmname must come first in args because Type=? comes before the in(...) list, and the
        // park ids follow in placeholder order. With parkid '0001,0003' the bound array is
        // [alarmname, '0001', '0003'].
        final List<String> args = new ArrayList<String>();
        args.add(alarmname);
        Collections.addAll(args, parkIds);
        if (type.equals("0")) {
            // The alarm type and each id in `parkid` are bound. Pages
            // hold 5 rows, starting at offset page*5.
            sql = "select AlarmId,ParkName,Time,Type,Content,Status from RF_Charge_T_Alarm where Type=?"
                    + " and ParkID in("
                    + TextUtils.join(",", Collections.nCopies(parkIds.length, "?"))
                    + ") order by Time desc limit " + spagenumber + ",5";
        } else {
            // Any type other than '0' leaves out alarms already marked '已处理'.
            sql = "select AlarmId,ParkName,Time,Type,Content,Status from RF_Charge_T_Alarm where Type=?"
                    + " and ParkID in("
                    + TextUtils.join(",", Collections.nCopies(parkIds.length, "?"))
                    + ") and Status != '已处理' order by Time desc limit "
                    + spagenumber + ",5";
        }
        query(sql, args.toArray(new String[args.size()]), new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                alarmList.add(new Alarm(c.getString(c
                        .getColumnIndex("ParkName")), c.getString(c
                        .getColumnIndex("Time")), c.getString(c
                        .getColumnIndex("Type")), c.getString(c
                        .getColumnIndex("Content")), c.getString(c
                        .getColumnIndex("AlarmId")), c.getString(c
                        .getColumnIndex("Status"))));
            }
        });
        return alarmList;
    }

    /**
     * 通过ID查询报警信息
     *
     * @param id
     * @return
     */
    public Alarm queryAlarmById(String id) {
        final Alarm model = new Alarm();
        // Matches the integer id column, not AlarmId, and copies only Type into subject. An
        // unknown id returns an empty Alarm.
        String sql = "select Type from RF_Charge_T_Alarm where id=?";
        query(sql, new String[]{id}, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                model.setSubject(c.getString(0));
            }
        });

        return model;

    }

    /**
     * 报警 点击改为已处理状态
     *
     * @param alarmid
     * @param time
     */
    public void pendConfirmAlarm(String alarmid, String time) {
        // Marking the alarm '已处理' removes it from the non-'0' views of queryPageAlarm and
        // queryLocalAlarmType.
        String updatesql = "update RF_Charge_T_Alarm set Status='已处理',Time=? where AlarmId=?";
        executeSQL(updatesql, new Object[]{time, alarmid});
    }

    /***
     * 查询该用户下此车位的记录数
     */
    public int iSEmptySpaces(String username, String spaces) {
        // Returns a count: 0 means the user has no such space, and -1 means the query failed.
        String querysql = "select Spaces from RF_Charge_T_Spaces where UserName=? and Spaces=?";
        return query(querysql, new String[]{username, spaces});
    }

    public void initSpaces(String username, String spaces, String parkid) {
        // No duplicate check is made; iSEmptySpaces can tell whether the row already exists.
        String insertsql = "insert into RF_Charge_T_Spaces(UserName,Spaces,ParkID) values(?,?,?)";
        executeSQL(insertsql, new Object[]{username, spaces, parkid});
    }

    public int SpacesCount(String username) {
        String querysql = "select Spaces from RF_Charge_T_Spaces where UserName=?";
        return query(querysql, new String[]{username});
    }

    public List<SpacesInfo> querySpacesById(String username, String parkid) {
        final List<SpacesInfo> list = new ArrayList<SpacesInfo>();
        String querysql = "select Spaces from RF_Charge_T_Spaces where UserName=? and ParkID=?";
        query(querysql, new String[]{username, parkid}, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                list.add(new SpacesInfo(c.getString(0)));
            }
        });
        return list;
    }

    /**
     * 通过车位号获取停车场的名称
     *
     * @param spaces
     * @return
     */
    public String queryParknameBySpaces(String spaces) {
        // Joins parking and spaces on ParkID. When the space appears under several lots or users,
        // the first joined row's ParkName is returned; when there is no match, null.
        String sql = "select a.ParkName from RF_Charge_T_Parking a,RF_Charge_T_Spaces b where a.ParkID=b.ParkID and b.Spaces=?";
        return getStringValue(sql, new String[]{spaces});
    }

    /**
     * 查询本地车位
     *
     * @return
     */
    public List<String> querySpaces(String username) {
        final List<String> list = new ArrayList<String>();
        // Spaces is text, so order by sorts by character: '10' comes before '9'.
        String querysql = "select distinct Spaces from RF_Charge_T_Spaces where UserName=? order by Spaces";
        query(querysql, new String[]{username}, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                list.add(new String(c.getString(0)));
            }
        });
        return list;
    }

    public List<String> queryLikeSpaces(String username, String params) {
        final List<String> list = new ArrayList<String>();
        // Substring match: params is wrapped in '%', so an empty params returns every space of the
        // user.
        String querysql = "select Spaces from RF_Charge_T_Spaces where UserName=? and Spaces like ?";
        query(querysql, new String[]{username, "%" + params + "%"}, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                list.add(new String(c.getString(0)));
            }
        });
        return list;
    }

    public void initDelSpaces(String username) {
        String selectsql = "select Spaces from RF_Charge_T_Spaces where UserName=?";
        String delsql = "delete from RF_Charge_T_Spaces where UserName=?";
        // The count only gates the delete; both statements use the same condition.
        if (query(selectsql, new String[]{username}) > 0) {
            executeSQL(delsql, new Object[]{username});
        }
    }

    public void DelSpacesByParkinglotNo(String parkinglotno) {
        // Matches the user-less rows written by initDeviceSpaces, whose UserName is null, as well
        // as rows with an empty UserName.
        String delsql = "delete from RF_Charge_T_Spaces where ParkID=? and (UserName is null or UserName='')";
        executeSQL(delsql, new Object[]{parkinglotno});
    }

    /**
     * 按停车场编号查询未分配用户的车位
     *
     * @param parkinglotno
     * @return
     */
    public List<SpacesInfo> queryByParkinglotnoSpaces(String parkinglotno) {
        final List<SpacesInfo> list = new ArrayList<SpacesInfo>();
        String querysql = "select Spaces from RF_Charge_T_Spaces where ParkID=? and (UserName is null or UserName='') order by Spaces";
        query(querysql, new String[]{parkinglotno}, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                SpacesInfo model = new SpacesInfo();
                model.setSpaces(c.getString(0));
                list.add(model);
            }
        });

        return list;
    }

    /**
     * 插入不属于用户的车位
     *
     * @param spaces
     * @param parkid
     */
    public void initDeviceSpaces(String spaces, String parkid) {
        // Leaves UserName null, which marks the space as assigned to no user.
        String insertsql = "insert into RF_Charge_T_Spaces(Spaces,ParkID) values(?,?)";
        executeSQL(insertsql, new Object[]{spaces, parkid});
    }

    public void initParkid(String username, String parkname, String parkid) {
        String insertsql = "insert into RF_Charge_T_Parking(UserName,ParkName,ParkID) values(?,?,?)";
        executeSQL(insertsql, new Object[]{username, parkname, parkid});
    }

    public void initDelPark(String username) {
        String delsql = "delete from RF_Charge_T_Parking where UserName=?";
        String selectsql = "select UserName from RF_Charge_T_Parking where UserName=?";
        // The delete runs only when the user has parking rows; it uses the same condition as the
        // count.
        if (query(selectsql, new String[]{username}) > 0) {
            executeSQL(delsql, new String[]{username});
        }

    }

    /**
     * 查询更新版本号
     *
     * @return
     */
    public Version queryVersion() {
        // If there are several rows, the last one visited wins; with none, an empty Version is
        // returned. Size is not read.
        final Version v = new Version();
        String sql = "select Code,Size,Url from RF_Charge_T_Version";
        query(sql, null, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                v.setCode(c.getString(0));
                v.setUrl(c.getString(2));
            }
        });
        return v;
    }

    /**
     * 查询 管辖停车场
     *
     * @param username
     * @return
     */
    public List<Parking> queryParkingByUsername(String username) {
        final List<Parking> list = new ArrayList<Parking>();
        String sql = "select ParkName,ParkID from RF_Charge_T_Parking where UserName=?";
        query(sql, new String[]{username}, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                list.add(new Parking(c.getString(0), c.getString(1)));
            }
        });
        return list;
    }

    /**
     * 更新版本信息
     *
     * @param version
     */
    public void updateVersion(Version version) {
        // The update has no where clause, so it overwrites every row. Size is always stored as 0
        // and never taken from version.
        String updatesql = "update RF_Charge_T_Version set Code=?,Size=?,Url=?";
        String insertsql = "insert into RF_Charge_T_Version(Code,Size,Url) values(?,?,?)";
        String selectsql = "select Code from RF_Charge_T_Version";
        if (query(selectsql, null) > 0) {
            executeSQL(updatesql, new Object[]{version.getCode(), 0,
                    version.getUrl()});
        } else {
            executeSQL(insertsql, new Object[]{version.getCode(), 0,
                    version.getUrl()});
        }
    }

    /**
     * 用户提醒记录 保存
     *
     * @param username
     *          用户名
     */
    public void initRemindSet(String username) {
        String selectsql = "select Voice from RF_Charge_T_RemindSet where UserName=?";
        String insertsql = "insert into RF_Charge_T_RemindSet(Voice,Vibrate,UserName) values(?,?,?)";
        // Inserts the defaults 1 and 1 only when no row exists. Because the test is "<= 0", a
        // failed lookup (-1) also inserts.
        if (query(selectsql, new String[]{username}) <= 0) {
            executeSQL(insertsql, new Object[]{1, 1, username});
        }

    }

    public RemindSet queryRemindSetString(String userName) {
        // With several rows for the user, the last one visited wins; with none, the RemindSet
        // keeps its initial values.
        final RemindSet rs = new RemindSet();
        String sql = "select Voice,Vibrate from RF_Charge_T_RemindSet where UserName=?";
        query(sql, new String[]{userName}, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                rs.setVoice(c.getInt(0));
                rs.setVibrate(c.getInt(1));
            }
        });
        return rs;
    }

    /**
     * 更新提醒状态
     *
     * @param rs
     */
    public void updateSetByUserName(RemindSet rs) {
        String sql = "update RF_Charge_T_RemindSet set Voice=?,Vibrate=? where UserName=?";
        // Matches on rs.getUserName(), so the RemindSet passed in must carry the user name.
        executeSQL(sql, new Object[]{rs.getVoice(), rs.getVibrate(), rs.getUserName()});
    }

    public User queryUserByNewTime() {
        // Returns the user with the newest Time text, or an empty User when the table has no rows.
        final User user = new User();
        String sql = "select  UserName,States,Name,Role,isOn from RF_Charge_T_User order by Time desc limit 0,1";
        query(sql, null, new OnCursorNext() {
            @Override
            public void onNext(Cursor c) {
                user.setUserName(c.getString(0));
                user.setStates(c.getInt(1));
                user.setName(c.getString(2));
                user.setRole(c.getString(3));
                user.setIsOn(c.getString(4));
            }
        });
        return user;
    }

    /**
     * 查询用户最后一次登录状态 是否为登录，0为未登录
     *
     * @return
     */
    public int queryUserLoginState() {
        String sql = "select  UserName from RF_Charge_T_User where States=1 order by Time desc limit 0,1";
        // Any row with States=1 gives 1. No such row, or a failed query (-1), gives 0.
        return query(sql) > 0 ? 1 : 0;
    }

    /**
     * 更新用户登录状态
     */
    public void updateUserLoginState() {
        String selectsql = "select  UserName from RF_Charge_T_User order by Time desc limit 0,1";
        String updatesql = "update RF_Charge_T_User set States=0,Time=? where UserName=?";
        // Picks the newest user by Time, then sets States to 0 with a fresh Time. That row stays
        // the newest, since its Time is rewritten with the current value.
        String username = getStringValue(selectsql);
        executeSQL(updatesql, new Object[]{HelperUtil.DateTime(), username});
    }

    /**
     * 更新流量监控
     */
    public void updateFlowState() {
        String time = HelperUtil.DateDay();
        String selectsql = "select startFlow,endFlow,Time from RF_Flow_Monitor where Time=?";
        String updatesql = "update RF_Flow_Monitor set state='1',bootFlow='0' where Time=?";
        // Only today's row, matched by exact Time equality with HelperUtil.DateDay(), is changed.
        // Nothing is inserted when that row is missing.
        if (query(selectsql, new String[]{time}) > 0) {
            executeSQL(updatesql, new String[]{time});
        }
    }

}
