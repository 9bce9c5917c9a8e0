package net.mprep.android.constants;

/**
 * The app's settings: the values worked out at run time start empty, never null.
 */
public final class PrepConstant {

    public static String appCid = "";
    public static String cid = "";
    public static String ckey = "";
    public static String clientId = "";
    public static String contentCode = "";
    public static String flavor = "";
    public static String store = "";
    public static String storeIdPrefix = "";
    public static String variant = "";

    public static final String APP_LABEL = "Online Test";
    public static final String EVENT_SOURCE = "online_test";
    public static final String APP_VARIANT = "standard";
}
