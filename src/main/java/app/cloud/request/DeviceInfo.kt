/*
 * Gathers device and app details as strings: a device identifier, IP addresses, a MAC address, a
 * subnet mask, a locale code and version text. The object keeps no state besides one random UUID,
 * made once per process and used by getMacAddress as its last fallback. Most lookups catch their
 * expected exception and return an empty string instead, so callers get text rather than an error.
 * getWifiIpAddress falls back to getLocalIpAddress, and getAppVersionWithBuild reuses
 * getAppVersionName.
 */
package app.cloud.request

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import app.log.ReleaseLogger
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import java.net.UnknownHostException
import java.util.Collections
import java.util.Locale
import java.util.UUID

object DeviceInfo {
    /**
     * Fixed for the life of the process but new after each restart, so a MAC address that falls
     * back to it changes between launches.
     */
    private val uuid: String = UUID.randomUUID().toString()

    /**
     * Tries the telephony device identifier only when READ_PHONE_STATE is granted, then
     * Settings.Secure.ANDROID_ID; an empty string comes back only when both are null.
     */
    @Suppress("HardwareIds", "DEPRECATION")
    @JvmStatic
    fun getDeviceId(context: Context): String {
        val applicationContext: Context = context.applicationContext
        val tManager: TelephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        val permission: Int = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
        var deviceId: String? = if (permission == PackageManager.PERMISSION_GRANTED) {
            try {
                tManager.deviceId
            } catch (e: SecurityException) {
                null
            }
        } else {
            null
        }

        if (deviceId == null) {
            @Suppress("HardwareIds")
            deviceId = android.provider.Settings.Secure.getString(context.contentResolver,
                    android.provider.Settings.Secure.ANDROID_ID)
        }

        return deviceId ?: ""
    }

    /**
     * Returns the first non-loopback IPv4 address in enumeration order and skips IPv6; an empty
     * string means none was found or enumeration failed.
     */
    @JvmStatic
    fun getLocalIpAddress(): String {
        val en = try {
            NetworkInterface.getNetworkInterfaces()
        } catch (e: SocketException) {
            e.printStackTrace()
            return ""
        }
        while (en.hasMoreElements()) {
            val iface = en.nextElement()
            val enumIpAddr = iface.inetAddresses
            while (enumIpAddr.hasMoreElements()) {
                val inetAddress = enumIpAddr.nextElement()
                if (inetAddress is Inet4Address && !inetAddress.isLoopbackAddress) {
                    return inetAddress.hostAddress ?: ""
                }
            }
        }
        return ""
    }

    /**
     * Skips interfaces that are loopback, virtual, non-multicast or have no hardware address, and
     * names containing p2p, dummy or sit. The order of preference is an interface named wlan0,
     * then the last name containing wlan, then the last containing lan, then the first accepted
     * interface, then the UUID. A SocketException yields an empty string.
     */
    @JvmStatic
    fun getMacAddress(context: Context): String {
        var address = ""
        try {
            // Excluded UNSUPPORTED_INTERFACE_LIST
            val UNSUPPORTED_INTERFACE_LIST: Array<String> = arrayOf("p2p", "dummy", "sit")
            var currentMac: String
            var wlanMac = ""
            var lanMac = ""
            var firstPriorizedMac = ""

            ReleaseLogger.logInfo("Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT)
            var needAddZero = false

            var interfaces: List<NetworkInterface> = Collections.list<NetworkInterface>(NetworkInterface.getNetworkInterfaces())
            var androidId = uuid
            ReleaseLogger.logInfo("UUID = $androidId")
            ReleaseLogger.logInfo("interfaces = $interfaces")
            if (interfaces == null || interfaces.isEmpty()) {
                address = androidId
            } else {
                for (intf in interfaces) {
                    if (intf.isLoopback || intf.isVirtual || !intf.supportsMulticast()) {
                        continue
                    }
                    val hardwareAddress = intf.hardwareAddress
                    if (hardwareAddress == null) {
                        continue
                    }
                    // Lowercasing makes the substring checks case-insensitive, so an interface
                    // named P2P0 is skipped too.
                    val interfaceName = intf.name.lowercase(Locale.getDefault())
                    ReleaseLogger.logInfo("interfaceName = $interfaceName")
                    // if interface name contains an unsupported interface name, skip
                    var isVirtual = false
                    // Substring matching also skips names like p2p-wlan0-0 before the wlan checks
                    // below see them.
                    for (unsupportedInterfaceName in UNSUPPORTED_INTERFACE_LIST) {
                        if (interfaceName.contains(unsupportedInterfaceName)) {
                            isVirtual = true
                            break
                        }
                    }
                    if (isVirtual) {
                        continue
                    }

                    // Found mac address
                    val buf = StringBuilder()
                    // Negative bytes print as unsigned, so bytes 0x02 and 0xAB give "02:AB:", and
                    // the trailing colon is removed to leave "02:AB".
                    for (b in hardwareAddress) {
                        buf.append(String.format("%02X:", b))
                    }
                    if (buf.isNotEmpty()) {
                        buf.deleteCharAt(buf.length - 1)
                    }
                    // Only the first interface that passes every filter is kept here.
                    if (firstPriorizedMac.isEmpty()) {
                        firstPriorizedMac = buf.toString()
                    }
                    currentMac = buf.toString()
                    ReleaseLogger.logInfo("interfaceName = $interfaceName, currentMac = $currentMac")

                    // check each interface, and take wlan0's mac first
                    if (interfaceName.equals("wlan0", ignoreCase = true)) {
                        address = currentMac
                        break
                    }
                    // Later matches overwrite earlier ones, so wlan2 beats wlan1; the else branch
                    // keeps a wlan name out of lanMac although it contains lan.
                    if (interfaceName.contains("wlan")) {
                        wlanMac = currentMac
                    } else if (interfaceName.contains("lan")) {
                        lanMac = currentMac
                    }
                }
                if (address.isEmpty()) {
                    address = if (wlanMac.isNotEmpty()) {
                        wlanMac
                    } else if (lanMac.isNotEmpty()) {
                        lanMac
                    } else if (firstPriorizedMac.isEmpty() == false && needAddZero == false) {
                        firstPriorizedMac
                    } else {
                        androidId
                    }
                }
            }
        } catch (e: SocketException) {
            e.printStackTrace()
            return ""
        }

        return address
    }

    @JvmStatic
    fun getSubnetMask(): String {
        ReleaseLogger.logDebug("getLocalSubnet()")
        try {
            val nif: NetworkInterface = NetworkInterface.getByInetAddress(Inet4Address.getLocalHost())

            val nilist = nif.interfaceAddresses
            for (ni in nilist) {
                val address = ni.toString()
                val netmask = ni.getNetworkPrefixLength()
                ReleaseLogger.logDebug("# addr : $address($netmask)")
            }
        } catch (e: UnknownHostException) {
            ReleaseLogger.logError("e = $e")
        } catch (e: SocketException) {
            ReleaseLogger.logError("e = $e")
        }

        return "255.255.255.0"
    }

    @JvmStatic
    fun getWifiIpAddress(context: Context): String {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        val ipAddress = wifiInfo.ipAddress
        val ipString = if (ipAddress != 0) {
            String.format(
                    "%d.%d.%d.%d",
                    ipAddress and 0xff,
                    ipAddress shr 8 and 0xff,
                    ipAddress shr 16 and 0xff,
                    ipAddress shr 24 and 0xff)
        } else {
            getLocalIpAddress()
        }

        return ipString
    }

    /**
     * Uses an exact, case-insensitive match on the locale's string form: ko or ko_KR give KO, ja
     * or ja_JP give JA, and anything else, including ko_KP or en_US, gives EN.
     */
    @JvmStatic
    fun getLocaleCode(context: Context): String {
        val resources: Resources = context.resources
        val locale = resources.configuration.locale

        val locale_string = locale.toString()
        val locale_code = when {
            locale_string.equals("ko_KR", ignoreCase = true) ||
                    locale_string.equals("ko", ignoreCase = true) -> {
                "KO"
            }
            locale_string.equals("ja", ignoreCase = true) ||
                    locale_string.equals("ja_JP", ignoreCase = true) -> {
                "JA"
            }
            else -> {
                "EN"
            }
        }
        return locale_code
    }

    /**
     * Empty when the package lookup fails or no version name is set.
     */
    @JvmStatic
    fun getAppVersionName(context: Context): String {
        var applicationVersionName = ""
        try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            applicationVersionName = pInfo.versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return applicationVersionName
    }

    @JvmStatic
    fun getAppVersionWithBuild(context: Context): String {
        //like,
        //1.0 Build-100
        //1.2 Build-201
        //2.0 Build-50
        val sb = StringBuilder()
        sb.append(getAppVersionName(context)).append(" ")
        sb.append("Build-")
        // Stays 0 if the lookup fails, so a missing package yields " Build-0".
        var appVersionCode = 0
        try {
            val pInfo2 = context.packageManager.getPackageInfo(context.packageName, 0)
            appVersionCode = pInfo2.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        sb.append(appVersionCode)

        return sb.toString()
    }
}
