/*
 * Stores, reads and replaces the picture entries of one private chat message in the
 * private_chat_pic table, keyed by user id, student id and message id, with three url columns per
 * picture. Each method opens its own database from the helper and closes it in its finally block,
 * and each write runs in one transaction. Exceptions are logged, not thrown, so callers get an
 * empty list or 0 on failure. updateImages chains deleteImages and insertImages.
 */
package com.jalvitro.parent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.parent.bean.ImageFile;
import com.jalvitro.parent.util.LogUtil;

import java.util.ArrayList;

/**
 * 功能：私聊信息中的图片消息表（private_chat_pic）
 *
 */
public class PrivateChatImageDao {

	private ChatDbHelper dbHelper;

	public PrivateChatImageDao(Context context) {
		dbHelper = new ChatDbHelper(context);
	}

	/**
	 * 插入一条或多条私聊图片<br>
	 * 内部执行一次事务
	 * 
	 * @param userId
	 * @param image
	 * @param msgId
	 * @param stuId
	 */
	public void insertImages(int userId, ArrayList<ImageFile> image,
			int msgId, int stuId) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// Each ImageFile becomes one row with its small, big and original urls; a -1 insert is
			// only logged and the remaining rows are still committed.
			for (int i = 0; i < image.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("user_id", userId);
				values.put("student_id", stuId);
				values.put("msg_id", msgId);
				values.put("file_id", image.get(i).imgId);
				values.put("url_small", image.get(i).smallUrl);
				values.put("url_big", image.get(i).bigUrl);
				values.put("url_original", image.get(i).originalUrl);
				long result = db.insert("private_chat_pic",
						null, values);
				if (result != -1) {
					LogUtil.log(getClass(), "添加一条图片关系-成功：msg_id=" + msgId);
				} else {
					LogUtil.log(getClass(), "添加一条图片关系-失败：msg_id=" + msgId);
				}
			}
			// Skipped when an exception occurs, so endTransaction in finally then rolls back every
			// row inserted in this call.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-添加一条或多条图片关系：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * 删除在一条私聊消息中的所有图片<br>
	 * 内部执行一次事务
	 * 
	 * @param userId
	 * @param msgId
	 * @param stuId
	 * @return 总共删除图片的条数（若为0则表示未删除）
	 */
	public int deleteImages(int userId, int msgId, int stuId) {
		SQLiteDatabase db = null;
		int count = 0;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// For userId 5, stuId 12, msgId 301 the args are "5", "12", "301", matching the
			// placeholder order. This method takes msgId before stuId, unlike insertImages.
			String whereClause = "user_id=? and student_id=? and msg_id=?";
			String[] whereArgs = new String[3];
			whereArgs[0] = userId + "";
			whereArgs[1] = stuId + "";
			whereArgs[2] = msgId + "";
			count = db.delete("private_chat_pic",
					whereClause, whereArgs);
			if (count > 0) {
				LogUtil.log(getClass(), "删除一条私聊消息的所有照片-成功：msg_id=" + msgId
						+ "，共" + count + "张");
			} else {
				LogUtil.log(getClass(), "删除一条私聊消息的所有照片-失败：msg_id=" + msgId);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-删除一条私聊消息的所有照片：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		// Stays 0 both when no row matched and when an exception was caught.
		return count;
	}

	/**
	 * 查询一条私聊消息中的所有图片
	 * 
	 * @param userId
	 * @param msgId
	 * @param stuId
	 */
	public ArrayList<ImageFile> queryImages(int userId, int msgId, int stuId) {
		SQLiteDatabase db = null;
		ArrayList<ImageFile> images = new ArrayList<ImageFile>();
		try {
			db = dbHelper.getReadableDatabase();
			String selection = "user_id=? and student_id=? and msg_id=?";
			String[] selectionArgs = new String[3];
			selectionArgs[0] = userId + "";
			selectionArgs[1] = stuId + "";
			selectionArgs[2] = msgId + "";
			Cursor cursor = db.query("private_chat_pic",
					null, selection, selectionArgs, null, null, null);
			while (cursor.moveToNext()) {
				ImageFile image = new ImageFile();
				// Unlike the audio query, this also copies the row's own id column into
				// ImageFile.id, besides the file id and urls.
				image.id = cursor.getInt(cursor
						.getColumnIndex("id"));
				image.imgId = cursor.getInt(cursor
						.getColumnIndex("file_id"));
				image.smallUrl = cursor.getString(cursor
						.getColumnIndex("url_small"));
				image.bigUrl = cursor.getString(cursor
						.getColumnIndex("url_big"));
				image.originalUrl = cursor.getString(cursor
						.getColumnIndex("url_original"));
				images.add(image);
			}
			LogUtil.log(getClass(), "查询一条私聊消息的所有照片：msg_id=" + msgId + ",共"
					+ images.size() + "张");
			cursor.close();
		} catch (Exception e) {
			LogUtil.log(getClass(), "查询一条私聊消息的所有照片-异常：" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		// Empty when no rows match or the query failed.
		return images;
	}

	/**
	 * 用新的图片替换一条私聊消息的所有图片；image 为 null 时只删除
	 */
	public void updateImages(int userId, int msgId, int stuId,
			ArrayList<ImageFile> image) {
		// The delete commits before the insert starts, as two separate transactions; an empty list
		// leaves the message with no picture rows.
		deleteImages(userId, msgId, stuId);
		if (image != null) {
			insertImages(userId, image, msgId, stuId);
		}
	}
}
