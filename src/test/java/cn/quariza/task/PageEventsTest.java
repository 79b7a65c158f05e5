/*
 * Checks two ways a React Native page hears that a page closed. When the WelmeTo module pops the
 * top page, exactly one onPagePop event naming that bundle reaches JS. The event manager module's
 * doEmit sends a fixed onPagePop event, and its tryPrint writes a log line that is matched word
 * for word.
 */
package cn.quariza.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import WelmeTo.NavigatorEventManagerModule;
import WelmeTo.WelmeToModule;

import cn.quariza.task.pages.LHReactNative.LHReactActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class PageEventsTest extends AppTest {

    @Test
    public void popClosesThePageAndThePageBelowGetsOnPagePop() {
        openPage("lrn_seller_home");
        ActivityController<LHReactActivity> orders = openPage("lrn_seller_orders");
        WelmeToModule welmeTo = module(orders.get(), "WelmeTo");

        welmeTo.pop("lrn_seller_orders");
        assertTrue(orders.get().isFinishing());
        // The popped page is taken through destroy and the main looper idled a second, so queued
        // work has run before the single onPagePop call is counted.
        orders.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, jsCalls("RCTDeviceEventEmitter.emit[onPagePop, {eventName=page-pop, sourceBundleName=lrn_seller_orders}]").size());
    }

    @Test
    public void doEmitSendsAnOnPagePopAndTryPrintLogs() {
        NavigatorEventManagerModule events = module(openPage("lrn_seller_home").get(), "WelmeToEventManager");
        events.doEmit();
        assertEquals(1, jsCalls("RCTDeviceEventEmitter.emit[onPagePop, {eventName=page-pop, sourceBundleName=sourceBundleName}]").size());
        events.tryPrint();
        assertEquals("tryPrint: this is a print ", ShadowLog.getLogsForTag("NavigatorEventEmitter").get(0).msg);
    }
}
