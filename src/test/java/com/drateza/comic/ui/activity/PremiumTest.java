/*
 * Robolectric tests of the ad-blocking subscription. The main screen's block-ad menu item opens
 * BillingActivity, whose plan buttons start purchase flows that the test BillingClient logs under
 * the BillingManager tag; billingLog reads those messages back. The store's answer is set with
 * BillingClient.setPurchasesForTest and cleared before and after every test, so each test starts
 * with nothing bought. Ads count as blocked only after a main screen has read a purchase in state
 * 0, and a later purchase in state 1 turns them back on. The promotion test edits the fake
 * server's feature data and restores it in a finally block.
 */
package com.drateza.comic.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.drateza.comic.AppTest;
import com.drateza.comic.billing.AdBlocker;
import com.drateza.comic.bus.BusEvent;
import com.drateza.comic.bus.RxBus;
import com.drateza.comic.util.AppSettings;
import com.drateza.manga.R;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import rx.Subscription;

/** J20, J21: the premium plans, a purchase hiding the ads, the promotion offer. */
public class PremiumTest extends AppTest {

    @Before
    public void unpaid() {
        // Reuses MainActivityTest's settings reset so each test starts from the same stored
        // settings.
        new MainActivityTest().cleanSettings();
        // With a null purchase list every plan flow ends unpaid, as the first test asserts.
        BillingClient.setPurchasesForTest(null);
        // Cleared so billingLog returns only this test's messages.
        ShadowLog.clear();
    }

    @After
    public void resetStore() {
        // The store state is static on BillingClient, so it is cleared after each test as well as
        // before it.
        BillingClient.setPurchasesForTest(null);
    }

    private static List<String> billingLog() {
        // Only the message text is kept, so tests can match whole lines such as "purchase flow for
        // block_code_month (subs)" with contains.
        return ShadowLog.getLogsForTag("BillingManager").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static BillingActivity openPlans(MainActivity main) {
        // The menu click only records an intent; the next lines take that intent and build
        // BillingActivity from it by hand.
        shadowOf(main).clickMenuItem(R.id.action_block_ad);
        Intent intent = shadowOf(main).getNextStartedActivity();
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
        // Runs the work BillingActivity posted to the main looper during setup, before the caller
        // clicks a plan.
        shadowOf(Looper.getMainLooper()).idle();
        return billing;
    }

    @Test
    public void plansStartFlowsThatAnswerUnpaidAndAdsStay() {
        MainActivity main = MainActivityTest.launch(null).get();
        BillingActivity billing = openPlans(main);
        // Drops the messages from opening the plans, so the "ended unpaid" count below covers only
        // the three clicks.
        ShadowLog.clear();
        for (int id : new int[]{R.id.one_month, R.id.six_month, R.id.one_year}) {
            billing.findViewById(id).performClick();
        }
        List<String> log = billingLog();
        // The three buttons map to these three product ids, and each must have started a flow of
        // type subs.
        for (String sku : new String[]{"block_code_month", "block_code_6_month", "block_code_1_year"}) {
            assertTrue(log.toString(), log.contains("purchase flow for " + sku + " (subs)"));
        }
        // Exactly three: one unpaid end per click, and none from opening the screen because the
        // log was cleared after it.
        assertEquals(3, log.stream().filter(m -> m.contains("ended unpaid")).count());
        // A fresh main screen rereads the still empty store, so ads stay on and no user id is
        // stored.
        MainActivityTest.launch(null);
        assertFalse(AdBlocker.isAdsBlocked());
        assertEquals("", AppSettings.getInstance(main).getUserId());
    }

    @Test
    public void ownPurchaseHidesAdsUntilItLapses() {
        List<BusEvent> events = new ArrayList<>();
        // Collects the bus events of type 133 sent while the purchase is handled; the finally
        // block releases the subscription so it cannot see other tests' events.
        Subscription sub = RxBus.getInstance().observeType(133).subscribe(events::add);
        try {
            ActivityController<MainActivity> c = MainActivityTest.launch(null);
            assertFalse(AdBlocker.isAdsBlocked());
            BillingActivity billing = openPlans(c.get());
            // Set before the click, so the store already holds a monthly plan in state 0 when the
            // flow and the main screen ask for purchases.
            BillingClient.setPurchasesForTest(Collections.singletonList(new Purchase(
                    "{\"orderId\":\"GPA.1\",\"productId\":\"block_code_month\",\"purchaseState\":0}", "sig")));
            billing.findViewById(R.id.one_month).performClick();
            billing.finish();
            // back on the main screen, its billing manager reads the store's purchases
            c.pause().resume();
            // Lets the purchase check started on resume finish before the ad state is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(AdBlocker.isAdsBlocked());
            // One event for the purchase that turned the ads off.
            assertEquals(1, events.size());
            // A second main screen hides the premium entry; building it rereads the same purchase,
            // which must not send a second event.
            assertEquals(View.GONE, MainActivityTest.launch(null).get().premiumView.getVisibility());
            assertEquals("already paid: no second event", 1, events.size());

            // A purchase in state 1 with no product id replaces the paid one, so the next launch
            // turns the ads back on and shows the premium entry again.
            BillingClient.setPurchasesForTest(Collections.singletonList(new Purchase("{\"purchaseState\":1}", "sig")));
            MainActivityTest.launch(null);
            assertFalse(AdBlocker.isAdsBlocked());
            assertEquals(View.VISIBLE, MainActivityTest.launch(null).get().premiumView.getVisibility());
        } finally {
            sub.unsubscribe();
        }
    }

    /** Starts the app and, once its feature page is shown, the promotion screen it opened (null if none). */
    private static PromotionActivity launchForPromotion() {
        MainActivity main = MainActivityTest.launch(null).get();
        RecyclerView list = main.findViewById(R.id.recyclerview);
        // The adapter is set only after the feature page has loaded, so the test waits for it
        // before looking for a started activity.
        waitFor(() -> list.getAdapter() != null);
        assertNotNull("feature page shown", list.getAdapter());
        Intent intent = shadowOf(main).getNextStartedActivity();
        // No started intent means the app showed no promotion.
        return intent == null ? null : Robolectric.buildActivity(PromotionActivity.class, intent).setup().get();
    }

    @Test
    public void featurePageOpensPromotionUntilDoNotShow() {
        // Resets the "promo_year" setting to 0, so earlier runs do not change whether the
        // promotion shows.
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).putInt("promo_year", 0);
        // Removes the promotion from the fake server's feature data; the finally block puts the
        // same element back for the rest of the test and for later tests.
        JsonElement promotion = server.data.getAsJsonObject("feature").remove("promotion");
        try {
            assertNull("a feature page without a promotion opens nothing", launchForPromotion());
        } finally {
            server.data.getAsJsonObject("feature").add("promotion", promotion);
        }

        PromotionActivity first = launchForPromotion();
        assertEquals("A year without ads", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("Read every comic ad-free for a year", ((TextView) first.findViewById(R.id.desc)).getText().toString());
        // The first showing has no "do not show" box; it appears from the second showing on.
        assertEquals(View.GONE, first.doNotShow.getVisibility());
        ShadowLog.clear();
        // The premium button starts the one-year subscription flow, which ends unpaid on the empty
        // store, and then closes the promotion.
        first.premiumPlan.performClick();
        List<String> log = billingLog();
        assertTrue(log.toString(), log.contains("purchase flow for block_code_1_year (subs)"));
        assertTrue(log.stream().anyMatch(m -> m.contains("ended unpaid")));
        assertTrue(first.isFinishing());
        assertFalse(AdBlocker.isAdsBlocked());

        PromotionActivity second = launchForPromotion();
        assertEquals(View.VISIBLE, second.doNotShow.getVisibility());
        // Checking the box alone stops the next launch from opening the promotion; no other button
        // is pressed.
        second.doNotShow.setChecked(true);
        assertNull("not shown again after \"do not show\"", launchForPromotion());
    }
}
