/*
 * Share-related bridge to native code: native methods return a Wechat app ID and receive share
 * results, and Java helpers expose the share image path from the activity and the language test.
 */
package com.belvirex.ibubblechristmas;

public class LDJniShareKitHelper {
    public static native String getWechatAppID();
    public static native void didShare(int type);
    public static native void didShareFailed(int type, String message);
    public static native void didShowShareUI();

    public static String getShareImageFilePath() {
        return iBubbleChristmas.sharedInstance().getShareImageFilePath();
    }

    /**
     * Uses the same test as LDJniHelper.isChinese, true only when the native language code equals
     * 2.
     */
    public static boolean isChinese() {
        return (LDJniHelper.getCurrentLanguage() == 2);
    }

    public static void shareContent(int type, final String message, String message2, String url, String imageStr) {
        iBubbleChristmas.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void initShareKit() {

    }
}
