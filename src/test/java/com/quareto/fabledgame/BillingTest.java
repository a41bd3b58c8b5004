/*
 * Tests the in-app billing calls that UnityPlayerActivity offers to Unity against TestStore, by
 * comparing the Unity callback strings each call produces. setUp resets the SDK and the store,
 * stocks "coin" and "pack" with prices, and initialises billing with "coin,pack,gone", where
 * "gone" has no store product. As the tests show, the second InitBilling argument names the
 * products treated as consumable: "coin" can be bought again, while a bought "pack" stays owned
 * and is restored. TestStore starts unpaid, so purchases fail until a test calls setPaid(true).
 */
package com.quareto.fabledgame;

import static com.quareto.fabledgame.AppTestSupport.callbacks;
import static com.quareto.fabledgame.AppTestSupport.resetSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yifants.sdk.purchase.TestStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private UnityPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        resetSdk();
        TestStore.reset();
        TestStore.addProduct("coin", "$0.99");
        TestStore.addProduct("pack", "$4.99");
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        activity.InitBilling("coin,pack,gone", "coin");
    }

    /**
     * Returns only the callbacks added by the call, as the part of the list past the count taken
     * before it; no waiting is done, so this relies on the billing callbacks being delivered
     * before the call returns.
     */
    private List<String> after(Runnable call) {
        int before = callbacks().size();
        call.run();
        return callbacks().subList(before, callbacks().size());
    }

    @Test
    public void unpaidStoreSellsNothing() {
        // Initialising again answers with two messages, and the price list only names stocked
        // products, so "gone" never appears in it.
        assertEquals(Arrays.asList("PL_IAP:PL_IAPINIT:0", "3:0"), after(() -> activity.InitBilling("coin,pack,gone", "coin")));
        assertEquals(Arrays.asList("PL_IAP:PL_GetInfo:0:coin:$0.99:pack:$4.99"), after(activity::QueryAllProduct));
        // With the store unpaid a purchase answers with status 1 and no product name, and nothing
        // is owned afterwards, so the restore lists nothing.
        assertEquals(Arrays.asList("PL_IAP:PL_BuyItem:1"), after(() -> activity.BuyProduct("pack")));
        assertEquals(Arrays.asList("PL_IAP:PL_Restore:0"), after(activity::QueryAllPurchase));
    }

    @Test
    public void paidStoreDeliversConsumesAndRestores() {
        TestStore.setPaid(true);
        // The consumable coin is delivered and consumed, so buying it again is a fresh purchase,
        // while a second pack purchase is answered as a restore of the owned pack.
        assertEquals(Arrays.asList("PL_IAP:PL_BuyItem:0:coin"), after(() -> activity.BuyProduct("coin")));
        assertEquals(Arrays.asList("PL_IAP:PL_BuyItem:0:pack"), after(() -> activity.BuyProduct("pack")));
        assertEquals(Arrays.asList("PL_IAP:PL_Restore:0:pack"), after(() -> activity.BuyProduct("pack")));
        assertEquals(Arrays.asList("PL_IAP:PL_Restore:0:pack"), after(activity::QueryAllPurchase));

        // set up again, the pack bought earlier is an unconsumed order
        assertEquals(Arrays.asList("PL_IAP:PL_IAPINIT:0", "3:0"), after(() -> activity.InitBilling("coin,pack,gone", "coin")));
        // The re-initialisation reports the owned pack as an unconsumed order in the log under
        // this tag, found by the line's ending.
        assertTrue(ShadowLog.getLogsForTag("YiFans_TestActivity").stream().anyMatch(log -> log.msg.endsWith("var2: pack")));
    }

    @Test
    public void pendingConsumablesAreFinished() {
        TestStore.setPaid(true);
        // The coin is bought while the consumable list is empty, so it is left unconsumed;
        // re-initialising with coin as consumable turns it into a pending order.
        activity.InitBilling("coin,pack", "");
        activity.BuyProduct("coin");
        activity.InitBilling("coin,pack", "coin");
        // QueryUnFinish delivers each pending consumable as a purchase and then closes with
        // PL_UnFinish:0; afterwards the coin is no longer owned, as the empty restore shows.
        assertEquals(Arrays.asList("PL_IAP:PL_BuyItem:0:coin", "PL_IAP:PL_UnFinish:0"), after(activity::QueryUnFinish));
        assertEquals(Arrays.asList("PL_IAP:PL_Restore:0"), after(activity::QueryAllPurchase));

        activity.InitBilling("coin,pack", "");
        activity.BuyProduct("coin");
        // ConsumePurchase on an owned coin delivers it as a purchase and consumes it, so the
        // restore that follows lists nothing.
        assertEquals(Arrays.asList("PL_IAP:PL_BuyItem:0:coin"), after(() -> activity.ConsumePurchase("coin")));
        assertEquals(Arrays.asList("PL_IAP:PL_Restore:0"), after(activity::QueryAllPurchase));
    }
}
