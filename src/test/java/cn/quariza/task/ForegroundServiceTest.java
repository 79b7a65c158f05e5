/*
 * Checks the foreground-service bridge module through one cycle. hasForegroundService reports
 * false at first, true once Robolectric has created and started the service the module asked for,
 * and false again after closeForegroundService and the service's destroy.
 */
package cn.quariza.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import RalneNix.RalneNixModule;

import cn.quariza.task.service.ForegroundCoreService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class ForegroundServiceTest extends AppTest {

    /**
     * Returns the whole argument array, so each assertion also checks that the callback received
     * exactly one value.
     */
    private static Object[] hasForegroundService(RalneNixModule module) {
        JsCallback callback = new JsCallback();
        module.hasForegroundService(callback);
        return callback.args;
    }

    @Test
    public void jsStartsChecksAndClosesTheForegroundService() {
        RalneNixModule module = module(openPage("lrn_seller_home").get(), "RalneNixModule");
        assertArrayEquals(new Object[]{false}, hasForegroundService(module));

        module.startForegroundService();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(ForegroundCoreService.class.getName(), started.getComponent().getClassName());
        // Robolectric plays the system: it runs the service the app asked for
        ServiceController<ForegroundCoreService> service = Robolectric.buildService(ForegroundCoreService.class, started).create().startCommand(0, 1);
        assertArrayEquals(new Object[]{true}, hasForegroundService(module));

        // Robolectric records the stop request without destroying the service, so the controller
        // destroys it before the test expects false.
        module.closeForegroundService();
        assertEquals(ForegroundCoreService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertArrayEquals(new Object[]{false}, hasForegroundService(module));
    }
}
