/*
 * A content provider with no data, present so the system will run sync for its authority. query,
 * getType and insert always return null, and delete and update always report 0 rows.
 */
package com.jalvitro.parent.util.account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * 同步账号的内容提供者（res/xml/sync_adapter.xml 的 contentAuthority）。系统只为有提供者的
 * authority 调用同步，同步本身不读写数据，所以这里没有数据
 */
public class SyncProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider loaded, which keeps it available to the system.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
