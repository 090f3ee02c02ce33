/*
 * Creates and migrates the device, alarm, face and ptz tables of a plain SQLite file through
 * SQLiteOpenHelper. A new file gets the full schema from onCreate. An older file goes through
 * onUpgrade, which starts at its stored version and falls through every later step. Both paths
 * share the table definitions kept as string constants.
 */
package com.velleno.p6slite.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{
    /**
     * When this exceeds a file's stored version, SQLiteOpenHelper calls onUpgrade on open, so a
     * new version needs a matching case.
     */
    private final static int DB_VERSION = 7;
	private final static String DB_FILE = "p6slite.db";
	/**
	 * This is public so other code can name the column, and both the device CREATE and the ALTER
	 * below use it.
	 */
	public final static String COLUMN_ORDER_ID = "order_id";

	public DatabaseHelper(Context context)
	{
		super(context, DB_FILE, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		try
		{
			db.execSQL(SQLCMD_CREATE_TABLE_DEVICE);
			db.execSQL(SQLCMD_CREATE_TABLE_ALARM);
			db.execSQL(SQLCMD_CREATE_TABLE_FACE);
			db.execSQL(SQLCMD_CREATE_TABLE_PTZ);
		}
		catch (Exception e)
		{

		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Cases fall through so every later upgrade step is applied as well.
		switch(oldVersion){
			// A file at version 4 gets the ptz table, then callReaded, then the four columns from
			// upToDbVersion3, then stops. A file at version 6 runs only upToDbVersion3.
			case 0x01:
				db.execSQL(SQLCMD_CREATE_TABLE_ALARM);
			case 0x02:
				db.execSQL(SQLCMD_CREATE_TABLE_FACE);
			case 0x03:
				db.execSQL(SQLCMD_ALERT_TABLE_DEVICE_ORDER);
			case 0x04:
				db.execSQL(SQLCMD_CREATE_TABLE_PTZ);
			case 0x05:
				upToDbVersion2(db);
			case 0x06:
				upToDbVersion3(db);
				break;
			// Any stored version outside 1 to 6 changes nothing.
			default:
				break;
		}
	}

	/**
	 * The tabs inside the string are just whitespace to SQLite. order_id is already present here,
	 * so a new file needs no ALTER.
	 */
	private static final String SQLCMD_CREATE_TABLE_DEVICE = "CREATE TABLE device(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " + "dev_nickname\t\t\tNVARCHAR(30) NULL, " + "dev_uid\t\t\t\tVARCHAR(20) NULL, " + "view_acc\t\t\t\tVARCHAR(30) NULL, view_pwd\t\t\t\tVARCHAR(30) NULL,"+COLUMN_ORDER_ID+"\t\tINTEGER NULL);";
	/**
	 * The new-file schema already holds callReaded, StartTm, EndTm, Count and mTime, the columns
	 * the upgrade methods add.
	 */
	private static final String SQLCMD_CREATE_TABLE_ALARM = "CREATE TABLE alarm(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " + "did                    VARCHAR(30) NULL, " + "channel                VARCHAR(10) NULL, " + "time                   VARCHAR(30) NULL, " + "show                   VARCHAR(30) NULL, " + "readed                 VARCHAR(10) NULL, " + "event                  VARCHAR(30) NULL, url                    VARCHAR(50) NULL, " + "callReaded             VARCHAR(10) NULL, "+ "StartTm                   VARCHAR(30) NULL," + " EndTm                   VARCHAR(30) NULL," + " Count                   VARCHAR(30) NULL," + " mTime                   VARCHAR(30) NULL," + " img                    BLOB NULL);";
	private static final String SQLCMD_CREATE_TABLE_FACE = "CREATE TABLE face(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " + "name VARCHAR(30) NOT NULL, " + "sex INTEGER, " + "birthday VARCHAR(30) NULL, " + "errorInfo VARCHAR(100) NULL, " + "account VARCHAR(50) NULL, " + "imagePath VARCHAR(255) NULL, " + "log VARCHAR(255) NULL," + " img BLOB NULL);";
	private static final String SQLCMD_CREATE_TABLE_PTZ = "CREATE TABLE ptz(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " + "did                    VARCHAR(30) NULL," + " channel                INTEGER NULL," + " account                VARCHAR(30) NULL," + " name                   VARCHAR(30) NULL," + " position               INTEGER NULL," + " imgUrl                 VARCHAR(30) NULL);";

	private static final String SQLCMD_DROP_TABLE_DEVICE = "drop table if exists device;";
	/**
	 * No default is given, so existing device rows get NULL in order_id.
	 */
	private static final String SQLCMD_ALERT_TABLE_DEVICE_ORDER = "ALTER TABLE device ADD " + COLUMN_ORDER_ID + " INTEGER ;";

	/**
	 * Reached from case 5, and by fall-through from every earlier case.
	 */
	public static void upToDbVersion2(SQLiteDatabase database) {
		database.execSQL("alter table alarm add column callReaded varchar(10)");
	}
	/**
	 * Runs last in every upgrade path, from case 6 or by falling through from the cases above it.
	 */
	public static void upToDbVersion3(SQLiteDatabase database) {
		database.execSQL("alter table alarm add column StartTm varchar(30)");
		database.execSQL("alter table alarm add column EndTm varchar(30)");
		database.execSQL("alter table alarm add column Count varchar(30)");
		database.execSQL("alter table alarm add column mTime varchar(30)");
	}
}
