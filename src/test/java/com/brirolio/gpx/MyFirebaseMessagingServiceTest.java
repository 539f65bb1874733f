/*
 * Checks that the merged manifest sends the FCM messaging event to MyFirebaseMessagingService
 * alone. It then feeds the created service one message and one new token, and asserts on the lines
 * logged under its tag.
 */
package com.brirolio.gpx;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    @Test
    public void logsMessageAndToken() {
        // Resolving the intent within this package must find exactly one service, and it must be
        // this class.
        List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage("com.brirolio.gpx"), 0);
        assertTrue(services.size() == 1 && services.get(0).serviceInfo.name.equals(MyFirebaseMessagingService.class.getName()));
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle b = new Bundle();
        b.putString("from", "sender@fcm");
        b.putString("walk", "Cabanac");
        // RemoteMessage reads the gcm.n. keys as a notification part, so the body is logged apart
        // from the data pair walk=Cabanac.
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.body", "Nouveau parcours");
        service.onMessageReceived(new RemoteMessage(b));
        service.onNewToken("tok123");
        String log = "";
        // Joins every line under the tag so that one assertion can search them all and print the
        // whole log if it fails.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyFirebaseMsgService")) log += item.msg + "\n";
        assertTrue(log, log.contains("From: sender@fcm") && log.contains("walk=Cabanac")
                && log.contains("Body: Nouveau parcours") && log.contains("Refreshed token: tok123"));
    }
}
