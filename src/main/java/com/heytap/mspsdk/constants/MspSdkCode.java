/*
 * Pairs numeric status codes with message strings, grouped by range: 1000 for the core app side,
 * 2000s for the SDK client, 3000s for core app processing. Every code except 1000 is followed by
 * its message constant. Codes 2007 and 2008 each have more than one message, so the reporting code
 * picks the text that fits the specific failure.
 */
package com.heytap.mspsdk.constants;

/**
 * code define by msp sdk
 *
 */
public class MspSdkCode {


    //----------------core app side---------------------
    public static final int CODE_RESULT_RECEIVER_MSP_CORE_ACTIVITY = 1000;


    //----------------sdk client side------------
    public static final int EXCEPTION_CODE_2000_DOWN_APP = 2000;

    /**
     * Codes 2000 and 2001 differ only in whether the newest core app is being installed, and their
     * messages differ only by that word.
     */
    public static final String EXCEPTION_MSG_2000_DOWN_APP = "installing msp core app";

    public static final int EXCEPTION_CODE_2001_DOWN_APP = 2001;

    public static final String EXCEPTION_MSG_2001_DOWN_APP = "installing the newest msp core app";

    public static final int EXCEPTION_CODE_2002_MISS_MSP_APP_MIN_VERSION = 2002;

    /**
     * The quoted key in this message is the same text as Constants.BUNDLE_KEY_APP_MIN_VERSIONCODE,
     * so renaming that key makes this message stale.
     */
    public static final String EXCEPTION_MSG_2002_MISS_MSP_APP_MIN_VERSION = "missing value of msp_app_min_versioncode in your client bundle";

    public static final int EXCEPTION_CODE_2003_MISS_SDK_KIT_NAME = 2003;

    /**
     * The quoted key here matches Constants.BUNDLE_KEY_MSP_SDK_KIT_NAME, so the two strings must
     * change together.
     */
    public static final String EXCEPTION_MSG_2003_MISS_SDK_KIT_NAME = "missing value of msp_sdk_kit_name in your client bundle";

    public static final int EXCEPTION_CODE_2004_IPC_BUNDLE_NULL = 2004;

    public static final String EXCEPTION_MSG_2004_IPC_BUNDLE_NULL = "bundle of IPC is null";


    public static final int EXCEPTION_CODE_2005_NOT_INSTALL_MSP = 2005;

    public static final String EXCEPTION_MSG_2005_NOT_INSTALL_MSP = "msp app no exist, showDownloadGuide's value is not 1";


    public static final int EXCEPTION_CODE_2006_NO_EXIST_GUIDE_SDK = 2006;

    public static final String EXCEPTION_MSG_2006_NO_EXIST_GUIDE_SDK = "guide sdk no exist";

    public static final int EXCEPTION_CODE_2007_NO_VALID_ANNOTATION = 2007;

    public static final String EXCEPTION_MSG_2007_NO_VALID_ANNOTATION = "module interface has no valid annotation";

    /**
     * This message and the next have no code of their own and share
     * EXCEPTION_CODE_2007_NO_VALID_ANNOTATION, so only the text tells these failures apart.
     */
    public static final String EXCEPTION_MSG_2007_ANNOTATION_ERROR = "module interface annotation config error";

    public static final String EXCEPTION_MSG_2007_INTERFACE_ERROR = "target is not a interface class";

    public static final int EXCEPTION_CODE_2008_METHOD_ERROR_TYPE = 2008;

    /**
     * Both 2008 messages share EXCEPTION_CODE_2008_METHOD_ERROR_TYPE: one for a method that does
     * not match, one for a method without a valid annotation.
     */
    public static final String EXCEPTION_MSG_2008_METHOD_NOT_MATCH = "module method not match";

    public static final String EXCEPTION_MSG_2008_METHOD_NO_ANNOTATION = "module method no valid annotation";

    //------------------core aps side------------------------

    public static final int CODE_NOT_FOREGROUND_APP = 3000;

    public static final String MSG_NOT_FOREGROUND_APP = "not foreground app";

    public static final int CODE_NO_NETWORK = 3001;

    public static final String MSG_NO_NETWORK = "no available network";

    public static final int CODE_REFUSE_GUIDE = 3002;

    public static final String MSG_REFUSE_GUIDE = "refused to download by user";

    public static final int CODE_FAILED_GET_DOWNLOAD_INFO = 3003;

    public static final String MSG_FAILED_GET_DOWNLOAD_INFO = "failed to pull download info";

    public static final int CODE_FAILED_VERIFIED_APK_FILE = 3004;

    public static final String MSG_FAILED_VERIFIED_APK_FILE = "failed to verify apk file";

    public static final int CODE_FAILED_DOWNLOAD_APK_FILE = 3005;

    public static final String MSG_FAILED_DOWNLOAD_APK_FILE = "failed to download apk file";

    public static final int CODE_CANCEL_DOWNLOAD_APK_FILE_BY_URSER = 3006;

    public static final String MSG_CANCEL_DOWNLOAD_APK_FILE_BY_URSER = "canceled to download apk file by user";

    public static final int CODE_FAILED_DOWNLOAD_BY_INSUFFICIENT_STORAGE = 3007;

    public static final String MSG_FAILED_DOWNLOAD_BY_INSUFFICIENT_STORAGE = "insufficient storage";

    public static final int CODE_DOWNLOADING_OR_INSTALLING = 3008;

    public static final String MSG_DOWNLOADING_OR_INSTALLING = "downloading or installing";

    /**
     * A success result inside the 3000 range, so a code from this range does not by itself mean
     * failure.
     */
    public static final int CODE_INSTALL_APP_SUC = 3009;

    public static final String MSG_INSTALL_APP_SUC = "successful to install app";

    public static final int CODE_NOT_SUPPORT_KITINFP_SERVICE = 3010;

    /**
     * From here on, the message constants carry an MSP_ prefix instead of MSG_, so a search for
     * MSG_ misses these three.
     */
    public static final String MSP_NOT_SUPPORT_KITINFP_SERVICE = "not support kit info service";

    public static final int CODE_METHOD_CALL_EXCEPTION = 3011;

    public static final String MSP_CODE_METHOD_CALL_EXCEPTION = "method call exception";

    public static final int CODE_REFLECT_EXCEPTION = 3012;

    public static final String MSP_CODE_REFLECT_EXCEPTION = "reflect exception";



}
