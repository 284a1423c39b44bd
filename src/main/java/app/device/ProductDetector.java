/*
 * Classifies the device. The static initializer lower-cases Build.PRODUCT and tests substrings in
 * a fixed order to set productId, and sets regionCode from the region property, forcing it to 1
 * for names with an _hk suffix. If Build.PRODUCT is null both keep their defaults of -1 and 0; if
 * no pattern matches productId stays -1 while regionCode keeps the property's value. The category
 * methods reread build characteristics on each call rather than caching them.
 */
package app.device;

import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

import java.util.Locale;

public class ProductDetector {
    /**
     * Product ids set by the static initializer and compared by DeviceInfo; they are distinct
     * small integers used only for identity.
     */
    static final int ETON   = 0;
    static final int SKY    = 1;
    static final int PONY   = 2;
    static final int XKTV   = 3;
    static final int MTV    = 4;
    static final int GTV    = 5;
    static final int APHRV  = 6;
    static final int EP     = 7;
    static final int M3     = 8;
    static final int Jurassic = 9;
    static final int FT     = 10;
    static final int Library = 11;
    static final int XJPS    = 12;
    static final int MANGA   = 13;
    static final int ZENTA   = 14;
    static final int Wahoo   = 15;
    static final int NBA     = 16;
    static final int SFP     = 17;
    static final int LOST    = 18;
    static final int xjTizer = 19;
    static final int xjMe2   = 20;
    static final int xjMalli = 21;
    static final int xjRim   = 22;
    static final int xjTaoMu = 23;
    static final int xjXman  = 24;
    static final int xjBBCITY  = 25;
    static final int xjLehe  = 26;
    static final int xjWTJT  = 27;
    static final int xjZorro = 28;
    static final int xjConan = 29;
    static final int xjBatman = 30;
    static final int xjVforV = 31;
    static final int xjDora  = 32;
    static final int xjSteve = 33;
    static final int xjFranky = 34;
    static final int xjGoblin = 35;
    static final int xjArthur = 36;
    static final int xjAlita = 37;
    static final int xjFuryRoad = 38;
    /**
     * Stays -1 when Build.PRODUCT is null or matches none of the patterns.
     */
    private static int productId = -1;

    /**
     * 0 unless the region property maps to a known code or an _hk product name forces 1.
     */
    private static int regionCode = 0;

    protected static int getProductId() { return productId; }

    /**
     * XJPS and MANGA are reported as M3 so getDeviceMac treats them alike, while getPlatformId
     * uses getProductId and still tells them apart.
     */
    public static int getNormalizedProductId() {
        // XJPS and MANGA are reported as M3
        switch (productId) {
            case XJPS:
            case MANGA:
                return M3;
            default:
                return productId;
        }
    }

    public static int getRegionCode() { return regionCode; }

    static {
        String name = Build.PRODUCT;
        if(name != null) {
            name = name.toLowerCase(Locale.getDefault());
            regionCode = readRegionProperty();
            // Order matters because patterns are tested with contains: "dredd_hk" must come before
            // "dredd" and "vforvendettas" before "vforvendetta", or the region would stay unset or
            // the wrong product would be chosen. The _hk branches overwrite the region read from
            // the property.
            if (name.contains("augustrush")) {
                productId = ETON;
            } else if (name.contains("braveheart")) {
                productId = SKY;
            } else if (name.contains("casablanca")) {
                productId = PONY;
            } else if (name.contains("dredd_hk")) {
                productId = XKTV;
                regionCode = 1;
            } else if (name.contains("dredd")) {
                productId = XKTV;
            } else if (name.contains("entrapment_hk")) {
                productId = MTV;
                regionCode = 1;
            } else if (name.contains("entrapment")) {
                productId = MTV;
            } else if (name.contains("forrestgump_hk")) {
                productId = GTV;
                regionCode = 1;
            } else if (name.contains("forrestgump")) {
                productId = GTV;
            } else if (name.contains("headon") || name.contains("hancock")) {
                productId = APHRV;
            } else if (name.contains("gladiator_hk")) {
                productId = EP;
                regionCode = 1;
            } else if (name.contains("gladiator")) {
                productId = EP;
            } else if (name.contains("inception")) {
                productId = M3;
            } else if (name.contains("jurassicpark")) {
                productId = Jurassic;
            } else if (name.contains("kungfupanda")) {
                productId = FT;
            } else if (name.contains("leon")) {
                productId = Library;
            } else if (name.contains("missionimpossible")) {
                productId = XJPS;
            } else if (name.contains("pulpfiction")) {
                productId = MANGA;
            } else if (name.contains("nationaltreasure")) {
                productId = ZENTA;
            } else if (name.contains("queenchristina")) {
                productId = Wahoo;
            } else if (name.contains("rainman")) {
                productId = NBA;
            } else if (name.contains("sevenpounds")) {
                productId = SFP;
            } else if (name.contains("matrix")) {
                productId = LOST;
            } else if (name.contains("zodiac")) {
                productId = xjTizer;
            } else if (name.contains("me2")) {
                productId = xjMe2;
            } else if (name.contains("magnolia")) {
                productId = xjMalli;
            } else if (name.contains("pacificrim")) {
                productId = xjRim;
            } else if (name.contains("transformers")) {
                productId = xjTaoMu;
            } else if (name.contains("xmen")) {
                productId = xjXman;
            } else if (name.contains("vforvendettas")) {
                productId = xjVforV;
            } else if(name.contains("bennet") || name.contains("vforvendetta")) {
                productId = xjBBCITY;
            } else if(name.contains("dangal")) {
                productId = xjLehe;
            } else if(name.contains("waterloobridge")) {
                productId = xjWTJT;
            } else if(name.contains("dolphin-zorro")) {
                productId = xjZorro;
            } else if(name.contains("conan")) {
                productId = xjConan;
            } else if(name.contains("batman")) {
                productId = xjBatman;
            } else if(name.contains("doraemon")) {
                productId = xjDora;
            } else if(name.contains("jobs")) {
                productId = xjSteve;
            } else if(name.contains("franky")) {
                productId = xjFranky;
            } else if(name.contains("goblin")) {
                productId = xjGoblin;
            } else if(name.contains("kingarthur")) {
                productId = xjArthur;
            } else if(name.contains("alita")) {
                productId = xjAlita;
            } else if(name.contains("furyroad")) {
                productId = xjFuryRoad;
            }
        }
    }

    /**
     * Categories 1, 3 and 4 are exactly the results getProductCategory gives for TV
     * characteristics, so this is true precisely when isTvCharacteristics is true.
     */
    public static boolean isTvProduct(){
        int productCategory = getProductCategory();
        Log.d("MitvSystem", "isTvProduct productCategory " + productCategory);
        return productCategory == 1 || productCategory == 3 || productCategory == 4;
    }
    /**
     * 得到产品的种类，如盒子、电视等
     *
     * @return 产品种类
     */
    public static int getProductCategory() {
        // Non-TV characteristics give 2. For TV characteristics: below API 21 always 1, an exact
        // Build.PRODUCT of "gladiator" gives 1, a "projector" characteristic gives 4, a built-in
        // panel property of "true" gives 1, and anything else gives 3.
        if (isTvCharacteristics()) {
            String characteristics = SystemProperties.get("ro.build.characteristics", "none");
            if (Build.VERSION.SDK_INT < 21) {
                return 1;
            }else{
                if("gladiator".equals(Build.PRODUCT)) return 1;
                if (characteristics.indexOf("projector") > -1) {
                    return 4;// 投影机
                }else if("true".equals(SystemProperties.get("ro.boot.mi.panel_buildin","false"))){
                    return 1;
                } else {
                    return 3;
                }
            }
        } else {
            return 2;
        }
    }

    /**
     * Substring checks on the characteristics string: "tv" must appear and neither "stb" nor
     * "mbx", so "tv" gives true and "tv,mbx" gives false. A missing property defaults to "none",
     * which contains none of them and gives false.
     */
    public static boolean isTvCharacteristics(){
        String characteristics = SystemProperties.get("ro.build.characteristics", "none");
        boolean hasStbOrMbx = characteristics.indexOf("stb") > -1 || characteristics.indexOf("mbx") > -1;
        boolean hasTv = characteristics.indexOf("tv") > -1;
        return hasTv && !hasStbOrMbx;
    }

    /**
     * Case-insensitive exact match of the region property; unlisted or empty values map to 0, and
     * the static initializer may later override the result with 1.
     */
    private static int readRegionProperty() {
        final String regionProp = SystemProperties.get("ro.mitv.region");
        if (regionProp != null) {
            final String region = regionProp.toLowerCase();
            if (region.equals("tw"))
                return 2;
            else if (region.equals("hk"))
                return 1;
            else if (region.equals("sg"))
                return 3;
            else if (region.equals("my"))
                return 4;
            else if (region.equals("in"))
                return 5;
            else if (region.equals("ph"))
                return 6;
            else if (region.equals("id"))
                return 7;
        }
        return 0;
    }
}
