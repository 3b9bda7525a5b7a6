/*
 * Drives the game's helper calls on a launched activity and checks what each one visibly does: the
 * intents it starts, the dialogs and toasts it shows, the alarms and notifications it posts, the
 * files it touches, and the strings recorded in ShadowLDJniHelper.calls. GameTestSupport clears
 * those recorded calls and launches the activity before every test, so list positions here count
 * from zero. The helper methods consume started intents one at a time. Dialog clicks are followed
 * by idling the main looper, so listener work posted there has run before anything is asserted.
 */
package com.belvirex.ibubblechristmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The activity's calls, made as the native game makes them. */
public class ActivityCallsTest extends GameTestSupport {
    /**
     * Each call pops the oldest intent the activity has started, so successive calls see intents
     * in start order. It returns null once none remain, which the rate and in-house ad tests use
     * to show that nothing was opened.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * performClick runs the button listener at once, but work the listener posts to the main
     * looper runs only on idle(). Without the idle, the recorded calls and started intents checked
     * afterwards would still be empty.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Consumes exactly one started intent and compares its data by Uri equality, so the string
     * must match the started address exactly.
     */
    private void assertViews(String url) {
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
    }

    /**
     * The expected values are the app's label, version name and package name as the test build
     * sees them.
     */
    @Test
    public void appInfoComesFromTheManifest() {
        assertEquals("iBubble Christmas", LDJniHelper.getAppName());
        assertEquals("1.0", LDJniHelper.getAppVersion());
        assertEquals("com.belvirex.ibubblechristmas", LDJniHelper.getAppPackageName());
    }

    @Test
    public void addressesOpenInTheViewer() {
        LDJniHelper.openUrl("https://example.org/a");
        assertViews("https://example.org/a");
        LDJniHelper.openAppStore("market://details?id=other.game");
        assertViews("market://details?id=other.game");
        LDJniHelper.openGDPRUrl("https://example.org/privacy");
        assertViews("https://example.org/privacy");
        LDJniHelper.openRateUrl();
        assertViews("market://details?id=com.belvirex.ibubblechristmas");
        LDJniHelper.checkUpdate();
        assertViews("market://details?id=com.belvirex.ibubblechristmas");
        LDJniHelper.showMoreGamesPage();
        assertViews(activity.getString(R.string.more_games_url));
    }

    @Test
    public void supportMailAttachesOnlyAnExistingFile() throws Exception {
        // The attachment file must exist, so it is created in the cache directory first.
        File log = new File(activity.getCacheDir(), "log.txt");
        log.createNewFile();
        LDJniHelper.openSupportMail("Help", "It broke", "support@example.org", log.getPath());
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It broke", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(log), mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // Appending ".missing" names a path with no file behind it; the mail is still started,
        // only without an EXTRA_STREAM.
        LDJniHelper.openSupportMail("Help", "It broke", "support@example.org", log.getPath() + ".missing");
        assertNull(nextStarted().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Only a positive button label is given, so the negative button must not be shown.
     */
    @Test
    public void alertShowsItsTextsAndOneButton() {
        LDJniHelper.showAlert("Title", "Message", "OK");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Message", shadowOf(dialog).getMessage());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
    }

    /**
     * The buttons are crossed over: positive records didPressRateLaterButton and opens nothing,
     * while negative records didPressRateButton and opens the store page. The title is the app
     * name, not one of the arguments.
     */
    @Test
    public void rateAlertButtonsReachTheNativeSide() {
        LDJniHelper.showAlertRate("Like it?", "Rate", "Later");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("iBubble Christmas", shadowOf(dialog).getTitle());
        assertEquals("Like it?", shadowOf(dialog).getMessage());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Collections.singletonList("didPressRateLaterButton()"), ShadowLDJniHelper.calls);
        assertNull(nextStarted());

        LDJniHelper.showAlertRate("Like it?", "Rate", "Later");
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        // Index 1 is read because entry 0 is the first dialog's didPressRateLaterButton call.
        assertEquals("didPressRateButton()", ShadowLDJniHelper.calls.get(1));
        assertViews("market://details?id=com.belvirex.ibubblechristmas");
    }

    /**
     * Dismissing before any show, and again after the dialog is gone, must not throw. The dialog
     * cannot be cancelled by the user, so only dismissWaitingScreen closes it.
     */
    @Test
    public void waitingScreenCannotBeCancelledAndDismisses() {
        LDJniHelper.dismissWaitingScreen();
        LDJniHelper.showWaitingScreen("Loading");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Loading", shadowOf(dialog).getMessage());
        LDJniHelper.dismissWaitingScreen();
        assertFalse(dialog.isShowing());
        LDJniHelper.dismissWaitingScreen();
    }

    /**
     * The album folder is created as a directory named after the app. A saved image path goes to
     * the media scanner and records one call, and a failure shows its reason as a toast.
     */
    @Test
    public void albumImagesAreScannedAndReported() {
        File folder = new File(LDJniHelper.getImageAlbumFolderPath());
        assertTrue(folder.isDirectory());
        assertEquals("iBubble Christmas", folder.getName());
        String image = new File(folder, "shot.png").getPath();
        LDJniHelper.didSaveImageToAlbum(image);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(image));
        assertEquals(Collections.singletonList("didSaveImageToAlbum()"), ShadowLDJniHelper.calls);
        LDJniHelper.saveImageToAlbumFailed("No room");
        assertEquals("No room", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The AdKit folder sits under the app's files directory, and the share image file sits
     * directly in its cache directory.
     */
    @Test
    public void foldersAreInTheAppsStorage() {
        File adKit = new File(LDJniHelper.getLDAdKitFolderPath());
        assertTrue(adKit.isDirectory());
        assertEquals(new File(activity.getFilesDir(), "LDAdKit"), adKit);
        assertEquals(activity.getCacheDir(), new File(LDJniShareKitHelper.getShareImageFilePath()).getParentFile());
    }

    /**
     * A second delete of the same path and a null path must both return without throwing.
     */
    @Test
    public void deleteFileRemovesAFileAndIgnoresMistakes() throws Exception {
        File file = new File(activity.getCacheDir(), "old.png");
        file.createNewFile();
        LDJniHelper.deleteFile(file.getPath());
        assertFalse(file.exists());
        LDJniHelper.deleteFile(file.getPath());
        LDJniHelper.deleteFile(null);
    }

    /**
     * The delay is in seconds: scheduling 60 gives an alarm about 60000 ms from now. Firing each
     * alarm's PendingIntent posts one notification titled with the app name.
     * cancelAllLocalNotifications removes both pending alarms and shown notifications.
     */
    @Test
    public void localNotificationsArePostedAndCancelled() throws Exception {
        LDJniHelper.scheduleLocalNotification(60, "Come back");
        LDJniHelper.scheduleLocalNotification(120, "Gifts wait");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // 60 s is 60000 ms; the 5000 ms tolerance absorbs the time spent between scheduling and
        // this line.
        long inAMinute = System.currentTimeMillis() + 60000;
        assertTrue(Math.abs(scheduled.get(0).getTriggerAtMs() - inAMinute) < 5000);

        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            // Sending the PendingIntent does what the alarm would do when it fires; the idle below
            // lets the receiver run and post its notification.
            alarm.operation.send();
        }
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(2, shown.size());
        assertEquals("iBubble Christmas", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The order of the two notifications is not fixed here, so either text is accepted.
        assertTrue(Arrays.asList("Come back", "Gifts wait").contains(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString()));

        // A fresh alarm is added first so the cancel has both a pending alarm and shown
        // notifications to clear.
        LDJniHelper.scheduleLocalNotification(60, "Later");
        LDJniHelper.cancelAllLocalNotifications();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void installedAppsAreKnownByPackage() {
        // The app's own package counts as installed; an unknown package gives false rather than an
        // error.
        assertTrue(LDJniHelper.isInstalledApp("com.belvirex.ibubblechristmas"));
        assertFalse(LDJniHelper.isInstalledApp("com.example.not.there"));
    }

    @Test
    public void gameExitFinishesTheActivity() {
        LDJniHelper.gameExit();
        assertTrue(activity.isFinishing());
    }

    /**
     * The negative button closes the dialog and starts nothing. The positive button opens the same
     * more-games address that showMoreGamesPage uses.
     */
    @Test
    public void inHouseAdOffersTheMakersGames() {
        LDJniHelper.showInHouseAd();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.in_house_ad_title), shadowOf(dialog).getTitle());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertNull(nextStarted());

        LDJniHelper.showInHouseAd();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertViews(activity.getString(R.string.more_games_url));
    }

    /**
     * Expected order: onResume from the launch, then the event, which is passed on before consent,
     * then init with the key set here after sendConsentResult, then the pause and resume.
     */
    @Test
    public void analyticsStartOnConsentAndReportEvents() {
        ShadowLDJniHelper.setUmengAppKey("umeng-key");
        LDJniHelper.umengReportEvent("level_won");
        LDJniHelper.sendConsentResult();
        controller.pause().resume();
        assertEquals(Arrays.asList("onResume", "onEvent(level_won)", "init(umeng-key, 2)", "onPause", "onResume"),
                MobclickAgent.calls);
    }

    @Test
    public void languageChecksAgree() {
        assertFalse(LDJniHelper.isChinese());
        // setLanguage(2) must make both helper classes' isChinese agree on true.
        ShadowLDJniHelper.setLanguage(2);
        assertTrue(LDJniHelper.isChinese());
        assertTrue(LDJniShareKitHelper.isChinese());
        // Locale.getDefault is JVM-wide, so the finally block restores it and later tests are not
        // affected. The traditional check follows the default locale: TAIWAN gives true and CHINA
        // gives false.
        Locale original = Locale.getDefault();
        try {
            Locale.setDefault(Locale.TAIWAN);
            assertTrue(LDJniHelper.isTraditionalChineseLanguage());
            Locale.setDefault(Locale.CHINA);
            assertFalse(LDJniHelper.isTraditionalChineseLanguage());
        } finally {
            Locale.setDefault(original);
        }
    }

    @Test
    public void liMeiWallIsReported() {
        // The point wall call only records one entry; there is no dialog or intent to check.
        LDJniHelper.showLiMeiPointWall();
        assertEquals(Collections.singletonList("didShowLiMeiPointWall()"), ShadowLDJniHelper.calls);
    }
}
