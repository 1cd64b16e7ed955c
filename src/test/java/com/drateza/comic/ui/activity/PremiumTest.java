package com.drateza.comic.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.drateza.comic.AppTest;
import com.drateza.comic.billing.AdBlocker;
import com.drateza.comic.bus.BusEvent;
import com.drateza.comic.bus.RxBus;
import com.drateza.comic.model.Promotion;
import com.drateza.comic.util.AppSettings;
import com.drateza.manga.R;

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
        new MainActivityTest().cleanSettings();
        BillingClient.setPurchasesForTest(null);
        ShadowLog.clear();
    }

    @After
    public void resetStore() {
        BillingClient.setPurchasesForTest(null);
    }

    private static List<String> billingLog() {
        return ShadowLog.getLogsForTag("BillingManager").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static BillingActivity openPlans(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_block_ad);
        Intent intent = shadowOf(main).getNextStartedActivity();
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return billing;
    }

    @Test
    public void plansStartFlowsThatAnswerUnpaidAndAdsStay() {
        MainActivity main = MainActivityTest.launch(null).get();
        BillingActivity billing = openPlans(main);
        ShadowLog.clear();
        for (int id : new int[]{R.id.one_month, R.id.six_month, R.id.one_year}) {
            billing.findViewById(id).performClick();
        }
        List<String> log = billingLog();
        for (String sku : new String[]{"block_code_month", "block_code_6_month", "block_code_1_year"}) {
            assertTrue(log.toString(), log.contains("purchase flow for " + sku + " (subs)"));
        }
        assertEquals(3, log.stream().filter(m -> m.contains("ended unpaid")).count());
        MainActivityTest.launch(null);
        assertFalse(AdBlocker.isAdsBlocked());
        assertEquals("", AppSettings.getInstance(main).getUserId());
    }

    @Test
    public void ownPurchaseHidesAdsUntilItLapses() {
        List<BusEvent> events = new ArrayList<>();
        Subscription sub = RxBus.getInstance().observeType(133).subscribe(events::add);
        try {
            ActivityController<MainActivity> c = MainActivityTest.launch(null);
            assertFalse(AdBlocker.isAdsBlocked());
            BillingActivity billing = openPlans(c.get());
            BillingClient.setPurchasesForTest(Collections.singletonList(new Purchase(
                    "{\"orderId\":\"GPA.1\",\"productId\":\"block_code_month\",\"purchaseState\":0}", "sig")));
            billing.findViewById(R.id.one_month).performClick();
            billing.finish();
            // back on the main screen, its billing manager reads the store's purchases
            c.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(AdBlocker.isAdsBlocked());
            assertEquals(1, events.size());
            assertEquals(View.GONE, MainActivityTest.launch(null).get().premiumView.getVisibility());
            assertEquals("already paid: no second event", 1, events.size());

            BillingClient.setPurchasesForTest(Collections.singletonList(new Purchase("{\"purchaseState\":1}", "sig")));
            MainActivityTest.launch(null);
            assertFalse(AdBlocker.isAdsBlocked());
            assertEquals(View.VISIBLE, MainActivityTest.launch(null).get().premiumView.getVisibility());
        } finally {
            sub.unsubscribe();
        }
    }

    private static ActivityController<PromotionActivity> showPromotion(Promotion p) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromotionActivity.class).putExtra("PROMOTION", p);
        return Robolectric.buildActivity(PromotionActivity.class, intent).setup();
    }

    @Test
    public void promotionCountsShowingsAndOffersDoNotShowFromTheSecond() {
        Promotion p = new Promotion();
        p.id = "promo_" + System.nanoTime();
        p.title = "Half price";
        p.desc = "No ads for less";
        p.cta = "Go premium";
        p.skuId = "block_code_1_year";
        AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());

        PromotionActivity first = showPromotion(p).get();
        assertEquals("Half price", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("Go premium", ((TextView) first.findViewById(R.id.action)).getText().toString());
        assertEquals(View.GONE, first.doNotShow.getVisibility());
        assertEquals(1, settings.getInt(p.id, 0));

        PromotionActivity second = showPromotion(p).get();
        assertEquals(View.VISIBLE, second.doNotShow.getVisibility());
        assertEquals(2, settings.getInt(p.id, 0));
        second.doNotShow.setChecked(true);
        assertEquals(-1, settings.getInt(p.id, 0));

        ShadowLog.clear();
        PromotionActivity third = showPromotion(p).get();
        assertEquals(View.GONE, third.doNotShow.getVisibility());
        third.premiumPlan.performClick();
        assertTrue(billingLog().contains("purchase flow for block_code_1_year (subs)"));
        assertTrue(third.isFinishing());
        assertFalse(AdBlocker.isAdsBlocked());
    }
}
