/*
 * Short names for the Android manifest permissions asked for at run time: camera, reading and
 * writing storage, and fine location.
 */
package com.jalvitro.parent.config;

import android.Manifest;

/**
 * 运行时申请的权限
 */
public class PermissionKeys {
	public static final String CAMERA = Manifest.permission.CAMERA;
	public static final String READ_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
	public static final String WRITE_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	public static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
}
