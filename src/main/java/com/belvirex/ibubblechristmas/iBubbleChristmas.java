/*
 * Lets the native game reach Android through one activity object. onCreate publishes it as a
 * static instance that sharedInstance returns, and results meant for the native side are posted
 * back through runOnGLThread. Resume and pause are passed on to the ad and analytics helpers, and
 * every resume refreshes billing. Local notifications are alarms whose ids come from a counter in
 * the notifications preferences, so scheduling and cancelling both depend on that counter.
 */
package com.belvirex.ibubblechristmas;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.belvirex.ibubblechristmas.ads.AdManager;
import com.belvirex.ibubblechristmas.billing.BillingManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.io.File;

/**
 * The game's activity. The native game reaches it through LDJniHelper and LDJniShareKitHelper;
 * each member does the plain Android work that its name says.
 */
public class iBubbleChristmas extends Cocos2dxActivity {
    /**
     * Null until onCreate runs, so sharedInstance and isInstalledApp need the activity created
     * first.
     */
    private static iBubbleChristmas instance = null;
    private ProgressDialog waitingDialog = null;

    public static iBubbleChristmas sharedInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.onActivityResume(this);
        MobclickAgent.onResume(this);
        // Billing is refreshed on every resume, not only at start.
        BillingManager.getInstance().refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdManager.onActivityPause(this);
        MobclickAgent.onPause(this);
    }

    public String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package info gives an empty version rather than an exception.
            return "";
        }
    }

    public String getAppName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    public String getPackageID() {
        return getPackageName();
    }

    public void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void openAppStore(String url) {
        openUrl(url);
    }

    public void openGDPRUrl(String url) {
        openUrl(url);
    }

    public void openRateUrl() {
        // The market scheme opens the store listing of this package.
        openUrl("market://details?id=" + getPackageName());
    }

    public void checkUpdate() {
        // No version check happens here; it only opens the store page.
        openRateUrl();
    }

    public void openMoreGames() {
        openUrl(getString(R.string.more_games_url));
    }

    /**
     * The file at filePath is attached only when it exists.
     */
    public void openSupportMail(String title, String text, String defaultMail, String filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{defaultMail});
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The attachment is a plain file Uri built from the path.
        if (filePath != null && new File(filePath).exists()) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        }
        startActivity(intent);
    }

    public void showAlert(String title, String message, String buttonTitle) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(buttonTitle, null).create().show();
    }

    public void showWaitingScreen(String text) {
        // Closes any earlier dialog first, so at most one is held in waitingDialog and the old one
        // is not left showing.
        dismissWaitingScreen();
        waitingDialog = new ProgressDialog(this);
        // The player cannot dismiss it; only dismissWaitingScreen closes it.
        waitingDialog.setCancelable(false);
        waitingDialog.setMessage(text);
        waitingDialog.setIndeterminate(true);
        waitingDialog.show();
    }

    public void dismissWaitingScreen() {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

    public String getImageAlbumFolderPath() {
        // A subfolder named after the app label inside the public Pictures directory. mkdirs does
        // nothing when the folder already exists, and its result is not checked.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getAppName());
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /**
     * Adds the saved file to the gallery, then tells the native side on the GL thread.
     */
    public void didSaveImageToAlbum(String filePath) {
        // Scanning lets the gallery list the new file. No callback is passed, so the native side
        // is told without waiting for the scan.
        MediaScannerConnection.scanFile(this, new String[]{filePath}, null, null);
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                LDJniHelper.didSaveImageToAlbum();
            }
        });
    }

    public void saveImageToAlbumFailed(String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    public String getLDAdKitFolderPath() {
        // App-private storage, created on demand.
        File folder = new File(getFilesDir(), "LDAdKit");
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    public String getShareImageFilePath() {
        // Only builds the path in the cache directory; the file itself is not created here.
        return new File(getCacheDir(), "share_image.png").getAbsolutePath();
    }

    private PendingIntent getNotificationIntent(int id, String message, int flags) {
        Intent intent = new Intent(this, LocalNotificationReceiver.class);
        intent.putExtra(LocalNotificationReceiver.EXTRA_ID, id);
        intent.putExtra(LocalNotificationReceiver.EXTRA_MESSAGE, message);
        // The id is the request code, so each notification gets its own PendingIntent and can be
        // found again by id alone. FLAG_IMMUTABLE is added to every flag set.
        return PendingIntent.getBroadcast(this, id, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Each notification gets the next id, kept in the preferences, so cancelAllLocalNotifications
     * can find every one still scheduled.
     */
    public void scheduleLocalNotification(double delay, String message) {
        SharedPreferences preferences = getSharedPreferences("notifications", Context.MODE_PRIVATE);
        // Reads the next id and stores it plus one. For example, a count of 3 gives id 3 and
        // leaves 4 for the next call.
        int id = preferences.getInt("count", 0);
        preferences.edit().putInt("count", id + 1).apply();
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // delay is in seconds: 2.5 becomes 2500 ms from now, and the long cast drops any fraction
        // of a millisecond.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (long) (delay * 1000),
                getNotificationIntent(id, message, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public void cancelAllLocalNotifications() {
        SharedPreferences preferences = getSharedPreferences("notifications", Context.MODE_PRIVATE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Walks from the last id handed out down to 0; a count of 4 gives ids 3, 2, 1 and 0.
        for (int id = preferences.getInt("count", 0) - 1; id >= 0; id--) {
            // FLAG_NO_CREATE returns null when no matching PendingIntent exists. Extras are not
            // part of the match, so the null message still finds the scheduled one.
            PendingIntent pendingIntent = getNotificationIntent(id, null, PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
            }
        }
        // Ids start from 0 again, and notifications already shown are removed too.
        preferences.edit().putInt("count", 0).apply();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static boolean isInstalledApp(String packageName) {
        try {
            // Finding the package info means the app is installed; NameNotFoundException means it
            // is not.
            sharedInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void gameExit() {
        finish();
    }

    public void showInHouseAd() {
        new AlertDialog.Builder(this).setTitle(R.string.in_house_ad_title).setMessage(R.string.in_house_ad_message)
                .setPositiveButton(R.string.in_house_ad_more_games, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openMoreGames();
                    }
                }).setNegativeButton(R.string.in_house_ad_close, null).create().show();
    }

    /**
     * The player has agreed to the privacy terms, so the analytics, which wait for that consent,
     * start now.
     */
    public void sendConsentResult() {
        // The app key and channel come from the native side, with the channel number passed as a
        // string.
        UMConfigure.init(this, LDJniHelper.getUmengAppID(), String.valueOf(LDJniHelper.getCurrentChannel()),
                UMConfigure.DEVICE_TYPE_PHONE, null);
    }
}
