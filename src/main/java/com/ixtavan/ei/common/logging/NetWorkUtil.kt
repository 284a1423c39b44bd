/*
 * Answers connectivity questions through ConnectivityManager's active NetworkInfo: whether a
 * network is connected, a coarse type code derived from the transport and mobile subtype, and a
 * readable name for that code. It also finds a local IP address by walking the network interfaces.
 * The no-argument isConnected uses the application context from AppConfig. Type codes are the int
 * constants at the end of the object, and getNetworkTypeName maps them back to strings.
 */
package com.ixtavan.ei.common.logging

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import com.ixtavan.ei.common.config.AppConfig
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Enumeration

object NetWorkUtil {
    /**
     * Returns null when the system reports no active network.
     */
    private fun getActiveNetworkInfo(context: Context): NetworkInfo? {
        return (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).getActiveNetworkInfo()
    }

    fun isConnected(): Boolean {
        return isConnected(AppConfig.getApplication())
    }

    fun isConnected(context: Context): Boolean {
        val info: NetworkInfo? = getActiveNetworkInfo(context)
        return info != null && info!!.isConnected()
    }

    /**
     * Starts from NETWORK_NO, which stays the result when there is no active network or it is not
     * available. Wi-Fi gives NETWORK_WIFI, mobile is graded by subtype, and any other transport
     * gives NETWORK_UNKNOWN.
     */
    fun getNetworkType(context: Context): Int {
        var netType: Int = NETWORK_NO
        val info: NetworkInfo? = getActiveNetworkInfo(context)
        if (info != null && info!!.isAvailable()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = NETWORK_WIFI
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                val nSubType: Int = info.getSubtype()
                // GSM, TD-SCDMA and IWLAN subtypes are compared through the private ints declared
                // below rather than through TelephonyManager fields.
                if (nSubType == NETWORK_TYPE_GSM || nSubType == TelephonyManager.NETWORK_TYPE_GPRS || nSubType == TelephonyManager.NETWORK_TYPE_CDMA || nSubType == TelephonyManager.NETWORK_TYPE_EDGE || nSubType == TelephonyManager.NETWORK_TYPE_1xRTT || nSubType == TelephonyManager.NETWORK_TYPE_IDEN
                ) {
                    netType = NETWORK_2G
                } else if (nSubType == NETWORK_TYPE_TD_SCDMA || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0 || nSubType == TelephonyManager.NETWORK_TYPE_UMTS || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_A || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA || nSubType == TelephonyManager.NETWORK_TYPE_HSUPA || nSubType == TelephonyManager.NETWORK_TYPE_HSPA || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_B || nSubType == TelephonyManager.NETWORK_TYPE_EHRPD || nSubType == TelephonyManager.NETWORK_TYPE_HSPAP
                ) {
                    netType = NETWORK_3G
                } else if (nSubType == NETWORK_TYPE_IWLAN || nSubType == TelephonyManager.NETWORK_TYPE_LTE
                ) {
                    netType = NETWORK_4G
                } else {
                    // Subtypes not listed above fall back to the subtype name, compared
                    // case-insensitively, so a name of wcdma gives NETWORK_3G; a null or unlisted
                    // name gives NETWORK_UNKNOWN.
                    val subTypeName: String? = info.getSubtypeName()
                    if ("TD-SCDMA".equals(subTypeName, ignoreCase = true) || "WCDMA".equals(
                            subTypeName,
                            ignoreCase = true
                        ) || "CDMA2000".equals(subTypeName, ignoreCase = true)
                    ) {
                        netType = NETWORK_3G
                    } else {
                        netType = NETWORK_UNKNOWN
                    }
                }
            } else {
                netType = NETWORK_UNKNOWN
            }
        }
        return netType
    }

    /**
     * Codes without a branch here map to NETWORK_UNKNOWN.
     */
    fun getNetworkTypeName(context: Context): String {
        val networkType: Int = getNetworkType(context)
        return if (networkType == NETWORK_WIFI) {
            "NETWORK_WIFI"
        } else if (networkType == NETWORK_4G) {
            "NETWORK_4G"
        } else if (networkType == NETWORK_3G) {
            "NETWORK_3G"
        } else if (networkType == NETWORK_2G) {
            "NETWORK_2G"
        } else if (networkType == NETWORK_NO) {
            "NETWORK_NO"
        } else "NETWORK_UNKNOWN"
    }

    /**
     * 获取IP地址
     *
     * @param useIPv4 是否用IPv4
     * @return IP地址
     */
    fun getIPAddress(useIPv4: Boolean): String? {
        // Walks interfaces in the order the system enumerates them, skipping interfaces that are
        // down and loopback addresses, and returns the first address of the requested family. An
        // address counts as IPv4 when its text has no colon. IPv6 results lose any zone suffix
        // after % and are upper-cased, so fe80::1%wlan0 becomes FE80::1. Null means no match or a
        // SocketException.
        try {
            val nis: Enumeration<NetworkInterface> =
                NetworkInterface.getNetworkInterfaces()
            while (nis.hasMoreElements()) {
                val ni: NetworkInterface = nis.nextElement()
                if (!ni.isUp()) {
                    continue
                }
                val addresses: Enumeration<InetAddress> = ni.getInetAddresses()
                while (addresses.hasMoreElements()) {
                    val inetAddress: InetAddress = addresses.nextElement()
                    if (!inetAddress.isLoopbackAddress()) {
                        val hostAddress: String = inetAddress.getHostAddress()
                        val isIPv4: Boolean = hostAddress.indexOf(':') < 0
                        if (useIPv4) {
                            if (isIPv4) return hostAddress
                        } else {
                            if (!isIPv4) {
                                val index: Int = hostAddress.indexOf('%')
                                return if (index < 0) hostAddress.toUpperCase() else hostAddress.substring(
                                    0,
                                    index
                                ).toUpperCase()
                            }
                        }
                    }
                }
            }
        } catch (e: SocketException) {
            e.printStackTrace()
        }
        return null
    }

    val NETWORK_WIFI: Int = 1

    /**
     * 手机网络类型
     */
    val NETWORK_4G: Int = 4
    val NETWORK_3G: Int = 3
    val NETWORK_2G: Int = 2
    val NETWORK_5G: Int = 5
    val NETWORK_UNKNOWN: Int = 5
    /**
     * NETWORK_NO is the only negative code and marks the absence of a usable network.
     */
    val NETWORK_NO: Int = -1
    private val NETWORK_TYPE_GSM: Int = 16 // 2G
    private val NETWORK_TYPE_TD_SCDMA: Int = 17 // 3G
    private val NETWORK_TYPE_IWLAN: Int = 18 // 4G
}
