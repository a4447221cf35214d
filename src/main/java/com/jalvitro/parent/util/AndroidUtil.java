package com.jalvitro.parent.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvitro.parent.config.PrefKeys;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

/**
 * 设备、窗口、键盘和图片的常用方法
 */
public class AndroidUtil {

	/* ---------- 尺寸 ---------- */

	public int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	public int dip2px(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public int dp2px(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public int getStatusBarHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}

	/* ---------- 窗口 ---------- */

	/**
	 * 设置窗口透明度，弹出框显示时变暗，关闭后恢复为 1
	 */
	public void setWindowAlpha(Activity activity, float alpha) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.alpha = alpha;
		activity.getWindow().setAttributes(params);
	}

	public void setBackgroundAlpha(Activity activity, float alpha) {
		setWindowAlpha(activity, alpha);
	}

	/**
	 * 收起键盘并恢复窗口透明度
	 */
	public void restoreWindow(Activity activity) {
		hideSoftInput(activity);
		setWindowAlpha(activity, 1f);
	}

	/**
	 * 设置输入框光标的样式
	 */
	public static void setCursorColor(EditText editText, int drawableRes) {
		if (Build.VERSION.SDK_INT >= 29) {
			editText.setTextCursorDrawable(drawableRes);
			return;
		}
		try {
			Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
			field.setAccessible(true);
			field.set(editText, drawableRes);
		} catch (Exception e) {
			LogUtil.log(AndroidUtil.class, "设置光标-异常：" + e.getMessage());
		}
	}

	/* ---------- 键盘 ---------- */

	public void hideSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public void hideKeyboard(Activity activity) {
		hideSoftInput(activity);
	}

	public void showSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (imm != null && view != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/* ---------- 应用和设备信息 ---------- */

	public String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public String getAppVersion(Context context) {
		return getVersionName(context);
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 设备标识（ANDROID_ID）
	 */
	public String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * 设备描述：型号、系统版本、应用版本
	 */
	public String getDeviceInfo(Context context) {
		return getDeviceModel() + ";Android " + getOsVersion() + ";" + getVersionName(context);
	}

	public String getNetworkOperatorName(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm == null ? null : tm.getNetworkOperatorName();
		return name == null ? "" : name;
	}

	/**
	 * 系统语言，例如 zh、en
	 */
	public static String getLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return locale == null ? "" : locale.getLanguage();
	}

	/* ---------- 登录信息 ---------- */

	public String getToken(Context context) {
		return ConfigPrefs.getString(context, PrefKeys.TOKEN, "");
	}

	public String getUserId(Context context) {
		return ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0) + "";
	}

	/* ---------- 位置 ---------- */

	/**
	 * 最近一次的位置 {纬度, 经度}，没有时返回 null
	 */
	public double[] getLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location best = null;
		try {
			List<String> providers = manager.getProviders(true);
			for (String provider : providers) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			// 没有定位权限
			return null;
		}
		return best == null ? null : new double[] { best.getLatitude(), best.getLongitude() };
	}

	/**
	 * 位置对应的地址，取不到时返回 defValue
	 */
	public String getAddress(Context context, double latitude, double longitude, String defValue) {
		try {
			List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					sb.append(address.getAddressLine(i));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			LogUtil.log(AndroidUtil.class, "获取地址-异常：" + e.getMessage());
		}
		return defValue;
	}

	/* ---------- 存储 ---------- */

	public boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 外部存储可用且剩余空间不少于 mb 兆
	 */
	public boolean hasEnoughStorage(int mb) {
		if (!isSdCardAvailable()) {
			return false;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes() >= (long) mb * 1024 * 1024;
	}

	/**
	 * content:// 或 file:// 对应的文件路径
	 */
	public String getRealPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			LogUtil.log(AndroidUtil.class, "获取路径-异常：" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/* ---------- 图片 ---------- */

	/**
	 * 裁成直径为 size 的圆形
	 */
	public Bitmap toCircleBitmap(Bitmap bitmap, int size) {
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * 圆角，radius 为圆角半径（像素）
	 */
	public Bitmap roundCorners(Bitmap bitmap, int radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/**
	 * 保存到系统相册
	 */
	public boolean saveBitmap(Context context, Bitmap bitmap) {
		try {
			String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
					"IMG_" + System.currentTimeMillis(), "");
			return uri != null;
		} catch (Exception e) {
			LogUtil.log(AndroidUtil.class, "保存图片-异常：" + e.getMessage());
			return false;
		}
	}
}
