/*
 * Reports the device's IPv4 address as dotted text. It uses the Wi-Fi address from WifiManager
 * when Wi-Fi is connected, and otherwise the first non-loopback IPv4 address on any network
 * interface. Without a network it returns an empty string, while the interface scan returns null
 * if nothing matches or the scan throws.
 */
package com.jalvitro.parent.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.jalvitro.parent.task.NetworkChecker;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

/**
 *
 * 客户端设备的网络工具
 *
 */
public class DeviceIpUtil {
    /**
     * 返回客户端设备的ip地址
     *
     * @param context
     * @return 无网络时返回空字符串
     */
    public static String getDeviceIp(Activity context) {

        if (NetworkChecker.isNetworkAvailable(context)) {
            if (NetworkChecker.isWifiConnected(context)) {
                return getWifiIpAddress(context);
            } else {
                return getLocalIpAddress();
            }
        } else {
            return "";
        }
    }

    private static String getWifiIpAddress(Activity context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        // getIpAddress holds the first octet in the low byte, so bytes are read from low to high,
        // and masking with 0xff strips the sign bits the shift brings in; for example, 0x0101A8C0
        // gives 192.168.1.1.
        return String.format(Locale.CHINESE, "%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
    }

    private static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // The first non-loopback IPv4 address in enumeration order is returned, so
                    // with several active interfaces the result depends on that order.
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress().toString();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

}
