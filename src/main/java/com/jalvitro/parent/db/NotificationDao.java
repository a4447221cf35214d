package com.jalvitro.parent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.parent.bean.ClassMessageMix;
import com.jalvitro.parent.bean.Notification;
import com.jalvitro.parent.util.LogUtil;

import java.util.ArrayList;

/**
 * Reads and writes the notification table of the ChatDbHelper database. A row is identified by
 * user_id, student_id and nofify_id. Every method opens the database itself and closes it before
 * returning. Exceptions are logged and turned into false, 0 or an empty list, so callers cannot
 * tell a database error from "not found".
 */
public class NotificationDao {
    private ChatDbHelper dbHelper;

    public NotificationDao(Context context) {
        dbHelper = new ChatDbHelper(context);
    }

    /**
     * 插入一条通知
     * @return true :插入成功
     */
    public boolean insertNotification(int userId,int studentId,Notification notification){
        // Stores the Notification as one new row. The column names, including nofify_id and
        // message_tpe, must match the ones read back in getNotifications and the other readers.
        // Returns false if insert reports -1 or anything throws.
        boolean flag = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("student_id", studentId);
            values.put("class_id",notification.classId);
            values.put("nofify_id", notification.noteId);
            values.put("notify_time", notification.noteAddTime);
            values.put("teacher_name", notification.fromTeacher);
            values.put("content", notification.msgText);
            values.put("revoke", notification.revoke);// 0:正常,1:已撤回
            values.put("read", notification.isRead);//0：未读，1：已读
            values.put("sign_able",notification.isSignature);
            values.put("sign_status", notification.signatureType);
            values.put("emergency", notification.urgentType);
            values.put("message_tpe", notification.messageType);
            values.put("exam_reviews", notification.toComment);
            values.put("exam_name", notification.examinationName);
            //分享内容
            values.put("share_url_id", notification.urlId);//url的id
            // share_user_id comes from the notification's own userId field. It is separate from
            // the user_id column filled from the method parameter, which all queries filter on.
            values.put("share_user_id", notification.userId);//分享的用户id
            values.put("share_url", notification.url);//连接url地址
            values.put("share_title", notification.title);//分享标题
            values.put("share_img", notification.img);//分享的图片地址
            values.put("share_short_title", notification.shortTitle);//分享的简短说明
            values.put("share_enable", notification.type);
            values.put("remind_sign", notification.remindSignature);

            // insert returns the new row id, or -1 when SQLite rejects the row.
            long id = db.insert("notification", null, values);
            if (id != -1) {
                flag = true;
                LogUtil.log(getClass(), "插入通知-成功：nofify_id=" + notification.noteId +",notify_time="+notification.noteAddTime);
            } else {
                flag = false;
                LogUtil.log(getClass(), "插入通知-失败：nofify_id=" + notification.noteId);
            }
            // Reached only when no exception was thrown. A failed insert that returned -1 still
            // commits, but it wrote nothing. An exception skips this line, so endTransaction rolls
            // the work back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.log(getClass(), "数据库异常-插入通知：" + e.getMessage());
        } finally {
            // db is still null only if opening the database threw. In that case there is no
            // transaction to end.
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return flag;
    }

    /**
     * 插入一条通知
     * @return true :插入成功
     */
    public boolean insertNotification(int userId,int studentId,ClassMessageMix groupMessage){
        // Same column mapping as the Notification overload, taken from a ClassMessageMix. Both
        // lists must stay in step with each other and with the readers.
        boolean flag = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("student_id", studentId);
            values.put("class_id",groupMessage.classId);
            values.put("nofify_id", groupMessage.noteId);
            values.put("notify_time", groupMessage.noteAddTime);
            values.put("teacher_name", groupMessage.fromTeacher);
            values.put("content", groupMessage.msgText);
            values.put("revoke", groupMessage.revoke);// 0:正常,1:已撤回
            values.put("read", groupMessage.isRead);//0：未读，1：已读
            values.put("sign_able",groupMessage.isSignature);
            values.put("sign_status", groupMessage.signatureType);
            values.put("emergency", groupMessage.urgentType);
            values.put("message_tpe", groupMessage.messageType);
            values.put("exam_reviews", groupMessage.toComment);
            values.put("exam_name", groupMessage.examinationName);
            //分享内容
            values.put("share_url_id", groupMessage.urlId);//url的id
            values.put("share_user_id", groupMessage.userId);//分享的用户id
            values.put("share_url", groupMessage.url);//连接url地址
            values.put("share_title", groupMessage.title);//分享标题
            values.put("share_img", groupMessage.img);//分享的图片地址
            values.put("share_short_title", groupMessage.shortTitle);//分享的简短说明
            values.put("share_enable", groupMessage.type);
            values.put("remind_sign", groupMessage.remindSignature);


            long id = db.insert("notification", null, values);
            if (id != -1) {
                flag = true;
                LogUtil.log(getClass(), "插入通知-成功：nofify_id=" + groupMessage.noteId +",notify_time="+groupMessage.noteAddTime);
            } else {
                flag = false;
                LogUtil.log(getClass(), "插入通知-失败：nofify_id=" + groupMessage.noteId);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.log(getClass(), "数据库异常-插入通知：" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return flag;
    }

    /**
     * 修改通知状态
     * @return 更新成功-true
     */
    public boolean updateNotification(int userId,int nofifyId,int studentId,ContentValues values){
        // Updates only the row for this user, notification and student with whatever columns the
        // caller supplies.
        boolean flag = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            // The caller chooses the columns. If values is empty, SQLiteDatabase.update throws
            // IllegalArgumentException, which is caught below and reported as false.
            int ret = db.update("notification", values, "user_id=? and nofify_id=? and student_id=?",
                    new String[]{userId + "", nofifyId + "",studentId+""});
            // ret is the number of rows matched by the user, notification and student triple. It
            // is 0 when no such row exists.
            if (ret > 0) {
                flag = true;
                LogUtil.log(getClass(), "修改通知状态-成功：nofify_id=" + nofifyId);
            } else {
                flag = false;
                LogUtil.log(getClass(), "修改通知状态-失败：nofify_id=" + nofifyId);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.log(getClass(), "数据库异常-修改通知状态：" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return flag;
    }

    /**
     * 记录通知的撤回状态
     * @return true：表示撤销记录成功
     */
    public boolean revokeNotification(int userId,int nofifyId){
        // Sets revoke to 1, where 0 means normal and 1 means revoked. Returns true when at least
        // one row changed.
        boolean flag = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("revoke", 1);
            // Matches on user and notification id only, with no student_id. Every stored copy of
            // this notification for the user is marked revoked, whichever child it was stored
            // under.
            int ret = db.update("notification", values, "user_id=? and nofify_id=?",
                    new String[]{userId + "", nofifyId + ""});
            if (ret > 0) {
                flag = true;
                LogUtil.log(getClass(), "撤销通知-成功：nofify_id=" + nofifyId);
            } else {
                flag = false;
                LogUtil.log(getClass(), "撤销通知-失败：nofify_id=" + nofifyId);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.log(getClass(), "数据库异常-撤销通知：" + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return flag;
    }

    /**
     * 判断通知记录是否已经存在，根据通知id、用户id和学生id
     * @return true：表示消息已经存在
     */
    public boolean hasNotification(int userId,int notifyId,int studentId){
        // Exists only if a row matches all three ids. A database error also yields false, the same
        // answer as "not found".
        boolean flag = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("notification", null, "user_id=? and nofify_id=? and student_id=?", new String[] { userId + "",notifyId + "",studentId+"" },
                    null, null,null);
            // Only the first row matters. Any match means the record exists.
            if (cursor.moveToNext()) {
                flag = true;
                LogUtil.log(getClass(), "通知已存在：nofify_id=" + notifyId);
            } else {
                flag = false;
                LogUtil.log(getClass(), "通知不存在：nofify_id=" + notifyId);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.log(getClass(), "数据库异常-判断通知是否已存在：" + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return flag;
    }

    /**
     * 获取一个班级没有读过的消息数量
     */
    public int getClassUnreadCount(int userId,int studentId,int classID){
        // Counts unread rows (read='0') for one child's class. Returns 0 when there are none or on
        // error.
        SQLiteDatabase db = null;
        int count = 0;
        try {
            db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("notification", null, "user_id=? and student_id=? and class_id=? and read='0'", new String[] { userId + "",studentId +"",classID+"" },
                    null, null,null);
            // moveToNext only decides whether the result is empty. getCount still gives the full
            // number of matching rows, for example 3 unread rows give 3.
            if (cursor.moveToNext()) {
                count=cursor.getCount();
            }
            else
                count=0;
            cursor.close();

        } catch (Exception e) {
            LogUtil.log(getClass(), "数据库异常-获取一个班级未读通知数量：" + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return count;
    }

    /**
     * 获取所有未读通知数量，包括所有孩子的班级
     */
    public int getAllUnreadCount(int userId){
        // Counts unread rows across every student and class stored for this user.
        SQLiteDatabase db = null;
        int count = 0;
        try {
            db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("notification", null, "user_id=? and read='0'", new String[] { userId + ""},
                    null, null,null);
            if (cursor.moveToNext()) {
                count=cursor.getCount();
            }
            else
                count=0;
            cursor.close();
        } catch (Exception e) {
            LogUtil.log(getClass(), "数据库异常-获取所有未读通知数量：" + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return count;
    }

    /**
     * 获取一个班级的通知，每次最多10条
     */
    public ArrayList<Notification> getNotifications(int userId,int studentId,int classID,int ref){
        // Returns read and unread rows alike, newest first, at most ten per call. The list is
        // empty, never null, on no rows or on error.
        SQLiteDatabase db = null;
        ArrayList<Notification> messages = new ArrayList<Notification>();
        Cursor cursor=null;
        try {

            db = dbHelper.getReadableDatabase();
            String sql = "";
            // With ref 0 the same placeholder is bound to "0", so this returns the newest ten rows
            // with a positive notify_time. Any other ref returns the ten rows just older than it.
            if(ref==0){//ref为0：取最新的10条
                sql = "select * from notification where user_id=? and student_id=? and class_id=? and notify_time>? order by notify_time desc limit 0,10";
            }
            else{//否则取早于ref的10条
                // Paging rule: the caller passes the notify_time of the oldest row already shown.
                // For example, if the last page ended at notify_time 1500, ref=1500 returns the
                // next ten with notify_time below 1500. Rows with exactly 1500 are excluded by the
                // strict comparison, so they are not repeated or returned.
                sql = "select * from notification where user_id=? and student_id=? and class_id=? and notify_time<? order by notify_time desc limit 0,10";
            }

            cursor = db.rawQuery(sql, new String[] { userId + "" ,studentId+"",classID+"",ref + ""});
            // Each row is copied into a fresh Notification field by field. A column added at
            // insert time needs a matching line here and in the other two readers.
            while (cursor.moveToNext()) {
                Notification notification = new Notification();
                notification.classId = cursor.getInt(cursor.getColumnIndex("class_id"));
                notification.noteId = cursor.getInt(cursor.getColumnIndex("nofify_id"));
                notification.noteAddTime = cursor.getInt(cursor.getColumnIndex("notify_time"));
                notification.fromTeacher = cursor.getString(cursor.getColumnIndex("teacher_name"));
                notification.msgText = cursor.getString(cursor.getColumnIndex("content"));
                notification.revoke = cursor.getInt(cursor.getColumnIndex("revoke"));// 0:正常,1:已撤回
                notification.isRead = cursor.getInt(cursor.getColumnIndex("read"));//0:未读,1:已读
                notification.isSignature = cursor.getInt(cursor.getColumnIndex("sign_able"));
                notification.signatureType = cursor.getInt(cursor.getColumnIndex("sign_status"));
                notification.urgentType = cursor.getInt(cursor.getColumnIndex("emergency"));
                notification.messageType = cursor.getInt(cursor.getColumnIndex("message_tpe"));
                notification.toComment = cursor.getString(cursor.getColumnIndex("exam_reviews"));
                notification.examinationName = cursor.getString(cursor.getColumnIndex("exam_name"));
                //分享内容
                notification.urlId = cursor.getInt(cursor.getColumnIndex("share_url_id"));//url的id
                // The notification's userId field is filled from share_user_id, not from the
                // user_id column used as the query key.
                notification.userId = cursor.getInt(cursor.getColumnIndex("share_user_id"));//分享的用户id
                notification.url = cursor.getString(cursor.getColumnIndex("share_url"));//连接url地址
                notification.title = cursor.getString(cursor.getColumnIndex("share_title"));//分享标题
                notification.img = cursor.getString(cursor.getColumnIndex("share_img"));//分享的图片地址
                notification.shortTitle = cursor.getString(cursor.getColumnIndex("share_short_title"));//分享的简短说明
                notification.type = cursor.getInt(cursor.getColumnIndex("share_enable"));
                notification.remindSignature = cursor.getInt(cursor.getColumnIndex("remind_sign"));

                messages.add(notification);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.log(getClass(), "数据库异常-获取已读通知：" + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return messages;
    }

    /**
     * 获取一个班级未读的消息
     */
    public ArrayList<Notification> getUnreadNotifications(int userId,int studentId, int classID) {
        // Unlike the paged readers, this has no limit. It returns every unread row of the class,
        // newest first.
        SQLiteDatabase db = null;
        ArrayList<Notification> messages = new ArrayList<Notification>();
        try {
            db = dbHelper.getReadableDatabase();
            // The sort is notify_time descending, the same order the paged queries use.
            Cursor cursor = db.query("notification", null, "user_id=? and student_id=? and class_id=? and read='0'",
                    new String[] { userId+"",studentId+"",classID+"" }, null, null, "notify_time desc");
            while (cursor.moveToNext()) {
                Notification notification = new Notification();
                notification.classId = cursor.getInt(cursor.getColumnIndex("class_id"));
                notification.noteId = cursor.getInt(cursor.getColumnIndex("nofify_id"));
                notification.noteAddTime = cursor.getInt(cursor.getColumnIndex("notify_time"));
                notification.fromTeacher = cursor.getString(cursor.getColumnIndex("teacher_name"));
                notification.msgText = cursor.getString(cursor.getColumnIndex("content"));
                notification.revoke = cursor.getInt(cursor.getColumnIndex("revoke"));// 0:正常,1:已撤回
                notification.isRead = cursor.getInt(cursor.getColumnIndex("read"));//0:未读,1:已读
                notification.isSignature = cursor.getInt(cursor.getColumnIndex("sign_able"));
                notification.signatureType = cursor.getInt(cursor.getColumnIndex("sign_status"));
                notification.urgentType = cursor.getInt(cursor.getColumnIndex("emergency"));
                notification.messageType = cursor.getInt(cursor.getColumnIndex("message_tpe"));
                notification.toComment = cursor.getString(cursor.getColumnIndex("exam_reviews"));
                notification.examinationName = cursor.getString(cursor.getColumnIndex("exam_name"));
                //分享内容
                notification.urlId = cursor.getInt(cursor.getColumnIndex("share_url_id"));//url的id
                notification.userId = cursor.getInt(cursor.getColumnIndex("share_user_id"));//分享的用户id
                notification.url = cursor.getString(cursor.getColumnIndex("share_url"));//连接url地址
                notification.title = cursor.getString(cursor.getColumnIndex("share_title"));//分享标题
                notification.img = cursor.getString(cursor.getColumnIndex("share_img"));//分享的图片地址
                notification.shortTitle = cursor.getString(cursor.getColumnIndex("share_short_title"));//分享的简短说明
                notification.type = cursor.getInt(cursor.getColumnIndex("share_enable"));
                notification.remindSignature = cursor.getInt(cursor.getColumnIndex("remind_sign"));


                messages.add(notification);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.log(getClass(), "数据库异常-获取未读通知：" + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return messages;
    }

    /**
     * 获取已读的消息，每次最多10条
     */
    public ArrayList<Notification> getReadNotifications(int userId,int studentId,int classID,int ref){
        SQLiteDatabase db = null;
        ArrayList<Notification> messages = new ArrayList<Notification>();
        Cursor cursor=null;
        try {

            db = dbHelper.getReadableDatabase();
            String sql = "";
            // Same paging as getNotifications, restricted to rows whose read column is '1'. ref 0
            // gives the newest ten, and any other ref gives the ten just older than it.
            if(ref==0){//ref为0：取最新的10条
                sql = "select * from notification where user_id=? and student_id=? and class_id=? and read='1' and notify_time>? order by notify_time desc limit 0,10";
            }
            else{//否则取早于ref的10条
                sql = "select * from notification where user_id=? and student_id=? and class_id=? and read='1' and notify_time<? order by notify_time desc limit 0,10";
            }

            cursor = db.rawQuery(sql, new String[] { userId + "" ,studentId+"",classID+"", ref + ""});
            while (cursor.moveToNext()) {
                Notification notification = new Notification();
                notification.classId = cursor.getInt(cursor.getColumnIndex("class_id"));
                notification.noteId = cursor.getInt(cursor.getColumnIndex("nofify_id"));
                notification.noteAddTime = cursor.getInt(cursor.getColumnIndex("notify_time"));
                notification.fromTeacher = cursor.getString(cursor.getColumnIndex("teacher_name"));
                notification.msgText = cursor.getString(cursor.getColumnIndex("content"));
                notification.revoke = cursor.getInt(cursor.getColumnIndex("revoke"));// 0:正常,1:已撤回
                notification.isRead = cursor.getInt(cursor.getColumnIndex("read"));//0:未读,1:已读
                notification.isSignature = cursor.getInt(cursor.getColumnIndex("sign_able"));
                notification.signatureType = cursor.getInt(cursor.getColumnIndex("sign_status"));
                notification.urgentType = cursor.getInt(cursor.getColumnIndex("emergency"));
                notification.messageType = cursor.getInt(cursor.getColumnIndex("message_tpe"));
                notification.toComment = cursor.getString(cursor.getColumnIndex("exam_reviews"));
                notification.examinationName = cursor.getString(cursor.getColumnIndex("exam_name"));
                //分享内容
                notification.urlId = cursor.getInt(cursor.getColumnIndex("share_url_id"));//url的id
                notification.userId = cursor.getInt(cursor.getColumnIndex("share_user_id"));//分享的用户id
                notification.url = cursor.getString(cursor.getColumnIndex("share_url"));//连接url地址
                notification.title = cursor.getString(cursor.getColumnIndex("share_title"));//分享标题
                notification.img = cursor.getString(cursor.getColumnIndex("share_img"));//分享的图片地址
                notification.shortTitle = cursor.getString(cursor.getColumnIndex("share_short_title"));//分享的简短说明
                notification.type = cursor.getInt(cursor.getColumnIndex("share_enable"));
                notification.remindSignature = cursor.getInt(cursor.getColumnIndex("remind_sign"));

                messages.add(notification);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.log(getClass(), "数据库异常-获取已读通知：" + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return messages;
    }

    /**
     * 查询通知的签名状态
     * @return 签名状态，查不到时为0
     */
    public int getSignStatus(int userId,int noteID,int studentId){
        // Reads sign_status for one stored notification.
        SQLiteDatabase db = null;
        int status = 0;
        try {
            db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("notification", null, "user_id=? and nofify_id=? and student_id=?", new String[] { userId + "",noteID + "",studentId +"" },
                    null, null,null);
            // A missing row, a stored 0 and a database error all return 0, so 0 cannot tell them
            // apart.
            if (cursor.moveToNext()) {
                status = cursor.getInt(cursor.getColumnIndex("sign_status"));
            }
            else
                status=0;
            cursor.close();
        } catch (Exception e) {
            LogUtil.log(getClass(), "数据库异常-查询通知的签字状态：" + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return status;
    }

    /**
     * 推送消息的存储状态：0 未存过（插入），1 已存且时间相同（只改消息行），2 已存但时间不同（改消息行并重写附件），
     * -1 数据库异常（不存）
     */
    public int getMessageStatus(int userId, int noteId, int studentId, int noteAddTime) {
        int status = -1;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("notification", new String[]{"notify_time"}, "user_id=? and nofify_id=? and student_id=?",
                    new String[]{userId + "", noteId + "", studentId + ""}, null, null, null);
            if (!cursor.moveToNext()) {
                status = 0;
            } else {
                status = cursor.getInt(0) == noteAddTime ? 1 : 2;
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.log(getClass(), "数据库异常-查询通知存储状态：" + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return status;
    }

    /**
     * 用推送的消息改写已存的通知行（行由用户id、学生id和通知id确定）
     * @return 更新成功-true
     */
    public boolean updateMessage(int userId, int studentId, ClassMessageMix groupMessage) {
        ContentValues values = new ContentValues();
        values.put("class_id", groupMessage.classId);
        values.put("notify_time", groupMessage.noteAddTime);
        values.put("teacher_name", groupMessage.fromTeacher);
        values.put("content", groupMessage.msgText);
        values.put("revoke", groupMessage.revoke);
        values.put("read", groupMessage.isRead);
        values.put("sign_able", groupMessage.isSignature);
        values.put("sign_status", groupMessage.signatureType);
        values.put("emergency", groupMessage.urgentType);
        values.put("message_tpe", groupMessage.messageType);
        values.put("exam_reviews", groupMessage.toComment);
        values.put("exam_name", groupMessage.examinationName);
        values.put("share_url_id", groupMessage.urlId);
        values.put("share_user_id", groupMessage.userId);
        values.put("share_url", groupMessage.url);
        values.put("share_title", groupMessage.title);
        values.put("share_img", groupMessage.img);
        values.put("share_short_title", groupMessage.shortTitle);
        values.put("share_enable", groupMessage.type);
        values.put("remind_sign", groupMessage.remindSignature);
        return updateNotification(userId, groupMessage.noteId, studentId, values);
    }

    /**
     * 用户已存的最大通知id，没有时为0
     */
    public int getLatestNoteId(String userId) {
        int noteId = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select max(nofify_id) from notification where user_id=?", new String[]{userId});
            if (cursor.moveToNext()) {
                noteId = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.log(getClass(), "数据库异常-查询最新通知id：" + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return noteId;
    }
}
