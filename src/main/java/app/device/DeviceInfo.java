/*
 * Derives device identifiers: a lower-cased MAC address, a hex MD5 of that MAC, a SHA-1 anonymous
 * id built from the MAC, the secure Android id and a caller-supplied Wi-Fi MAC, and a numeric
 * platform id. getDeviceMac and getPlatformId each look first at a global Settings value. They
 * then fall back to system properties, sysfs files and the product id and region that
 * ProductDetector computes once at class load. Results are cached in static fields: the MAC and
 * its hash only once non-empty, the platform id only once positive, so a failed lookup is retried
 * on the next call. getDeviceMac itself calls getPlatformId to decide where to read the MAC from.
 */
package app.device;

import android.app.AppGlobals;
import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import app.util.SysFileReader;

import java.security.MessageDigest;

public class DeviceInfo {
    /**
     * Cached platform id, where a value not above zero means unresolved; getPlatformId writes it
     * under the class lock, and getDeviceMac declares a local of the same name that shadows it.
     */
    static int platformId = -1;

    /**
     * Returns the 32-character lower-case hex MD5 of the device MAC and caches it in macHash. When
     * no MAC is found md5 returns an empty string, which is not cached, so the next call repeats
     * the whole MAC lookup.
     */
    public static String getMacHash() {
        String hash = macHash;
        if (hash == null || hash.length() == 0) {
            hash = md5(getDeviceMac());
            if (hash != null && hash.length() > 0) {
                macHash = hash;
            }
        }
        return hash;
    }
    /**
     * Returns a 40-character hex SHA-1 of MAC, the secure ANDROID_ID and wifimac concatenated with
     * no separators. If no MAC is found it returns an empty string without reading ANDROID_ID. A
     * null deviceId or wifimac is appended as the text "null".
     */
    public static String getAnonymousId(Context context, String wifimac) {
        String sha1 = "";
        String mac = getDeviceMac();

        if (mac != null && mac.length() > 0) {
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            sha1 = sha1(mac + deviceId + wifimac);
            Log.d("mitv.os.MitvSystem_v2", "getSHA1 anonymousId " + sha1);
        }
        return sha1;
    }
    /**
     * Null or empty input yields an empty string rather than the hash of zero bytes; getBytes uses
     * the default charset, so non-ASCII input is hashed in that encoding.
     */
    private static String sha1(final String data) {
        if (data == null || data.length() == 0) {
            return "";
        }
        return sha1(data.getBytes());
    }
    private static String sha1(byte[] data) {
        if (data == null) {
            return "";
        }
        String value = "";
        // Any exception, such as the algorithm being unavailable, is reported as an empty string,
        // the same result as for missing input.
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.reset();
            digest.update(data);
            value = toHex(digest.digest());
        } catch (Exception e) {
            value = "";
		}
        return value;
    }
    /**
     * Resolves the MAC in order: the cached deviceMac, the global setting mi_device_mac, then a
     * product-specific source. The result is trimmed, lower-cased and cached only when non-empty.
     * A null or empty result is returned as it is, and the next call searches again.
     */
    public static String getDeviceMac(){
        String mac = deviceMac;
        if (mac == null || mac.length() == 0) {
            mac = Settings.Global.getString(AppGlobals.getInitialApplication().getContentResolver(), "mi_device_mac");
            Log.d("mitv.os.MitvSystem_v2", "get mac from mi_device_mac " + mac);
            if (mac == null || mac.length() == 0) {
                Log.d("mitv.os.MitvSystem_v2", "getDeviceMac android.os.Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);

                // The Ethernet-first order applies to TV-category products other than xjTizer,
                // xjConan and xjDora, and to ETON and PONY whatever their category. The normalized
                // id is used, so XJPS and MANGA are compared as M3.
                boolean useEth = (ProductDetector.isTvProduct() && ProductDetector.getNormalizedProductId() != ProductDetector.xjTizer && ProductDetector.getNormalizedProductId() != ProductDetector.xjConan && ProductDetector.getNormalizedProductId() != ProductDetector.xjDora)
                        || ProductDetector.getNormalizedProductId() == ProductDetector.ETON
                        || ProductDetector.getNormalizedProductId() == ProductDetector.PONY;
                // Calling this may resolve and cache the static platform id as a side effect.
                int platformId = getPlatformId();
                // xjMe2 reads a persisted Bluetooth address property, platform ids 212 and 214
                // read the wlan0 sysfs address, and all others choose between the boot MAC
                // property, the eth0 address and the Bluetooth MAC property.
                if (ProductDetector.getNormalizedProductId() == ProductDetector.xjMe2) {
                    mac = SystemProperties.get("persist.service.bdroid.bdaddr");
                } else if (platformId == 212 || platformId == 214) { // TaoMu & Dolphin
                    mac = SysFileReader.read("/sys/class/net/wlan0/address");
                } else {
                    if (useEth) {
                        // On API 28 and later the boot MAC property is tried first; on older
                        // releases mac is still empty here, so the eth0 file is read next.
                        if (Build.VERSION.SDK_INT >= 28) {
                            mac = SystemProperties.get("ro.boot.mac").toLowerCase();
                        }
                        if (TextUtils.isEmpty(mac)) {
                            mac = SysFileReader.read("/sys/class/net/eth0/address");
                        }
                        // Last resort for Ethernet-first devices when both the boot property and
                        // eth0 gave nothing.
                        if (TextUtils.isEmpty(mac)) {
                            mac = SystemProperties.get("ro.boot.btmac");
                            Log.d("mitv.os.MitvSystem_v2", "use bluetooth mac because ethernet mac is null");
                        }
                    } else {
                        // Devices that are not Ethernet-first take the Bluetooth MAC first and
                        // read eth0 only when that property is empty.
                        mac = SystemProperties.get("ro.boot.btmac");
                        Log.d("mitv.os.MitvSystem_v2", "use bluetooth mac");
                        if (TextUtils.isEmpty(mac)) {
                            mac = SysFileReader.read("/sys/class/net/eth0/address");
                            Log.d("mitv.os.MitvSystem_v2", "use ethernet mac because bluetooth mac is null");
                        }
                    }
                }
            }
            // Normalizing before caching makes every stored value trimmed and lower-case, so
            // "AB:CD " from any source becomes "ab:cd".
            if (mac != null && mac.length() > 0) {
                mac = mac.trim().toLowerCase();
                deviceMac = mac;
            }
        }
        Log.d("mitv.os.MitvSystem_v2", "getDeviceMac return " + mac);
        return mac;
    }
    /**
     * Null or empty input gives an empty result; getMacHash relies on this so that nothing is
     * cached when no MAC is found.
     */
    private static String md5(final String data) {
        if (data == null || data.length() == 0) {
            return "";
        }
        return md5(data.getBytes());
    }
    private static String md5(byte[] data) {
        if (data == null) {
            return "";
        }
        String value = "";
        // Exceptions map to an empty string, the same value as for missing input.
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(data);
            value = toHex(digest.digest());
        } catch (Exception e) {
            value = "";
        }
        return value;
    }
    /**
     * Synchronized so concurrent callers share one resolution of the static field. Order: a cached
     * positive value, the global setting mi_platform_id, a table for API 23 and later keyed on
     * product id and properties, and finally an older product-id table. Only a positive value ends
     * the search early or is reused later; any other result is returned and recomputed on the next
     * call.
     */
    public static synchronized int getPlatformId() {
        Log.d("mitv.os.MitvSystem_v2", "getPlatform");
        if (platformId > 0) {
            Log.d("mitv.os.MitvSystem_v2", "getPlatform return " + platformId);
            return platformId;
        }
        platformId = Settings.Global.getInt(AppGlobals.getInitialApplication().getContentResolver(), "mi_platform_id", -1);
        if (platformId > 0) {
            Log.d("mitv.os.MitvSystem_v2", "getPlatform mi_platform_id " + platformId);
            return platformId;
        }

        // Raw product id, not normalized: XJPS and MANGA keep their own ids here, unlike in
        // getDeviceMac.
        int productId = ProductDetector.getProductId();
        Log.d("mitv.os.MitvSystem_v2", "product is " + productId);

        // platform id 硬编码
        if (android.os.Build.VERSION.SDK_INT >= 23) { //android 6.0 and later
            // Panel size defaults to 0 when the property is absent, so every size comparison fails
            // and those branches leave platformId unchanged.
            int size = SystemProperties.getInt("ro.boot.mi.panel_size", 0);
            String customer = SystemProperties.get("ro.mitv.product.customer");
            String model = SystemProperties.get("ro.product.model");
            if (productId == ProductDetector.xjRim) {
                platformId = 803;
            } else if (productId == ProductDetector.LOST) {
                // A pptv customer or the MiTV4C model takes precedence over panel size, and a size
                // outside their listed ones leaves platformId as it was. Only other devices of a
                // size other than 32 consult the ro.mitv.product.platformid override.
                if (customer.equalsIgnoreCase("pptv")) {
                    if (size == 32) {
                        platformId = 621;
                    } else if (size == 43) {
                        platformId = 622;
                    } else if (size == 55) {
                        platformId = 623;
                    }
                } else if (model.equalsIgnoreCase("MiTV4C")) {
                    if (size == 43) {
                        platformId = 626;
                    } else if (size == 55) {
                        platformId = 627;
                    }
                } else if (size == 32) {
                    platformId = 620;
                } else {
                    loadPlatformIdOverride();
                }
            } else if (productId == ProductDetector.xjMalli) {
                if (size == 32) {
                    platformId = 801;
                } else {
                    platformId = 802;
                }
            } else if (productId == ProductDetector.xjTaoMu) {
                if (model.equalsIgnoreCase("MiBOX4C")) {
                    platformId = 212;
                } else if (model.equalsIgnoreCase("MiBOX4")) {
                    platformId = 213;
                }
            } else if (productId == ProductDetector.xjXman) { //X-Man
                // The boot platform_id property is matched against explicit values first;
                // otherwise panel size decides, refined for 50, 55 and 43 by that property, the
                // curved flag, the customer or the panel resolution. For example, size 55 with
                // platform_id unset and ro.boot.curved "1" gives 639.
                String platform_id = SystemProperties.get("ro.boot.platform_id");
                if ("647".equalsIgnoreCase(platform_id)) {
                    platformId = 647;
                } else if ("650".equalsIgnoreCase(platform_id)) {
                    platformId = 650;
                } else if ("651".equalsIgnoreCase(platform_id)) {
                    platformId = 651;
                } else if ("654".equalsIgnoreCase(platform_id)) {
                    platformId = 654;
                } else if ("655".equalsIgnoreCase(platform_id)) {
                    platformId = 655;
                } else if ("656".equalsIgnoreCase(platform_id)) {
                    platformId = 656;
                } else if (size == 50) {
                    if ("641".equalsIgnoreCase(platform_id)) {
                        platformId = 641;
                    } else {
                        platformId = 630;
                    }
                } else if (size == 49) {
                    platformId = 631;
                } else if (size == 55) {
                    if ("642".equalsIgnoreCase(platform_id)) {
                        platformId = 642;
                    } else if ("1".equalsIgnoreCase(SystemProperties.get("ro.boot.curved"))) {
                        platformId = 639;
                    } else {
                        platformId = 632;
                    }
                } else if (size == 32) {
                    if (customer.equalsIgnoreCase("pptv")) {
                        platformId = 643;
                    } else {
                        platformId = 634;
                    }
                } else if (size == 43) {
                    if ("648".equalsIgnoreCase(platform_id)) {
                        platformId = 648;
                    } else if (customer.equalsIgnoreCase("pptv")) {
                        platformId = 645;
                    } else if ("3840x2160".equalsIgnoreCase(SystemProperties.get("ro.boot.mi.panel_resolution"))) {
                        platformId = 640;
                    } else {
                        platformId = 635;
                    }
                } else if (size == 65) {
                    platformId = 636;
                } else if (size == 40) {
                    platformId = 638;
                }
            } else if (productId == ProductDetector.xjBBCITY) {
                // Only size 32 is resolved for this product, split by the hardware version
                // property.
                if (size == 32) {
                    if ("1".equalsIgnoreCase(SystemProperties.get("ro.boot.hardware_version"))) {
                        platformId = 644;
                    } else {
                        platformId = 633;
                    }
                }
            } else if (productId == ProductDetector.MANGA) {
                if (size == 75) {
                    platformId = 637;
                } else {
                    loadPlatformIdOverride();
                }
            } else if (productId == ProductDetector.xjLehe) {
                // Region value "ina" selects one size table and any other value the other; a size
                // missing from the table leaves platformId unchanged.
                String sden = SystemProperties.get("ro.mitv.region");
                if (sden.equalsIgnoreCase("ina")) {
                    if (size == 32) {
                        platformId = 804;
                    } else if (size == 43) {
                        platformId = 806;
                    } else if (size == 55) {
                        platformId = 810;
                    }
                } else {
                    if (size == 32) {
                        platformId = 805;
                    } else if (size == 43) {
                        platformId = 807;
                    } else if (size == 49) {
                        platformId = 808;
                    } else if (size == 55) {
                        platformId = 809;
                    }
                }
            } else if (productId == ProductDetector.xjWTJT) {  //WTJT
                platformId = 646;
            } else if (productId == ProductDetector.xjZorro) { //Dolphin
                platformId = 214;
            } else if (productId == ProductDetector.xjConan) {
                platformId = 653;
            } else if (productId == ProductDetector.xjBatman) {
                platformId = 652;
            } else if (productId == ProductDetector.xjVforV) {
                platformId = 649;
            } else if (productId == ProductDetector.xjSteve || productId == ProductDetector.xjArthur
                    || productId == ProductDetector.xjAlita || productId == ProductDetector.xjFuryRoad) {
                // These products take the id straight from the boot property, or -1 if it is
                // missing or not an integer.
                platformId = getPlatformIdFromBoot();
            } else if (productId == ProductDetector.xjFranky) {
                platformId = 726;
            } else if (productId == ProductDetector.xjGoblin) {
                platformId = 738;
            } else {
                // Products without a case here read ro.mitv.product.platformid; an absent or
                // unparsable value leaves platformId unchanged.
                loadPlatformIdOverride();
            }
            // A positive id from the table above is final. Otherwise the older table below is
            // still tried, which can match products such as MANGA: size other than 75 and no
            // override falls through to 614.
            if(platformId > 0) {
                Log.d("mitv.os.MitvSystem_v2", "getPlatform android 6.0 " + platformId);
                return platformId;
            }
        }

        // Older table keyed on product id, using ProductDetector's region code and Build fields; a
        // product not listed leaves platformId as it was, so -1 or the setting's value is
        // returned.
        if (productId == ProductDetector.ETON) {
            platformId = 204;
        } else if (productId == ProductDetector.SKY) {
            platformId = 601;
        } else if (productId == ProductDetector.MTV) {
            if (ProductDetector.getRegionCode() == 1) {
                platformId = 702;
            } else {
                platformId = 602;
            }
        } else if (productId == ProductDetector.PONY) {
            platformId = 205;
        } else if (productId == ProductDetector.XKTV) {
            if (ProductDetector.getRegionCode() == 1) {
                platformId = 506;
            } else if (ProductDetector.getRegionCode() == 2) {
                platformId = 508;
            } else {
                // For XKTV outside regions 1 and 2, a "gitv" substring in Build.PRODUCT picks 208,
                // otherwise 206.
                String pduct = Build.PRODUCT;
                if (pduct != null && pduct.contains("gitv")) {
                    platformId = 208;
                } else {
                    platformId = 206;
                }
            }
        } else if (productId == ProductDetector.GTV) {
            if (ProductDetector.getRegionCode() == 1) {
                platformId = 507;
            } else {
                platformId = 207;
            }
        } else if (productId == ProductDetector.APHRV) {
            // Panel size is compared as a string here, so only an exact "48" matches, before the
            // chip type check.
            if ("48".equals(SystemProperties.get("ro.boot.mi.panel_size"))) {
                platformId = 612;
            } else if ("1".equals(SystemProperties.get("ro.boot.chiptype"))) {
                platformId = 609;
            } else {
                platformId = 603;
            }
        } else if (productId == ProductDetector.EP) {
            if (ProductDetector.getRegionCode() == 1) {
                platformId = 704;
            } else {
                String prod = Build.MODEL;
                if (prod != null && prod.contains("48")) {
                    platformId = 605;
                } else {
                    platformId = 604;
                }
            }
        } else if (productId == ProductDetector.M3) {
            // With the panel property equal to "true", panel types 15, 16 and any unlisted type
            // give 606; any other panel property value gives 607.
            String xiaomiPanel = SystemProperties.get("ro.boot.xiaomipanel");
            if (xiaomiPanel != null && xiaomiPanel.equals("true")) {
                String panelType = SystemProperties.get("ro.panel.type");
                Log.d("mitv.os.MitvSystem_v2", "ro.panel.type " + panelType);
                if ("15".equals(panelType) || "16".equals(panelType)) {
                    platformId = 606;
                } else if ("17".equals(panelType)) {
                    platformId = 608;
                } else if ("18".equals(panelType)) {
                    platformId = 610;
                } else if ("19".equals(panelType)) {
                    platformId = 611;
                } else {
                    platformId = 606;
                }
            } else {
                platformId = 607;
            }
        } else if (productId == ProductDetector.Jurassic) {
            platformId = 209;
        } else if (productId == ProductDetector.FT) {
            platformId = 210;
        } else if (productId == ProductDetector.Library) {
            platformId = 209;
        } else if (productId == ProductDetector.XJPS) {
            platformId = 613;
        } else if (productId == ProductDetector.MANGA) {
            platformId = 614;
        } else if (productId == ProductDetector.ZENTA) {
            platformId = 615;
        }
        Log.d("mitv.os.MitvSystem_v2", "getPlatform " + platformId);
        return platformId;
    }

    /**
     * Masks each byte with 0xff so negative bytes become 0 to 255, then left-pads to two digits:
     * 0x0a gives "0a" and -1 gives "ff", so the output is twice the input length.
     */
    private static String toHex(byte[] buffer){
        StringBuilder hexString = new StringBuilder();
        for (byte aBuffer : buffer) {
            String hex = Integer.toHexString(0xff & aBuffer);
            while(hex.length() < 2) {
                hex = "0" + hex;
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * Writes the static field only on a successful parse, so a non-numeric value leaves the
     * previous value in place. A parsed zero or negative number is stored but still fails the
     * caller's positive check.
     */
    private static void loadPlatformIdOverride() {
        String proOverrideId = SystemProperties.get("ro.mitv.product.platformid");
        if (proOverrideId != null && !proOverrideId.isEmpty()) {
            try {
                platformId = Integer.valueOf(proOverrideId);
            } catch (Exception ex) {
                // nothing
            }
        }
    }

    /**
     * Returns -1 for a missing, empty or non-numeric property instead of throwing.
     */
    private static int getPlatformIdFromBoot() {
        String proOverrideId = SystemProperties.get("ro.boot.platform_id");
        if (proOverrideId != null && !proOverrideId.isEmpty()) {
            try {
                return Integer.valueOf(proOverrideId);
            } catch (Exception ex) {
                // nothing
            }
        }
        return -1;
    }

    /**
     * Volatile so a value cached by one thread is visible to others; both are written only with a
     * non-empty value.
     */
    private static volatile String macHash;
    private static volatile String deviceMac;
}
