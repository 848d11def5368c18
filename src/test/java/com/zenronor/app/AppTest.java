/*
 * Robolectric tests feed hand-built RemoteMessages to SCMessagingService and read the posted
 * notifications through the NotificationManager shadow. They replay a notification's tap intent
 * into MainActivity to check the URL hand-off. They also cover token storage in the "sc_push"
 * preferences and the permission request on launch.
 */
package com.zenronor.app;

import static android.app.Notification.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import com.google.firebase.messaging.RemoteMessage;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets a fresh service and
     * manager.
     */
    private final SCMessagingService service = Robolectric.setupService(SCMessagingService.class);
    private final NotificationManager nm = service.getSystemService(NotificationManager.class);

    private Notification receive(Map<String, String> data, RemoteMessage.Notification payload) {
        service.onMessageReceived(new RemoteMessage(data, payload));
        // This assumes the message posted at least one notification; if none was posted, get(0)
        // throws IndexOutOfBoundsException.
        return shadowOf(nm).getAllNotifications().get(0);
    }

    @Test
    public void newTokenIsStoredAsNotSent() {
        var sp = service.getSharedPreferences("sc_push", 0);
        service.onNewToken("t1");
        assertEquals("t1", sp.getString("fcm_token", null));
        assertFalse(sp.getBoolean("fcm_token_sent", true));
    }

    @Test
    public void tappedNotificationOpensTheMessageUrl() {
        // The data title "T" wins over the payload title "N", while the body "B" comes from the
        // payload.
        Notification n = receive(Map.of("title", "T", "url", "https://a.example/"), new RemoteMessage.Notification("N", "B"));
        assertEquals("T", n.extras.getString(EXTRA_TITLE));
        assertEquals("B", n.extras.getString(EXTRA_TEXT));
        // getSavedIntent recovers the intent wrapped in the PendingIntent, so starting the
        // activity with it acts like a tap.
        var activity = Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent());
        Intent view = shadowOf(activity.setup().get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://a.example/", view.getDataString());
    }

    @Test
    public void emptyMessageShowsNothingAndAppNameStandsInForTitle() {
        service.onMessageReceived(new RemoteMessage(Map.of(), null));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // A message with only a data body still posts, titled with the app name.
        assertEquals("Zenronor", receive(Map.of("body", "B"), null).extras.getString(EXTRA_TITLE));
        assertEquals(1, shadowOf(nm).getNotificationChannels().size());
    }

    @Test
    public void activityAsksForPermissionAndOpensOnlyANewIntentsUrl() {
        var activity = Robolectric.buildActivity(MainActivity.class).setup();
        var shadow = shadowOf(activity.get());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        activity.newIntent(new Intent().putExtra("open_url", "https://b.example/"));
        assertEquals("https://b.example/", shadow.getNextStartedActivity().getDataString());
    }
}
