/*
 * Opens the parent app's local SQLite file and keeps its schema at version 5. On a fresh install,
 * onCreate writes the version 4 tables and then calls createVersion5. On an older file, onUpgrade
 * walks the steps from the stored version up to 4 and ends with the same createVersion5 call. The
 * two paths must change together: a column added to one and not the other leaves fresh and
 * upgraded installs with different tables, and DAOs that read with select * would see different
 * column sets.
 */
package com.jalvitro.parent.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChatDbHelper extends SQLiteOpenHelper {

	/**
	 * Uses whatever file name and version the caller gives, but onCreate always builds the version
	 * 5 layout. A version above 5 on an existing version 5 file reaches onUpgrade with oldVersion
	 * 5, where no block matches and nothing changes.
	 */
	public ChatDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public ChatDbHelper(Context context) {
		// Version 5 matches the last onUpgrade step. Raising it needs a new step from 5 and the
		// same change in onCreate. A file with a higher version than this is handed to the
		// platform's default downgrade handling, which refuses to open it.
		super(context, "laoshishuo_parent.db", null, 5);
	}

	/**
	 * Runs only when the file has no stored version yet. Every table except advertisement carries
	 * user_id, so rows of different accounts sit side by side in one file and the DAOs filter on
	 * it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table student " +
				"(id integer primary key autoincrement,user_id integer,student_id integer," +
				"student_name varchar(30),student_img varchar(100),relationship varchar(10)," +
				"relation_verify integer)");
		db.execSQL("create table class " +
				"(id integer primary key autoincrement,user_id integer,student_id integer," +
				"class_id integer,class_type varchar(10),class_name varchar(30)," +
				"class_number varchar(10),class_master varchar(30),unread_num integer," +
				"check_name integer)");
		db.execSQL("create table teacher " +
				"(id integer primary key autoincrement,user_id integer,student_id integer," +
				"class_id integer,teacher_id integer,teacher_name varchar(30)," +
				"teacher_type integer,unread_num integer)");
		// sys_message and sys_message_pic have no student column, so their rows are scoped only by
		// user_id, unlike the chat and notification tables.
		db.execSQL("create table sys_message " +
				"(id integer primary key autoincrement,user_id integer,sys_message_type integer," +
				"create_time integer,content varchar(1000),chat_id integer,chat_from varchar(50)," +
				"msg_id integer)");
		db.execSQL("create table sys_message_pic " +
				"(id integer primary key autoincrement,user_id integer,sys_message_type integer," +
				"create_time integer,file_id integer,url_small vachar(100)," +
				"url_big vachar(100),url_original vachar(100))");
		// private_chat declares no unique key. PrivateChatDao treats user_id, student_id and
		// msg_id as a message's identity, and it relies on checking before inserting to keep one
		// row per message.
		db.execSQL("create table private_chat " +
				"(id integer primary key autoincrement,user_id integer,student_id integer," +
				"class_id integer,teacher_id integer,msg_id integer,msg_time integer," +
				"content varchar(1000),msg_from varchar(30),head_img varchar(100)," +
				"sign_able integer,sign_status integer,read_status integer," +
				"msg_type integer,share_url_id integer,share_user_id integer," +
				"share_url varchar(1000),share_title varchar(200)," +
				"share_img varchar(1000),share_short_title varchar(200),share_enable integer," +
				"remind_sign integer)");
		db.execSQL("create table private_chat_pic " +
				"(id integer primary key autoincrement,user_id integer,student_id integer," +
				"msg_id integer,file_id integer,url_small vachar(100),url_big vachar(100),url_original vachar(100))");
		db.execSQL("create table private_chat_audio " +
				"(id integer primary key autoincrement,user_id integer,student_id integer," +
				"msg_id integer,file_id integer,url vachar(100),duration integer)");
		db.execSQL("create table private_chat_auxiliary " +
				"(id integer primary key autoincrement,user_id integer,stu_id integer,msg_id integer,content varchar(50))");
		// The notification id column is spelled nofify_id here and in notification_pic and
		// notification_audio, but notify_id in notification_auxiliary and in the version 5 tables,
		// so each query must use the spelling of its own table.
		db.execSQL("create table notification " +
				"(id integer primary key autoincrement,user_id integer,student_id integer," +
				"class_id integer,nofify_id integer,notify_time integer,teacher_name varchar(30)," +
				"content varchar(1000),revoke integer,read integer,sign_able integer,sign_status integer," +
				"emergency integer,message_tpe integer,exam_reviews varchar(1000),exam_name varchar(100)," +
				"share_url_id integer,share_user_id integer,share_url varchar(1000),share_title varchar(200)," +
				"share_img varchar(1000),share_short_title varchar(200),share_enable integer," +
				"remind_sign integer)");
		db.execSQL("create table notification_pic " +
				"(id integer primary key autoincrement,user_id integer,student_id integer," +
				"nofify_id integer,file_id integer,url_small vachar(100),url_big vachar(100)," +
				"url_original vachar(100))");
		db.execSQL("create table notification_audio " +
				"(id integer primary key autoincrement,user_id integer,student_id integer," +
				"nofify_id integer,file_id integer,url vachar(100),duration integer)");
		db.execSQL("create table notification_auxiliary " +
				"(id integer primary key autoincrement,user_id integer,stu_id integer,notify_id integer,content varchar(50))");
		// Scores are stored as text. This matches the table as the step from 3 recreates it, not
		// the float version that the step from 1 creates.
		db.execSQL("create table exam_result " +
				"(id integer primary key autoincrement,user_id integer,class_id integer,student_id integer," +
				"exam_id integer,subject_id integer,subject_name varchar(20)," +
				"subject_score varchar(10),average_score varchar(10),max_score varchar(10),min_score varchar(10))");
		db.execSQL("create table guardian " +
				"(id integer primary key autoincrement,user_id integer,stu_id integer," +
				"guardian_id integer,guardian_phone varchar(20),relationship varchar(10))");
		// Must come last, because createVersion5 alters class, private_chat and notification, and
		// those tables have to exist before its alter statements run.
		createVersion5(db);
	}

	/**
	 * Version 5: columns and tables of the newer message stores. onCreate runs it after the
	 * version 4 layout, and onUpgrade runs it as the step from 4, so both end alike.
	 */
	private void createVersion5(SQLiteDatabase db) {
		// add column leaves every existing row with null in the new column, so readers must cope
		// with null in these columns on upgraded files.
		db.execSQL("alter table class add column unsign_num integer");
		db.execSQL("alter table class add column unread_notice_num integer");
		db.execSQL("alter table private_chat add column app_time integer");
		db.execSQL("alter table notification add column has_download integer");
		db.execSQL("alter table notification add column ignore_download integer");
		db.execSQL("create table private_chat_video " +
				"(id integer primary key autoincrement,user_id integer,student_id integer," +
				"msg_id integer,file_id integer,url varchar(1000),original_url varchar(1000),duration integer)");
		db.execSQL("create table notification_video " +
				"(id integer primary key autoincrement,user_id integer,student_id integer," +
				"notify_id integer,file_id integer,url varchar(1000),original_url varchar(1000),duration integer)");
		db.execSQL("create table file_annex " +
				"(id integer primary key autoincrement,user_id integer,student_id integer," +
				"note_id integer,type varchar(10),file_id integer,url varchar(1000)," +
				"file_name varchar(200),file_size varchar(50),file_type varchar(50))");
		db.execSQL("create table information " +
				"(id integer primary key autoincrement,user_id integer,student_id integer," +
				"note_id integer,information_id integer,information_info varchar(1000)," +
				"title varchar(200),type integer)");
		db.execSQL("create table vote " +
				"(id integer primary key autoincrement,user_id integer,student_id integer," +
				"note_id integer,vote_id integer,vote_info varchar(1000),vote_num integer)");
		db.execSQL("create table class_show " +
				"(id integer primary key autoincrement,user_id integer,student_id integer," +
				"class_id integer,group_id integer,type integer,unread_num integer)");
		// advertisement has no user_id, so its rows are shared by every account that uses this
		// file.
		db.execSQL("create table advertisement " +
				"(id integer primary key autoincrement,region_id varchar(20),ad_id varchar(50)," +
				"image varchar(1000),title varchar(200),address varchar(200),teaching_mode varchar(50)," +
				"price varchar(50),company_id varchar(50),company_name varchar(200)," +
				"comment_number integer,subject_name varchar(50),grade_names varchar(500)," +
				"course_highlights varchar(1000))");
	}

	/**
	 * Steps run in sequence: each block sets oldVersion to the next value, so a version 1 file
	 * passes through every block.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version 1 file lacks exam_result and the exam and message type columns of
		// notification, and this block adds them.
		if(oldVersion == 1) {
			db.execSQL("create table exam_result " +
					"(id integer primary key autoincrement,user_id integer,class_id integer,student_id integer," +
					"exam_id integer,subject_id integer,subject_name varchar(20),subject_score float,average_score float," +
					"max_score float,min_score float)");
			db.execSQL("alter table notification add column message_tpe integer");
			db.execSQL("alter table notification add column exam_reviews varchar(1000)");
			db.execSQL("alter table notification add column exam_name varchar(100)");
			oldVersion = 2;
		}
		if(oldVersion == 2) {
			// Adds the guardian data and the two auxiliary tables with the same definitions that
			// onCreate uses, so later steps find them present on every upgrade path.
			db.execSQL("alter table student add column relation_verify integer");
			db.execSQL("create table guardian " +
					"(id integer primary key autoincrement,user_id integer,stu_id integer," +
					"guardian_id integer,guardian_phone varchar(20),relationship varchar(10))");
			db.execSQL("create table notification_auxiliary " +
					"(id integer primary key autoincrement,user_id integer,stu_id integer,notify_id integer,content varchar(50))");
			db.execSQL("create table private_chat_auxiliary " +
					"(id integer primary key autoincrement,user_id integer,stu_id integer,msg_id integer,content varchar(50))");
			oldVersion = 3;
		}
		if(oldVersion == 3) {
			// Brings class, notification and private_chat up to the columns that onCreate declares
			// for them before version 5.
			db.execSQL("alter table class add column check_name integer");
			
			db.execSQL("alter table notification add column share_url_id integer");
			db.execSQL("alter table notification add column share_user_id integer");
			db.execSQL("alter table notification add column share_url varchar(1000)");
			db.execSQL("alter table notification add column share_title varchar(200)");
			db.execSQL("alter table notification add column share_img varchar(1000)");
			db.execSQL("alter table notification add column share_short_title varchar(200)");
			db.execSQL("alter table notification add column share_enable integer");
			db.execSQL("alter table notification add column remind_sign integer");
			
			db.execSQL("alter table private_chat add column msg_type integer");
			db.execSQL("alter table private_chat add column share_url_id integer");
			db.execSQL("alter table private_chat add column share_user_id integer");
			db.execSQL("alter table private_chat add column share_url varchar(1000)");
			db.execSQL("alter table private_chat add column share_title varchar(200)");
			db.execSQL("alter table private_chat add column share_img varchar(1000)");
			db.execSQL("alter table private_chat add column share_short_title varchar(200)");
			db.execSQL("alter table private_chat add column share_enable integer");
			db.execSQL("alter table private_chat add column remind_sign integer");
			
			// Dropping discards every stored exam_result row, including rows written into the
			// float table from the step from 1. The recreated table uses text scores, as onCreate
			// does.
			db.execSQL("drop table exam_result");
			db.execSQL("create table exam_result " +
					"(id integer primary key autoincrement,user_id integer,class_id integer,student_id integer," +
					"exam_id integer,subject_id integer,subject_name varchar(20)," +
					"subject_score varchar(10),average_score varchar(10),max_score varchar(10),min_score varchar(10))");
			oldVersion = 4;
		}
		if(oldVersion == 4) {
			// Existing rows keep their data and get null in the new columns.
			createVersion5(db);
		}
	}

}
