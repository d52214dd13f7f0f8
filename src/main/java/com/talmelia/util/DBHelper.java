/*
 * Defines the app's local SQLite schema through Android's SQLiteOpenHelper. The framework calls
 * onCreate when the database has no schema yet, and calls onUpgrade when the stored version is
 * below DATABASE_VERSION. onCreate builds every current table in one pass. onUpgrade replays
 * incremental steps from the stored version onward. Both paths are meant to reach the same tables
 * and columns, so a schema change goes into the CREATE statement here and into a new upgrade case,
 * together with a higher DATABASE_VERSION.
 */
package com.talmelia.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Name of the database file that the helper opens or creates in the app's private storage.
     */
    private static final String DATABASE_NAME = "talmelia";
    
    // here you change the database version
    private static final int DATABASE_VERSION = 7;
    private Context context;
    /**
     * Nothing is opened here; SQLiteOpenHelper creates or upgrades the database only on the first
     * getWritableDatabase or getReadableDatabase call.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }
    /**
     * The framework runs this once, for a database whose stored version is still zero. The five
     * drops clear those tables if present, so they are recreated with current columns; the other
     * tables rely only on IF NOT EXISTS.
     */
    public void onCreate(SQLiteDatabase db) {
    	db.execSQL("DROP TABLE IF EXISTS HealthRecord");
    	db.execSQL("DROP TABLE IF EXISTS Reminder");
    	db.execSQL("DROP TABLE IF EXISTS ReminderAlarm");
    	db.execSQL("DROP TABLE IF EXISTS CacheData");
    	db.execSQL("DROP TABLE IF EXISTS Pedometer");
    	ComonLog.d("DBHelper", "onCreate");
    	// onUpgrade never touches LoginUser, so its columns stay as they were when the table was
    	// first created.
    	db.execSQL("CREATE TABLE IF NOT EXISTS LoginUser(_id INTEGER PRIMARY KEY AUTOINCREMENT, user_name VARCHAR,user_password VARCHAR, login_state INTEGER, lastModifiedDate timestamp default CURRENT_TIMESTAMP)");
    	// family_id, measure_type, risk, evaluation_value and mobile match what upgrade case 0
    	// adds, and pp matches case 4.
    	db.execSQL("CREATE TABLE IF NOT EXISTS HealthRecord(_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,hId INTEGER,exam_time timestamp default CURRENT_TIMESTAMP,dbp integer,sbp integer,pulse integer,user_name VARCHAR,note VARCHAR,isUpload integer,isDel integer DEFAULT '0',family_id integer default -100, measure_type char(1), risk integer default -1, evaluation_value integer, mobile VARCHAR,pp integer)");
    	// serverId and the remaining columns after remind_times match what upgrade case 6 adds to
    	// the Reminder table that case 0 rebuilds.
    	db.execSQL("CREATE TABLE IF NOT EXISTS Reminder(_id INTEGER DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT,LastModifiedDate timestamp default CURRENT_TIMESTAMP,name VARCHAR,reminder_count integer default -1,weeks VARCHAR,reminder_time VARCHAR,reminder_type integer,reminder_state integer,user_name VARCHAR ,person_name VARCHAR,remind_times VARCHAR,serverId INTEGER DEFAULT -1,voice_remind_phonenumber VARCHAR,friend_remind_phonenumber VARCHAR,isOfflineDelete INTEGER DEFAULT 0,isOfflineUpdate INTEGER DEFAULT 0)");
    	db.execSQL("CREATE TABLE IF NOT EXISTS ReminderAlarm(_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,reminder_id INTEGER,alarm_id VARCHAR )");
    	// start_time, end_time and cache_time correspond to the columns that upgrade case 3 adds
    	// to older CacheData tables.
    	db.execSQL("CREATE TABLE IF NOT EXISTS CacheData(_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,user_id INTEGER,data_id INTEGER,data_type INTEGER,data_path VARCHAR,title VARCHAR,categoryID INTEGER,isFav INTEGER ,isRead INTEGER,start_time timestamp,end_time timestamp,cache_time timestamp default CURRENT_TIMESTAMP)");
    	db.execSQL("CREATE TABLE IF NOT EXISTS HealthTips(_id INTEGER DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT,id INTEGER ,pageNum INTEGER,title VARCHAR,source VARCHAR ,headerImage TEXT,tipTime VARCHAR ,isRead INTEGER default 0,inMyFav INTEGER)");
    	db.execSQL("CREATE TABLE IF NOT EXISTS familymeb(_id INTEGER PRIMARY KEY AUTOINCREMENT, fid TEXT, userId TEXT, familyname TEXT, headimg TEXT, weight TEXT, height TEXT, bmi INTEGER DEFAULT -1, birthday TEXT, createDate TEXT, age INTEGER DEFAULT -1 )");
    	db.execSQL("CREATE TABLE IF NOT EXISTS Pedometer(_id INTEGER  DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT,hid INTEGER,user_id INTEGER default -100,steps INTEGER,calories integer,kilometers integer,user_name VARCHAR,isUpload integer,pedometer_time timestamp default CURRENT_TIMESTAMP,mobile VARCHAR)");
    	db.execSQL("CREATE TABLE IF NOT EXISTS HealthRecordTrack(_id INTEGER  DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT,userId INTEGER,minSbp INTEGER ,maxSbp INTEGER,avgSbp INTEGER,minPp INTEGER,maxPp INTEGER,avgPp INTEGER,minDbp INTEGER, maxDbp INTEGER,avgDbp INTEGER,minPulse INTEGER,maxPulse INTEGER,avgPulse INTEGER,cycle INTEGER,period INTEGER,hid INTEGER,time timestamp, start_time timestamp,end_time timestamp)");
    	db.execSQL("CREATE TABLE IF NOT EXISTS HealthDataTrack(_id INTEGER  DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT,friendID INTEGER,maxPp INTEGER,minPp INTEGER,avgPp INTEGER,minPulse INTEGER,maxPulse INTEGER,avgPulse INTEGER,minSbp INTEGER,maxSbp INTEGER,avgSbp INTEGER,minDbp INTEGER,maxDbp INTEGER,avgDbp INTEGER,start_time timestamp,end_time timestamp)");
    	db.execSQL("CREATE TABLE IF NOT EXISTS Community( _id INTEGER  DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT, user_id INTEGER default -100,  question_id INTEGER, agree_count INTEGER, comment_count INTEGER, is_recommend INTEGER,  is_hot INTEGER, tag INTEGER,  page_num INTEGER, is_read INTEGER, real_name VARCHAR,  cur_user_comment VARCHAR, header_image VARCHAR,  question_title VARCHAR, question_content VARCHAR,  insert_time timestamp , fresh_time timestamp )");
    }
    
    /**
     * oldVersion picks the first step, and each case falls into the next until the break;
     * newVersion is not read. For example, with oldVersion 4, case 4 adds pp and the two track
     * tables, case 5 creates Community, case 6 extends Reminder, then the break ends the switch.
     * With oldVersion 6, only the Reminder columns are added.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // cases fall through so every later upgrade step runs as well
        switch(oldVersion) {
        // Reminder is dropped and rebuilt with only its base columns, losing its rows, and case 6
        // later adds the rest. ALTER TABLE ADD COLUMN throws SQLiteException if the column already
        // exists, so each column must be added in exactly one step.
        case 0:{
        	db.execSQL("DROP TABLE IF EXISTS Reminder");
        	db.execSQL("CREATE TABLE IF NOT EXISTS Reminder(_id INTEGER DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT,LastModifiedDate timestamp default CURRENT_TIMESTAMP,name VARCHAR,reminder_count integer default -1,weeks VARCHAR,reminder_time VARCHAR,reminder_type integer,reminder_state integer,user_name VARCHAR ,person_name VARCHAR,remind_times VARCHAR)");
        	db.execSQL("ALTER TABLE HealthRecord ADD COLUMN family_id integer default -100");
        	db.execSQL("ALTER TABLE HealthRecord ADD COLUMN measure_type char(1)");
        	db.execSQL("ALTER TABLE HealthRecord ADD COLUMN risk integer default -1");
        	db.execSQL("ALTER TABLE HealthRecord ADD COLUMN evaluation_value integer");
        	db.execSQL("ALTER TABLE HealthRecord ADD COLUMN mobile VARCHAR");
        	db.execSQL("CREATE TABLE IF NOT EXISTS HealthTips(_id INTEGER DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT,id INTEGER ,pageNum INTEGER,title VARCHAR,source VARCHAR ,headerImage TEXT,tipTime VARCHAR ,isRead INTEGER default 0,inMyFav INTEGER)");
        	db.execSQL("CREATE TABLE IF NOT EXISTS familymeb(_id INTEGER PRIMARY KEY AUTOINCREMENT, fid TEXT, userId TEXT, familyname TEXT, headimg TEXT, weight TEXT, height TEXT, bmi INTEGER DEFAULT -1, birthday TEXT, createDate TEXT, age INTEGER DEFAULT -1 )");
        }
        // Versions 1 and 2 have no changes of their own and fall straight into case 3.
        case 1:{}
        case 2:{}
        case 3:{
        	db.execSQL("CREATE TABLE IF NOT EXISTS Pedometer(_id INTEGER  DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT,hid INTEGER,user_id INTEGER default -100,steps INTEGER,calories integer,kilometers integer,user_name VARCHAR,isUpload integer,pedometer_time timestamp default CURRENT_TIMESTAMP,mobile VARCHAR)");
        	// These ALTERs expect CacheData to exist already from an earlier version; onUpgrade
        	// never creates it.
        	db.execSQL("ALTER TABLE CacheData ADD COLUMN start_time timestamp");
        	db.execSQL("ALTER TABLE CacheData ADD COLUMN end_time timestamp");
        	db.execSQL("ALTER TABLE CacheData ADD COLUMN cache_time timestamp");
        }
        // Without braces, this case still falls through into case 5, like the others.
        case 4:
        	db.execSQL("ALTER TABLE HealthRecord ADD COLUMN pp integer");
        	db.execSQL("CREATE TABLE IF NOT EXISTS HealthRecordTrack(_id INTEGER  DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT,userId INTEGER,minSbp INTEGER ,maxSbp INTEGER,avgSbp INTEGER,minPp INTEGER,maxPp INTEGER,avgPp INTEGER,minDbp INTEGER, maxDbp INTEGER,avgDbp INTEGER,minPulse INTEGER,maxPulse INTEGER,avgPulse INTEGER,cycle INTEGER DEFAULT -1,period INTEGER DEFAULT -1,hid INTEGER,time timestamp, start_time timestamp,end_time timestamp)");
        	db.execSQL("CREATE TABLE IF NOT EXISTS HealthDataTrack(_id INTEGER  DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT,friendID INTEGER,maxPp INTEGER,minPp INTEGER,avgPp INTEGER,minPulse INTEGER,maxPulse INTEGER,avgPulse INTEGER,minSbp INTEGER,maxSbp INTEGER,avgSbp INTEGER,minDbp INTEGER,maxDbp INTEGER,avgDbp INTEGER,start_time timestamp,end_time timestamp)");
        // Community is created for any database at version 5 or below, because all earlier cases
        // fall into this line.
        case 5:
        	db.execSQL("CREATE TABLE IF NOT EXISTS Community( _id INTEGER  DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT, user_id INTEGER default -100,  question_id INTEGER, agree_count INTEGER, comment_count INTEGER, is_recommend INTEGER,  is_hot INTEGER, tag INTEGER,  page_num INTEGER, is_read INTEGER, real_name VARCHAR,  cur_user_comment VARCHAR, header_image VARCHAR,  question_title VARCHAR, question_content VARCHAR,  insert_time timestamp , fresh_time timestamp )");
        // This is the last step, so it holds the break. A step for version 7 would go after this
        // block, with the break moved to it and DATABASE_VERSION raised.
        case 6: {
        	db.execSQL("ALTER TABLE Reminder ADD COLUMN serverId INTEGER DEFAULT -1");
        	db.execSQL("ALTER TABLE Reminder ADD COLUMN voice_remind_phonenumber VARCHAR");
        	db.execSQL("ALTER TABLE Reminder ADD COLUMN friend_remind_phonenumber VARCHAR");
        	db.execSQL("ALTER TABLE Reminder ADD COLUMN isOfflineDelete INTEGER DEFAULT 0");
        	db.execSQL("ALTER TABLE Reminder ADD COLUMN isOfflineUpdate INTEGER DEFAULT 0");
        	break;
        }
        // Any oldVersion not listed above, such as 7 or higher, matches no case and changes
        // nothing.
        default:
        	
        }
    }
}
