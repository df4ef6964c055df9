/*
 * Checks StorageInfra, which stores one object per class inside a named schema chosen by init.
 * Also checks the cross-process relay, in which a ProcessMessage posted on EventBus starts
 * ProcessService, which then posts the payload to subscribers.
 */
package com.solritor.base;

import com.solritor.base.infra.StorageInfra;
import com.solritor.base.process.ProcessMessage;
import com.solritor.base.process.ProcessService;
import com.solritor.module.Session;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void objectsRoundTripPerClassAndSchema() {
        StorageInfra.put(new Session("x1", "t1"));
        assertEquals("t1", StorageInfra.get(Session.class).token);
        // Switching schema hides the other schema's objects, so t1 stays behind in the first one.
        StorageInfra.init("solritor.tablet");
        assertNull(StorageInfra.get(Session.class));
        StorageInfra.put(new Session("x2", "t2"));
        StorageInfra.init("solritor.account");
        // Destroying the account schema wipes it but leaves x2 in the tablet schema, as the next
        // lines show.
        StorageInfra.destroy("solritor.account");
        assertNull(StorageInfra.get(Session.class));
        StorageInfra.init("solritor.tablet");
        assertEquals("x2", StorageInfra.get(Session.class).xid);
        // remove reports whether anything was stored, so the second call gives false.
        assertTrue(StorageInfra.remove(Session.class));
        assertFalse(StorageInfra.remove(Session.class));
        // Leaves the account schema selected after the test.
        StorageInfra.init("solritor.account");
    }

    public static class Receiver {
        List<Session> got = new ArrayList<>();

        @Subscribe
        public void on(Session session) {
            got.add(session);
        }
    }

    @Test
    public void processMessageIsPostedInTheSecondProcess() {
        Receiver receiver = new Receiver();
        EventBus.getDefault().register(receiver);
        EventBus.getDefault().post(new ProcessMessage(new Session("x", "t")));
        // the main process hands it to the second one
        assertTrue(receiver.got.isEmpty());
        // Robolectric's shadow application records started services, and the next one must be
        // ProcessService.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ProcessService.class.getName(), intent.getComponent().getClassName());
        // the host starts the service there with that intent
        Robolectric.buildService(ProcessService.class, intent).create().startCommand(0, 1);
        EventBus.getDefault().unregister(receiver);
        // The session reaches the subscriber only after the service's startCommand, with flags 0
        // and start id 1, has run.
        assertEquals("t", receiver.got.get(0).token);
    }
}
