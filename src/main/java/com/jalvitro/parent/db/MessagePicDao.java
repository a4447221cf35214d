/*
 * Stores, deletes and reads picture rows in the sys_message_pic table. Each row ties one picture's
 * file id and three URLs to a user id, a system message type and an object id kept in the
 * create_time column. deletePictures and getPictures match on that same triple, so callers must
 * pass the values used in addPictures. Each method opens its own database from the helper, closes
 * it before returning, and logs failures instead of throwing them.
 */
package com.jalvitro.parent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.parent.bean.ImageFile;
import com.jalvitro.parent.util.LogUtil;

import java.util.ArrayList;

public class MessagePicDao {

	/**
	 * Each method takes a fresh database from this helper and closes it in its finally block, so
	 * no connection outlives a call.
	 */
	private ChatDbHelper helper;

	public MessagePicDao(Context context) {
		helper = new ChatDbHelper(context);
	}

	/**
	 * [功能]添加图片关系
	 * 
	 * @param userId
	 *            用户id
	 * @param pictures
	 *            图片
	 * @param sysMessageType
	 *            系统消息类型
	 * @param objectId
	 *            存入create_time列的值
	 */
	public void addPictures(int userId, ArrayList<ImageFile> pictures,
			int sysMessageType, int objectId) {
		SQLiteDatabase db = null;
		try {
			// 连接数据库
			db = helper.getWritableDatabase();
			// The whole batch shares one transaction. An exception part way, including one from a
			// null list, ends it without setTransactionSuccessful and rolls back every row
			// inserted so far.
			db.beginTransaction();
			// 插入数据
			for (int i = 0; i < pictures.size(); i++) {
				// 组装消息数据
				ContentValues values = new ContentValues();
				values.put("user_id", userId);// 用户id
				values.put("sys_message_type", sysMessageType);// 系统消息类型
				// The object id goes into create_time, so later lookups must pass this same value
				// as the third key part.
				values.put("create_time", objectId);
				values.put("file_id", pictures.get(i).imgId);// 图片id
				values.put("url_small", pictures.get(i).smallUrl);// 小图路径
				values.put("url_big", pictures.get(i).bigUrl);// 大图路径
				values.put("url_original", pictures.get(i).originalUrl);// 原图路径
				// 添加关系
				long newRowId = db.insert("sys_message_pic", null, values);
				// insert reports a failed row as -1 rather than throwing. That row is only logged,
				// the loop continues, and the other rows still commit.
				if (newRowId != -1) {
					LogUtil.log(getClass(), "添加一条图片关系-成功");
				} else {
					LogUtil.log(getClass(), "添加一条图片关系-失败");
				}
			}
			// 设置是否提交事物
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-添加一条或多条图片关系：" + e.getMessage());
		} finally {
			// 结束事物，并关闭数据库
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * [功能]删除图片关系，如果一个系统消息有多张照片，该方法会把所有该系统消息的图片删除
	 * 
	 * @param sysMessageType
	 *            系统消息类型
	 * @param objectId
	 *            create_time列的值
	 */
	public int deletePictures(int userId, int sysMessageType, int objectId) {
		SQLiteDatabase db = null;
		int deleteRows = 0;
		try {
			// 连接数据库
			db = helper.getWritableDatabase();
			db.beginTransaction();
			// 处理数据
			int deleteRow = db.delete("sys_message_pic",
					"user_id=? and sys_message_type=? and create_time=?",
					new String[] { userId + "", sysMessageType + "",
							objectId + "" }); // 用where条件删除
			// deleteRows stays 0 when nothing matched or the delete threw. Otherwise it is the
			// number of pictures removed, for example 3 for a message stored with three pictures.
			if (deleteRow > 0) {
				deleteRows = deleteRow;
				LogUtil.log(getClass(), "删除一条系统消息的所有照片-成功：，共" + deleteRow + "张");
			} else {
				LogUtil.log(getClass(), "删除一条系统消息的所有照片-失败");
			}
			// 设置是否提交事物
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-删除一条系统消息的所有照片：" + e.getMessage());
		} finally {
			// 结束事物，并关闭数据库
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return deleteRows;
	}

	/**
	 * [功能]获取系统消息的所有图片
	 * 
	 * @param sysMessageType
	 *            系统消息类型
	 * @param objectId
	 *            create_time列的值
	 */
	public ArrayList<ImageFile> getPictures(int userId, int sysMessageType,
			int objectId) {
		SQLiteDatabase db = null;
		// Created before the try, so the result is never null. It is empty on no match, and if
		// reading fails part way it holds the rows built before the failure.
		ArrayList<ImageFile> pictures = new ArrayList<ImageFile>();
		try {
			// 获取数据库的引用
			db = helper.getReadableDatabase();
			Cursor cursor = db.query(
					"sys_message_pic",
					null,
					"user_id=? and sys_message_type=? and create_time=?",
					new String[] { userId + "", sysMessageType + "",
							objectId + "" }, null, null, null);
			// 组装列表
			while (cursor.moveToNext()) {
				ImageFile pic = new ImageFile();
				// id is the table's own row id, distinct from imgId, which holds the file_id
				// written by addPictures.
				pic.id = cursor.getInt(cursor.getColumnIndex("id"));
				pic.imgId = cursor.getInt(cursor.getColumnIndex("file_id"));
				pic.smallUrl = cursor.getString(cursor
						.getColumnIndex("url_small"));
				pic.bigUrl = cursor.getString(cursor.getColumnIndex("url_big"));
				pic.originalUrl = cursor.getString(cursor
						.getColumnIndex("url_original"));
				pictures.add(pic);
			}
			LogUtil.log(getClass(), "查询一条系统消息的所有照片：,共" + pictures.size() + "张");
			// 关闭资源
			cursor.close();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-查询一条系统消息的所有照片：" + e.getMessage());
		} finally {
			// 关闭数据库
			if (db != null) {
				db.close();
			}
		}
		return pictures;
	}

}
