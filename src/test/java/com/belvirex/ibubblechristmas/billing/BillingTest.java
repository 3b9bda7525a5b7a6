/*
 * Runs purchases, price queries and restores through LDJniHelper against BillingClient's static
 * state: queued purchases, owned purchases and known products. JUnit runs the base class's launch
 * before openStore. openStore installs a public key, marks coins as consumable and registers two
 * products. Purchases are JSON signed with the matching private key, so verification passes unless
 * a test alters them. Outcomes are read from ShadowLDJniHelper.calls, the dialogs shown and
 * BillingClient's owned list.
 */
package com.belvirex.ibubblechristmas.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.belvirex.ibubblechristmas.GameTestSupport;
import com.belvirex.ibubblechristmas.LDJniHelper;
import com.belvirex.ibubblechristmas.ShadowLDJniHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

/** In-app billing, called as the native game calls it, against the Play Billing stand-in. */
public class BillingTest extends GameTestSupport {
    /**
     * A minimal coins purchase with no acknowledged field, so it counts as not yet acknowledged.
     */
    private static final String COINS = "{\"orderId\":\"GPA.1\",\"productId\":\"coins\",\"purchaseToken\":\"t1\"}";
    /**
     * Generated on first use and then reused for every later test, so all signatures match the
     * same installed public key.
     */
    private static KeyPair keys;

    @Before
    public void openStore() throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        }
        // The key is passed as base64 of its X.509 encoding.
        ShadowLDJniHelper.setBillingKey(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        ShadowLDJniHelper.setConsumable("coins");
        BillingClient.putProduct(new SkuDetails("{\"productId\":\"coins\",\"type\":\"inapp\",\"price\":\"$0.99\"}"));
        BillingClient.putProduct(new SkuDetails("{\"productId\":\"noads\",\"type\":\"inapp\",\"price\":\"$2.99\"}"));
    }

    /**
     * Signs the default-charset bytes of data with SHA1withRSA and returns the signature in
     * base64. It is package-private so SignatureVerifierTest can use it too.
     */
    static String sign(KeyPair keys, String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes());
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    private static Purchase signed(String json) throws Exception {
        return new Purchase(json, sign(keys, json));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertAlert(String title, String message) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(title, shadowOf(alert).getTitle());
        assertEquals(message, shadowOf(alert).getMessage());
    }

    /**
     * A failure must record exactly one purchaseProductFailed call, with the sku, an empty middle
     * argument and the expected code, and show a PurchaseFailed alert with the given message.
     */
    private static void assertFails(String sku, int code, String message) {
        LDJniHelper.purchaseProduct(sku);
        idle();
        assertEquals(Collections.singletonList("purchaseProductFailed(" + sku + ", , " + code + ")"), ShadowLDJniHelper.calls);
        assertAlert("PurchaseFailed", message);
    }

    /**
     * Only the unacknowledged coins purchase is delivered. It is then consumed as a consumable,
     * which leaves just the acknowledged noads purchase owned.
     */
    @Test
    public void initIapDeliversOwnedPurchasesNotYetAcknowledged() throws Exception {
        BillingClient.ownPurchase(signed(COINS));
        BillingClient.ownPurchase(signed("{\"orderId\":\"GPA.9\",\"productId\":\"noads\",\"purchaseToken\":\"t9\",\"acknowledged\":true}"));
        LDJniHelper.initIAP();
        idle();
        assertEquals(Collections.singletonList("jniPurchaseCompletedQuantity(coins, GPA.1, 1, true)"), ShadowLDJniHelper.calls);
        assertEquals(1, BillingClient.getOwnedPurchases().size());
    }

    /**
     * Prices come back only for known products, so "gems" is left out. An empty array and an array
     * of only unknown products each record a failure.
     */
    @Test
    public void pricesComeForKnownProductsOnly() {
        LDJniHelper.requestLocalizedPrice(new String[]{"coins", "gems"});
        idle();
        LDJniHelper.requestLocalizedPrice(new String[0]);
        LDJniHelper.requestLocalizedPrice(new String[]{"gems"});
        idle();
        assertEquals(Arrays.asList("didUpdateAllLocalizedPrice([coins], [$0.99])",
                "updateAllLocalizedPriceFailed()", "updateAllLocalizedPriceFailed()"), ShadowLDJniHelper.calls);
    }

    /**
     * The progress dialog is up while the purchase is pending and closes once it completes. A
     * success alert follows, and consuming the coins empties the owned list.
     */
    @Test
    public void consumablePurchaseIsReportedThenConsumed() throws Exception {
        BillingClient.queuePurchase(signed(COINS));
        LDJniHelper.purchaseProduct("coins");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        idle();
        assertFalse(progress.isShowing());
        assertAlert("PurchasedSuccess", "PurchasedSuccess");
        assertEquals(Collections.singletonList("jniPurchaseCompletedQuantity(coins, GPA.1, 1, true)"), ShadowLDJniHelper.calls);
        assertTrue(BillingClient.getOwnedPurchases().isEmpty());
    }

    /**
     * The non-consumable is acknowledged rather than consumed. The query on resume therefore finds
     * it already acknowledged and does not deliver it a second time.
     */
    @Test
    public void nonConsumablePurchaseIsAcknowledgedAndNotDeliveredAgain() throws Exception {
        BillingClient.queuePurchase(signed("{\"orderId\":\"GPA.2\",\"productId\":\"noads\",\"purchaseToken\":\"t2\"}"));
        LDJniHelper.purchaseProduct("noads");
        idle();
        controller.pause().resume();
        idle();
        assertEquals(Collections.singletonList("jniPurchaseCompletedQuantity(noads, GPA.2, 1, true)"), ShadowLDJniHelper.calls);
        assertTrue(BillingClient.getOwnedPurchases().get(0).isAcknowledged());
    }

    /**
     * A purchase covering several products with quantity 2 is reported in one call that lists
     * every product.
     */
    @Test
    public void purchaseOfSeveralProductsReportsThemAll() throws Exception {
        BillingClient.queuePurchase(signed("{\"orderId\":\"GPA.3\",\"productIds\":[\"coins\",\"noads\"],\"purchaseToken\":\"t3\",\"quantity\":2}"));
        LDJniHelper.purchaseProduct("coins");
        idle();
        assertEquals(Collections.singletonList("jniPurchaseCompletedMutiProducts([coins, noads], GPA.3, 2, true)"), ShadowLDJniHelper.calls);
    }

    /**
     * A purchase that appears in the owned list after initIAP is picked up by the query on resume.
     */
    @Test
    public void purchaseFinishedWhileAwayIsDeliveredOnResume() throws Exception {
        LDJniHelper.initIAP();
        idle();
        BillingClient.ownPurchase(signed(COINS));
        controller.pause().resume();
        idle();
        assertEquals(Collections.singletonList("jniPurchaseCompletedQuantity(coins, GPA.1, 1, true)"), ShadowLDJniHelper.calls);
    }

    /**
     * With no purchase queued, the client reports code 1. Only the progress dialog closes: no
     * alert is shown, so the latest dialog is still the progress dialog.
     */
    @Test
    public void cancelledPurchaseOnlyClosesTheProgress() {
        LDJniHelper.purchaseProduct("coins");
        Dialog progress = ShadowDialog.getLatestDialog();
        idle();
        assertEquals(Collections.singletonList("purchaseProductFailed(coins, , 1)"), ShadowLDJniHelper.calls);
        assertFalse(progress.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() == progress);
    }

    @Test
    public void purchaseWithABadSignatureFails() throws Exception {
        // The signature covers JSON with a different order id, so the purchase data fails
        // verification.
        BillingClient.queuePurchase(new Purchase(COINS, sign(keys, COINS.replace("GPA.1", "GPA.X"))));
        assertFails("coins", 7, "VerifyPurchaseFailed");
    }

    /**
     * An acknowledged coins purchase that is already owned makes the new purchase fail with code
     * 9, after which it is restored, delivered and consumed. The failure alert is the second
     * dialog shown, after the progress dialog.
     */
    @Test
    public void ownedSkuFailsThenIsRestored() throws Exception {
        BillingClient.ownPurchase(signed("{\"orderId\":\"GPA.4\",\"productId\":\"coins\",\"purchaseToken\":\"t4\",\"acknowledged\":true}"));
        LDJniHelper.purchaseProduct("coins");
        idle();
        assertEquals(Arrays.asList("purchaseProductFailed(coins, , 9)", "jniPurchaseCompletedQuantity(coins, GPA.4, 1, true)"),
                ShadowLDJniHelper.calls);
        assertTrue(BillingClient.getOwnedPurchases().isEmpty());
        AlertDialog failure = (AlertDialog) ShadowDialog.getShownDialogs().get(1);
        assertEquals("AlreadyHaveItem", shadowOf(failure).getMessage());
    }

    @Test
    public void unknownSkuFailsAsInvalidProduct() {
        assertFails("gems", 3, "InvalidProduct");
    }

    @Test
    public void emptySkuFailsAtOnce() {
        // An empty sku fails with code 0 and PleaseTryLater.
        assertFails("", 0, "PleaseTryLater");
    }
}
