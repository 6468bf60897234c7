/*
 * Tests that MyFirebaseMessagingService logs, under the MyFirebaseMsgService tag, the sender of
 * each message, its data payload and notification body only when present, and each refreshed
 * token. Messages are built from raw bundles, and the log lines are compared in order, so an
 * extra, missing or reordered line fails the test.
 */
package com.pridalio.pusoyclub;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private static List<String> logged() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyFirebaseMsgService")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void messagesAndTokenAreLogged() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Bundle full = new Bundle();
        full.putString("from", "sender1");
        full.putString("room", "42");
        // Only room reaches the data payload, as the expected {room=42} shows; from and the gcm.n.
        // keys are read as the sender and the notification body instead.
        full.putString("gcm.n.e", "1");
        full.putString("gcm.n.body", "Your turn");

        service.onMessageReceived(new RemoteMessage(full));
        service.onNewToken("token1");

        assertEquals(List.of("From: sender1", "Message data payload: {room=42}",
                "Message Notification Body: Your turn", "Refreshed token: token1"), logged());

        // Clearing the log lets the second message's lines be checked on their own.
        ShadowLog.clear();
        Bundle bare = new Bundle();
        bare.putString("from", "sender2");
        service.onMessageReceived(new RemoteMessage(bare));

        // A message with neither data nor a notification logs its sender and nothing else.
        assertEquals(List.of("From: sender2"), logged());
    }
}
