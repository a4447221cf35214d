/*
 * Caches ads in the advertisement table, tagged with a region id, and reads them back with
 * optional filters. Array fields are joined into one text column with a separator and split again
 * on read. saveAds clears the region's rows and then inserts the new ads in a single transaction.
 * The read methods share one query routine that maps cursor rows back to Advertisement objects.
 */
package com.jalvitro.parent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalvitro.parent.R;
import com.jalvitro.parent.bean.Advertisement;
import com.jalvitro.parent.util.LogUtil;

import java.util.ArrayList;

/**
 * 课程资源（广告）缓存表（advertisement）。The cache holds the ads of one region at a time:
 * setRegion drops the other regions' rows, so the searches by user see the current region's ads.
 * Each call opens its own connection and closes it; errors give an empty list.
 */
public class AdDao {

	/** Joins the String[] fields into one column. */
	private static final String SEPARATOR = "~#~";

	/**
	 * Every method gets a fresh database from this helper and closes it before returning.
	 */
	private ChatDbHelper dbHelper;
	private String allArea;

	public AdDao(Context context) {
		dbHelper = new ChatDbHelper(context);
		// The "all area" entry of SelectRegionActivity means no area filter.
		allArea = context.getString(R.string.all_area);
	}

	/**
	 * 缓存改为该地区：删除其他地区的广告
	 */
	public void setRegion(String regionId) {
		// Keeps only the rows whose region_id equals regionId. For example, setRegion("2") removes
		// the rows of regions "1" and "3".
		delete("region_id<>?", new String[] { regionId });
	}

	/**
	 * 用新的广告替换该地区的缓存
	 */
	public int saveAds(String regionId, ArrayList<Advertisement> ads) {
		// The delete uses its own connection and runs before the insert transaction. If the
		// inserts then fail, the region's old rows are already gone and the region is left empty.
		delete("region_id=?", new String[] { regionId });
		int success = 0;
		SQLiteDatabase db = null;
		// A null list still clears the region and returns 0.
		if (ads != null) {
			try {
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				for (int i = 0; i < ads.size(); i++) {
					Advertisement ad = ads.get(i);
					ContentValues values = new ContentValues();
					values.put("region_id", regionId);
					values.put("ad_id", ad.id);
					values.put("image", ad.image);
					values.put("title", ad.title);
					values.put("address", ad.address);
					values.put("teaching_mode", ad.teachingMode);
					values.put("price", ad.price);
					values.put("company_id", ad.companyId);
					values.put("company_name", ad.companyName);
					values.put("comment_number", ad.commentNumber);
					values.put("subject_name", ad.subjectName);
					// join gives null for a null array and an empty string for an empty one. split
					// reverses both cases on read.
					values.put("grade_names", join(ad.gradeArray));
					values.put("course_highlights", join(ad.courseHighlights));
					// insert returns -1 for a row it could not write. That row is left out of the
					// count, but the rest of the batch still commits.
					if (db.insert("advertisement", null, values) != -1) {
						success++;
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtil.log(getClass(), "数据库异常-缓存广告：" + e.getMessage());
				// An exception skips setTransactionSuccessful, so endTransaction rolls back every
				// insert and the count is reset to 0.
				success = 0;
			} finally {
				// endTransaction must run before close. It commits only when
				// setTransactionSuccessful was reached.
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			}
		}
		return success;
	}

	/**
	 * 该地区缓存的所有广告
	 */
	public ArrayList<Advertisement> loadCachedAds(String regionId) {
		return query("region_id=?", new String[] { regionId });
	}

	/**
	 * 按科目、年级、地区筛选该地区的广告；空值（及“全部地区”）不筛选
	 */
	public ArrayList<Advertisement> queryAds(String regionId, String subjectName, String gradeName,
			String areaName) {
		StringBuilder selection = new StringBuilder("region_id=?");
		ArrayList<String> args = new ArrayList<String>();
		args.add(regionId);
		if (!TextUtils.isEmpty(subjectName)) {
			selection.append(" and subject_name=?");
			args.add(subjectName);
		}
		if (!TextUtils.isEmpty(gradeName)) {
			// The literal here must match SEPARATOR. Wrapping the column in separators makes LIKE
			// match whole grade names only. Stored "G1~#~G10" becomes "~#~G1~#~G10~#~": pattern
			// "%~#~G1~#~%" matches it, while a search for "G0" finds nothing.
			selection.append(" and ('~#~'||grade_names||'~#~') like ?");
			args.add("%" + SEPARATOR + gradeName + SEPARATOR + "%");
		}
		// An empty area or the all-area label adds no filter. Otherwise the address must contain
		// the area name anywhere.
		if (!TextUtils.isEmpty(areaName) && !areaName.equals(allArea)) {
			selection.append(" and address like ?");
			args.add("%" + areaName + "%");
		}
		// Each filter appends its argument in the same order as its placeholder, so the arguments
		// line up with the ? marks.
		return query(selection.toString(), args.toArray(new String[args.size()]));
	}

	/**
	 * 标题含 title 的缓存广告（缓存只有当前地区，不分用户）
	 */
	public ArrayList<Advertisement> searchAds(String userId, String title) {
		// Matches the title anywhere, across the whole table. An empty title matches every cached
		// row.
		return query("title like ?", new String[] { "%" + title + "%" });
	}

	/**
	 * 某机构的缓存广告（缓存只有当前地区，不分用户）
	 */
	public ArrayList<Advertisement> queryAdvertisements(String userId, String companyId) {
		// Exact match on company_id, across the whole table.
		return query("company_id=?", new String[] { companyId });
	}

	private ArrayList<Advertisement> query(String selection, String[] selectionArgs) {
		ArrayList<Advertisement> ads = new ArrayList<Advertisement>();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			// Results are ordered by the id column, so each query returns rows in a stable order.
			Cursor c = db.query("advertisement", null, selection, selectionArgs, null, null, "id");
			while (c.moveToNext()) {
				Advertisement ad = new Advertisement();
				ad.id = c.getString(c.getColumnIndex("ad_id"));
				ad.image = c.getString(c.getColumnIndex("image"));
				ad.title = c.getString(c.getColumnIndex("title"));
				ad.address = c.getString(c.getColumnIndex("address"));
				ad.teachingMode = c.getString(c.getColumnIndex("teaching_mode"));
				ad.price = c.getString(c.getColumnIndex("price"));
				ad.companyId = c.getString(c.getColumnIndex("company_id"));
				ad.companyName = c.getString(c.getColumnIndex("company_name"));
				ad.commentNumber = c.getInt(c.getColumnIndex("comment_number"));
				ad.subjectName = c.getString(c.getColumnIndex("subject_name"));
				// split turns a stored null back into null, and an empty string into an empty
				// array.
				ad.gradeArray = split(c.getString(c.getColumnIndex("grade_names")));
				ad.courseHighlights = split(c.getString(c.getColumnIndex("course_highlights")));
				ads.add(ad);
			}
			c.close();
		} catch (Exception e) {
			// The error is logged, and any rows read before it are still returned in the list.
			LogUtil.log(getClass(), "数据库异常-查询广告：" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return ads;
	}

	private void delete(String whereClause, String[] whereArgs) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.delete("advertisement", whereClause, whereArgs);
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-删除广告：" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	private static String join(String[] items) {
		// TextUtils.join on an empty array gives an empty string.
		return items == null ? null : TextUtils.join(SEPARATOR, items);
	}

	private static String[] split(String joined) {
		if (joined == null) {
			return null;
		}
		// An empty string is handled first because split would turn it into one empty item. The
		// limit of -1 keeps trailing empty items, e.g. "a~#~" splits into "a" and "".
		return joined.length() == 0 ? new String[0] : joined.split(SEPARATOR, -1);
	}
}
