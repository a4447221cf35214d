/*
 * Stores and reads system messages in the sys_message SQLite table through ChatDbHelper, matching
 * rows by user ID, message type and creation time. Each method opens its own database from the
 * helper and closes it in a finally block, so calls share no open connection. Writes run inside a
 * transaction that is marked successful only once the work finishes, so an exception rolls it
 * back. Failures are logged and reported as false or an empty list instead of being thrown.
 */
package com.jalvitro.parent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.parent.bean.SysMessage;
import com.jalvitro.parent.util.LogUtil;

import java.util.ArrayList;

/**
 * 系统消息数据库操作类
 */
public class SysMessageDao {
	/**
	 * 数据库操作类
	 */
    private ChatDbHelper dbHelper;
    
    /**
     * 构造函数
     * @param context 运行上下文
     */
    public SysMessageDao(Context context) {
    	dbHelper = new ChatDbHelper(context);
    }
    
    /**
     * 添加一条系统消息（同类型同时间的消息已存在时不添加）
     * @return 添加成功返回true，否则返回false
     */
    public boolean addMessage(int creatorID, SysMessage sysMessage) {
    	boolean success = false;
    	// A null message returns false without opening the database.
    	if(sysMessage != null) {
    		SQLiteDatabase db = null;
    		try {
    			db = dbHelper.getWritableDatabase();
    			// The duplicate check and the insert share one transaction, so both see the same
    			// state of the table.
    			db.beginTransaction();
    			ContentValues values = new ContentValues();
    			// Duplicates are judged by user, type and creation time.
    			Cursor cursor = db.query("sys_message", null, "user_id=? and sys_message_type=? and create_time=?", 
    					new String[]{creatorID+"", sysMessage.sysMessageType+"", sysMessage.createdTime+""}, null, null, null);
    			// A matching row means the message is skipped, and the method returns false even
    			// though nothing failed.
    			if(!cursor.moveToNext()) {
    				values.put("user_id", creatorID);
    				values.put("sys_message_type", sysMessage.sysMessageType);
    				values.put("create_time", sysMessage.createdTime);
    				values.put("content", sysMessage.content);
    				values.put("chat_id", sysMessage.noteID);
    				values.put("chat_from", sysMessage.from);
    				values.put("msg_id", sysMessage.messageId);
    				// insert returns -1 when the row cannot be written.
    				if(db.insert("sys_message", null, values)!=-1) {
    					success = true;
    				}else{
    					LogUtil.log(getClass(), "添加一条系统消息：失败");
    				}
    				values.clear();
    			}
    			cursor.close();
    			// The transaction is committed whether or not a row was inserted; on an exception
    			// this line is skipped and the work is rolled back.
    			db.setTransactionSuccessful();
    		}catch(Exception ex) {
	    		LogUtil.log(getClass(), "数据库异常-添加一组系统消息："+ex.getMessage());
	    	}finally{
	    		if(db!=null) {
	    			// The transaction must be ended before the database is closed.
	    			db.endTransaction();
	    			db.close();
	    		}
	    	}
    	}
    	return success;
    }
    
    /**
     * 删除一条系统消息
     * @param userID 创建者ID
     * @param sysMessageType 系统消息类型
     * @param timestamp 系统消息时间戳
     * @return 删除成功返回true，否则返回false
     */
    public boolean deleteMessage(int userID, int sysMessageType, int timestamp) {
    	boolean success = false;
    	SQLiteDatabase db = null;
    	try {
    		db = dbHelper.getWritableDatabase();
    		db.beginTransaction();
    		int deletedRowsCount = db.delete("sys_message", "user_id=? and sys_message_type=? and create_time=?", 
    				new String[]{userID+"", sysMessageType+"", timestamp+""});
    		// Several rows can share the same key, so any positive count counts as success.
    		if(deletedRowsCount > 0) {
				success = true;
				LogUtil.log(getClass(), "删除一条系统消息：成功");
			}
    		db.setTransactionSuccessful();
    	}catch(Exception ex) {
    		LogUtil.log(getClass(), "数据库异常-删除一条系统消息："+ex.getMessage());
    	}finally{
    		if(db!=null) {
    			db.endTransaction();
    			db.close();
    		}
    	}
    	return success;
    }
    
    /**
     * 获取系统消息，返回的集合按时间升序排列
     * @param currentUserId 当前登录用户的ID
     * @param timestamp 参照的系统消息时间，如果等于0则取最新的10条
     * @param direction 查询方向（timestamp不为0时）：1-获取更早的10条系统消息，其他-获取该时间之后的全部系统消息
     * @return 返回消息对象集合
     */
    public ArrayList<SysMessage> getMessages(int currentUserId, int timestamp, int direction) {
    	ArrayList<SysMessage> sysMessageList = new ArrayList<SysMessage>();
    	SQLiteDatabase db = null;
    	try{
    		String sql = "";
    		db = dbHelper.getReadableDatabase();
    		// With timestamp 0, the create_time>0 condition combined with descending order and the
    		// limit yields the 10 newest messages.
    		if(timestamp == 0) {
    			sql = "select * from sys_message where user_id=? and create_time>? order by create_time desc limit 0,10";
    		}else{
	    		// Direction 1 pages backwards through the 10 messages just before the timestamp.
	    		// Any other direction returns every newer message with no limit.
	    		sql = direction == 1 ? "select * from sys_message where user_id=? and create_time<? order by create_time desc limit 0,10" :
	    				"select * from sys_message where user_id=? and create_time>? order by create_time desc";
    		}
    		// Both values are bound as strings in the order user ID, then timestamp, matching the
    		// two placeholders in every query.
    		Cursor cursor = db.rawQuery(sql, new String[]{currentUserId+"", timestamp+""});
    		while(cursor.moveToNext()) {
    			SysMessage sysMessage = new SysMessage();
    			sysMessage.sysMessageType = cursor.getInt(cursor.getColumnIndex("sys_message_type"));
    			sysMessage.createdTime = cursor.getInt(cursor.getColumnIndex("create_time"));
    			sysMessage.content = cursor.getString(cursor.getColumnIndex("content"));
    			sysMessage.noteID = cursor.getInt(cursor.getColumnIndex("chat_id"));
    			sysMessage.from = cursor.getString(cursor.getColumnIndex("chat_from"));
    			sysMessage.messageId = cursor.getInt(cursor.getColumnIndex("msg_id"));
    			// Rows arrive newest first, so inserting each at index 0 reverses them into
    			// ascending order. For example, times 15, 10, 5 become the list 5, 10, 15.
    			sysMessageList.add(0, sysMessage);
    		}
    		cursor.close();
    	}catch(Exception ex) {
    		LogUtil.log(getClass(), "数据库异常-获取系统消息："+ex.getMessage());
    	}finally{
    		if(db!=null) {
    			db.close();
    		}
    	}
    	return sysMessageList;
    }
    
    /**
     * 判断系统消息是否已经存在
     * @param userID 当前操作数据的用户ID
     * @param sysMessageType 系统消息的附加类型
     * @param timestamp 时间戳
     * @return 消息存在返回true，否则返回false
     */
    public boolean hasMessage(int userID, int sysMessageType, int timestamp) {
    	boolean messageExists = false;
    	SQLiteDatabase db = null;
    	try {
    		// Only reads, so no transaction is opened. The same three-column key as addMessage
    		// decides existence.
    		db = dbHelper.getReadableDatabase();
    		Cursor cursor = db.query("sys_message", null, "user_id=? and sys_message_type=? and create_time=?", 
    				new String[]{userID+"", sysMessageType+"", timestamp+""}, null, null, null);
    		// One matching row is enough; the rest of the cursor is not read.
    		if(cursor.moveToNext()) {
    			messageExists = true;
    			LogUtil.log(getClass(), "私聊消息已存在");
    		}else{
    			LogUtil.log(getClass(), "私聊消息不存在");
    		}
    		cursor.close();
    	}catch(Exception ex) {
    		LogUtil.log(getClass(), "数据库异常-判断系统消息是否已存在："+ex.getMessage());
    	}finally{
    		if(db!=null) {
    			db.close();
    		}
    	}
    	return messageExists;
    }
}
