/*
 * Sorts the device's active connection and SIM operator into the integer codes declared below, and
 * finds a local IP address. The connectivity checks are static and take a Context. getNetworkType
 * and getCarrier are instance methods, reached through getInstance, and use the application
 * context instead. The singleton itself holds no state. Every connectivity answer comes from the
 * active network that the system reports through activeNetwork.
 */
package com.fendanix.hiibook.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.utils.network.NetUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The connection and carrier the device is on, as the ad request reports them.
 */
public class NetworkStatusManager {

    /**
     * Codes returned by getNetworkType. NETWORK_NONE is the only negative code, and 999 is
     * returned for any connection subtype the switch below does not list.
     */
    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_WIFI = 0;
    public static final int NETWORK_2G = 1;
    public static final int NETWORK_3G = 2;
    public static final int NETWORK_4G = 3;
    public static final int NETWORK_MOBILE_OTHER = 999;

    /**
     * Codes returned by getCarrier. CARRIER_UNKNOWN is 0 and also covers a missing or unmatched
     * operator.
     */
    public static final int CARRIER_UNKNOWN = 0;
    public static final int CARRIER_CHINA_MOBILE = 1;
    public static final int CARRIER_CHINA_UNICOM = 2;
    public static final int CARRIER_CHINA_TELECOM = 3;

    private static NetworkStatusManager instance;

    private NetworkStatusManager() {
    }

    /**
     * Creation is lazy and synchronized, so concurrent first calls still share one instance.
     */
    public static synchronized NetworkStatusManager getInstance() {
        if (instance == null) {
            instance = new NetworkStatusManager();
        }
        return instance;
    }

    public static boolean isNetworkConnected(Context context) {
        return NetUtils.isNetworkConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // An active network that is still connecting returns false, as does a missing
        // ConnectivityManager.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * NETWORK_WIFI, NETWORK_2G, NETWORK_3G, NETWORK_4G or NETWORK_MOBILE_OTHER for the active
     * connection, NETWORK_NONE without one.
     */
    public int getNetworkType() {
        // Uses the application context, so no Activity is needed.
        NetworkInfo info = activeNetwork(MyApplication.getInstance());
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // Any connected network that is not Wi-Fi reaches this switch by its subtype; for example,
        // LTE gives NETWORK_4G. A subtype that is not listed falls to NETWORK_MOBILE_OTHER.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NETWORK_4G;
            default:
                return NETWORK_MOBILE_OTHER;
        }
    }

    /**
     * The SIM's operator by its MCC+MNC: CARRIER_CHINA_MOBILE, CARRIER_CHINA_UNICOM,
     * CARRIER_CHINA_TELECOM, or CARRIER_UNKNOWN.
     */
    public int getCarrier() {
        TelephonyManager telephony = (TelephonyManager) MyApplication.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service gives null and so CARRIER_UNKNOWN. An empty operator string
        // matches no code below and reaches the same result.
        String operator = telephony == null ? null : telephony.getSimOperator();
        if (operator == null) {
            return CARRIER_UNKNOWN;
        }
        // Operator strings are compared exactly, so a code with extra characters falls through to
        // CARRIER_UNKNOWN.
        if (operator.equals("46000") || operator.equals("46002") || operator.equals("46004")
                || operator.equals("46007") || operator.equals("46008")) {
            return CARRIER_CHINA_MOBILE;
        }
        if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
            return CARRIER_CHINA_UNICOM;
        }
        if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
            return CARRIER_CHINA_TELECOM;
        }
        return CARRIER_UNKNOWN;
    }

    /**
     * The device's first address that is not a loopback one, IPv4 when useIPv4 is set, else
     * IPv6; "" when there is none.
     */
    public static String getIpAddress(boolean useIPv4) {
        try {
            // Interfaces and their addresses are scanned in the order the system lists them, so
            // when several addresses match, that order decides which one is returned.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    boolean isIPv4 = address instanceof Inet4Address;
                    if (useIPv4 && isIPv4) {
                        return address.getHostAddress();
                    }
                    if (!useIPv4 && !isIPv4) {
                        String host = address.getHostAddress();
                        // IPv6 text can end in a scope suffix after '%'. For example,
                        // "fe80::1%wlan0" is cut to "fe80::1".
                        int zone = host.indexOf('%');
                        return zone < 0 ? host : host.substring(0, zone);
                    }
                }
            }
        } catch (SocketException e) {
            Log.warn("NetworkStatusManager", "getIpAddress", e);
        }
        // Also returned when listing the interfaces throws SocketException.
        return "";
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is unavailable or there is no active network; callers treat both
        // as not connected.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
