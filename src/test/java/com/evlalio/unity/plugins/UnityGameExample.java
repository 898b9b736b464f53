/*
 * Runs the plug-in once the way a game would and prints the posted notification's fields, so a run
 * is checked by reading the output rather than by assertions. A Robolectric activity is installed
 * as UnityPlayer.currentActivity before any UnityNotification is created. The system properties
 * then pick a constructor, the notification is posted under id 1, and it is read back through the
 * shadow manager.
 */
package com.evlalio.unity.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's part, as its script plays it, with Robolectric as the Android host: reads title,
 * text and the optional icon, channelId and channelName from system properties, builds the
 * notification, posts it and prints what was posted.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    @Test
    public void post() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // This is set before the constructor runs, since the tests show the notification channel
        // already exists once a UnityNotification is constructed.
        UnityPlayer.currentActivity = game;

        String title = System.getProperty("title", "Hello");
        String text = System.getProperty("text", "World");
        String icon = System.getProperty("icon");
        String channelId = System.getProperty("channelId");
        // channelId decides first. When it is set, icon and channelName pass through as given,
        // even if null. Otherwise icon alone picks the three- or two-argument form; for example,
        // -Dicon=octopus with no channelId gives new UnityNotification("octopus", title, text).
        UnityNotification unity = channelId != null
                ? new UnityNotification(icon, title, text, channelId, System.getProperty("channelName"))
                : icon != null ? new UnityNotification(icon, title, text) : new UnityNotification(title, text);

        NotificationManager manager = game.getSystemService(NotificationManager.class);
        manager.notify(1, unity.getNotification());

        // Robolectric keeps posted notifications by id, so this 1 must match the id passed to
        // notify above.
        Notification posted = shadowOf(manager).getNotification(1);
        System.out.println("title:       " + posted.extras.getString(Notification.EXTRA_TITLE));
        System.out.println("text:        " + posted.extras.getString(Notification.EXTRA_TEXT));
        System.out.println("icon:        " + game.getResources().getResourceEntryName(posted.getSmallIcon().getResId()));
        // getNotificationChannel returns null for an id it does not know, so this line throws if
        // the posted channel was never created.
        System.out.println("channel:     " + posted.getChannelId() + " ("
                + manager.getNotificationChannel(posted.getChannelId()).getName() + ")");
        System.out.println("ongoing:     " + ((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0));
        System.out.println("auto-cancel: " + ((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0));
        // The shadow exposes the Intent saved inside the PendingIntent, and its component is the
        // activity that a tap starts.
        System.out.println("tap opens:   " + shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
