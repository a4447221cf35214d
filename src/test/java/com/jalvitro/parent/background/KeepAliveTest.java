/*
 * Checks the triggers that start the app's background services: the boot broadcast, a sync of the
 * app's account and a locale change. The @Before signs in, since the tests expect a signed-in
 * parent. startedServices drains the application's queue of started-service intents and returns
 * their class names in order. In the locale test, the started service is run by hand so that its
 * report reaches the Backend.
 */
package com.jalvitro.parent.background;

import static com.jalvitro.parent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.receiver.WakeReceiver;
import com.jalvitro.parent.service.GrayService;
import com.jalvitro.parent.service.PerformBroadcastingMissionService;
import com.jalvitro.parent.util.account.SyncService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;

import backend.Backend;

/** What keeps the app's background work alive: boot and network changes, the sync account, a locale change. */
@RunWith(AppTestRunner.class)
public class KeepAliveTest {
    private Application app;

    @Before
    public void signIn() {
        app = TestSupport.signIn();
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // Each getNextStartedService call removes the intent it returns, so a later call sees only
        // services started since.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void bootStartsTheKeepAliveServices() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the broadcast to its receivers before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> expected = new ArrayList<>();
        expected.add(GrayService.class.getName());
        expected.add(WakeReceiver.WakeNotifyService.class.getName());
        // The list must match exactly: these two services, in this order, and no others.
        assertEquals(expected, startedServices());
    }

    @Test
    public void aSyncOfTheAccountStartsGrayService() throws Exception {
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        // Binds SyncService as the sync manager would and wraps the binder in the ISyncAdapter
        // interface.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
        // The sync manager calls in as the system.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // The authority and account come from the app's own string resources, matching what the
        // app declares for syncing.
        adapter.startSync(null, app.getString(com.jalvitro.parent.R.string.authorities),
                new Account(app.getString(com.jalvitro.parent.R.string.account_name),
                        app.getString(com.jalvitro.parent.R.string.account_type)), new Bundle());
        List<String> started = new ArrayList<>();
        // started gathers names across polls because each startedServices call empties the queue.
        waitFor("GrayService", () -> {
            started.addAll(startedServices());
            return started.contains(GrayService.class.getName());
        });
    }

    @Test
    public void aLocaleChangeReportsTheLanguageToTheServer() {
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // The receiver starts a service whose "language" extra carries the value reported to the
        // server.
        assertEquals("2", started.getStringExtra("language"));
        // Running the started intent by hand lets the service send its report to the Backend.
        Robolectric.buildService(PerformBroadcastingMissionService.class, started).create().startCommand(0, 1);
        waitFor("the language on the server", () -> {
            synchronized (Backend.get()) {
                return Backend.get().find("users", "userId", 1).has("language");
            }
        });
        synchronized (Backend.get()) {
            assertEquals("2", Backend.get().find("users", "userId", 1).get("language").getAsString());
        }
    }
}
