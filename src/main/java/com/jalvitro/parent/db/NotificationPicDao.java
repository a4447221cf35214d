/*
 * Records the images attached to one notification in the notification_pic table, with small, big
 * and original URLs in each row and the same user_id, student_id and nofify_id keys as the audio
 * table. Insert, delete and query each open and close their own database. updateImages replaces a
 * notification's images by deleting and then inserting.
 */
package com.jalvitro.parent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.parent.bean.ImageFile;
import com.jalvitro.parent.util.LogUtil;

import java.util.ArrayList;

public class NotificationPicDao {
	private ChatDbHelper dbHelper;

	public NotificationPicDao(Context context) {
		this.dbHelper = new ChatDbHelper(context);
	}

	// ----------------------------添加一条或多条图片关系、删除一条通知的所有图片、查询一条通知的所有图片------------------------------
	// 添加一条或多条图片关系
	public void insertImages(int userId, ArrayList<ImageFile> images,
			int notifyId, int studentId) {
		SQLiteDatabase db = null;
		try {
			// All rows go in one transaction. A failed insert (-1) is only logged, while an
			// exception, such as one from a null list, skips setTransactionSuccessful so
			// endTransaction discards the rows already added.
			db = dbHelper.getWritableDatabase();
			// 开启事务
			db.beginTransaction();
			for (int i = 0; i < images.size(); i++) {
				ContentValues cv = new ContentValues();
				cv.put("user_id", userId);
				cv.put("student_id", studentId);
				// These keys must equal the ones later passed to deleteImages and queryImages,
				// which take notifyId before studentId.
				cv.put("nofify_id", notifyId);
				cv.put("file_id", images.get(i).imgId);
				cv.put("url_small", images.get(i).smallUrl);
				cv.put("url_big", images.get(i).bigUrl);
				cv.put("url_original", images.get(i).originalUrl);
				long rowId = db.insert("notification_pic", null, cv);
				if (rowId != -1)
					LogUtil.log(getClass(), "添加一条图片关系-成功：nofify_id=" + notifyId);
				else
					LogUtil.log(getClass(), "添加一条图片关系-失败：nofify_id=" + notifyId);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-添加一条或多条图片关系："
					+ e.getMessage());
		} finally {
			if (db != null) {
				// 结束事务
				db.endTransaction();
				db.close();
			}
		}
	}

	// 删除一条通知的所有图片
	public int deleteImages(int userId, int notifyId, int studentId) {
		SQLiteDatabase db = null;
		int num = 0;
		try {
			db = dbHelper.getWritableDatabase();
			// 开启事务
			db.beginTransaction();
			// Returns the number of image rows removed; 0 covers both no match and an exception
			// from delete.
			num = db.delete("notification_pic",
					"user_id=? and student_id=? and nofify_id=?",
					new String[] { userId + "", studentId + "", notifyId + "" });
			if (num > 0)
				LogUtil.log(getClass(), "删除一条通知的所有照片-成功：nofify_id="
						+ notifyId + "，共" + num + "张");
			else
				LogUtil.log(getClass(), "删除一条通知的所有照片-失败：nofify_id="
						+ notifyId);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-删除一条通知的所有照片："
					+ e.getMessage());
		} finally {
			if (db != null) {
				// 结束事务
				db.endTransaction();
				db.close();
			}
		}
		return num;
	}

	// 查询一条通知的所有图片
	public ArrayList<ImageFile> queryImages(int userId, int notifyId,
			int studentId) {
		SQLiteDatabase db = null;
		ArrayList<ImageFile> images = new ArrayList<ImageFile>();
		try {
			db = dbHelper.getReadableDatabase();
			Cursor c = db
					.query("notification_pic", null,
							"user_id=? and student_id=? and nofify_id=?",
							new String[] { userId + "", studentId + "",
									notifyId + "" }, null, null, null);
			while (c.moveToNext()) {
				ImageFile image = new ImageFile();
				// The insert never fills id, so its value comes from the table itself. The other
				// fields mirror what insertImages wrote.
				image.id = c.getInt(c.getColumnIndex("id"));
				image.imgId = c.getInt(c.getColumnIndex("file_id"));
				image.smallUrl = c.getString(c.getColumnIndex("url_small"));
				image.bigUrl = c.getString(c.getColumnIndex("url_big"));
				image.originalUrl = c.getString(c
						.getColumnIndex("url_original"));
				images.add(image);
			}
			LogUtil.log(getClass(), "查询一条通知的所有照片：nofify_id=" + notifyId
					+ ",共" + images.size() + "张");
			c.close();
		} catch (Exception e) {
			LogUtil.log(getClass(), "查询一条通知的所有照片-异常：" + e.getMessage());
		} finally {
			if (db != null)
				db.close();
		}
		return images;
	}

	// 用新的图片替换一条通知的所有图片；images 为 null 时只删除
	public void updateImages(int userId, int notifyId, int studentId,
			ArrayList<ImageFile> images) {
		// The delete commits before the insert starts, so a failed insert leaves the notification
		// with no images. Passing null or an empty list clears all of the notification's images.
		deleteImages(userId, notifyId, studentId);
		if (images != null)
			insertImages(userId, images, notifyId, studentId);
	}
}
