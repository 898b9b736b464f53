/*
 * Checks under Robolectric what notification UnityNotification builds for each constructor and
 * setter. setUp builds a fresh GameActivity and installs it as UnityPlayer.currentActivity before
 * any test creates a UnityNotification. post then notifies under id 1 and reads the result back
 * from the shadow manager, so each test inspects what Android received. The last test ties the R
 * constants used in the assertions to the packaged resources and manifest.
 */
package com.evlalio.unity.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.unity3d.player.UnityPlayer;
import com.velronia.dualmatch3.Manifest;
import com.velronia.dualmatch3.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityNotificationTest {

    /** The game's activity, as Unity would set it. */
    public static class GameActivity extends Activity {
    }

    /**
     * Assigned anew by setUp before every test.
     */
    private Activity game;
    private NotificationManager manager;

    @Before
    public void setUp() {
        // GameActivity is used rather than plain Activity so that tapReopensTheGame can recognise
        // the game's own class in the content intent's component.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        UnityPlayer.currentActivity = game;
        manager = game.getSystemService(NotificationManager.class);
    }

    /**
     * The id is always 1, so a second call within one test replaces the first notification.
     */
    private Notification post(UnityNotification unity) {
        manager.notify(1, unity.getNotification());
        return shadowOf(manager).getNotification(1);
    }

    /**
     * Maps the small icon's resource id back to its entry name, for example octopus, so tests
     * compare names instead of R ids.
     */
    private String iconName(Notification n) {
        return game.getResources().getResourceEntryName(n.getSmallIcon().getResId());
    }

    @Test
    public void titleAndTextOnTheDefaultChannel() {
        UnityNotification unity = new UnityNotification("Hello", "World");
        // The channel is there before the notification is built.
        NotificationChannel channel = manager.getNotificationChannel("default");
        assertEquals("Notification", channel.getName());

        Notification n = post(unity);
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("World", n.extras.getString(Notification.EXTRA_TEXT));
        // With no icon argument, the small icon is the app's own app_icon drawable.
        assertEquals(R.drawable.app_icon, n.getSmallIcon().getResId());
        assertEquals("default", n.getChannelId());
    }

    @Test
    public void callersIconComesFirst() {
        assertEquals("octopus", iconName(post(new UnityNotification("octopus", "T", "X"))));
    }

    @Test
    public void callersIconThatTheGameLacksFallsBackToAppIcon() {
        // The icon name is looked up in the game's resources. An unknown name gives the same
        // app_icon as the two-argument constructor instead of failing.
        assertEquals("app_icon", iconName(post(new UnityNotification("no_such_icon", "T", "X"))));
    }

    @Test
    public void callersChannel() {
        // The five-argument form takes icon, title, text, channel id and channel name. Reading the
        // channel back shows it was created with that name.
        Notification n = post(new UnityNotification("dualmatch3", "T", "X", "events", "Events"));
        assertEquals("events", n.getChannelId());
        assertEquals("Events", manager.getNotificationChannel("events").getName());
        assertEquals("dualmatch3", iconName(n));
    }

    @Test
    public void largeIconIsScaledToTheSystemSize() {
        // Left pixel red, right pixel blue: scaling keeps the halves apart.
        UnityNotification unity = new UnityNotification("T", "X");
        // The pixels are in row order with width 2 and height 1, so element 0 is the left pixel
        // and element 1 the right one.
        unity.setLargeIcon(new int[]{Color.RED, Color.BLUE}, 2, 1);
        Bitmap icon = ((BitmapDrawable) post(unity).getLargeIcon().loadDrawable(game)).getBitmap();

        Resources res = game.getResources();
        int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
        int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
        // build() may shrink it further to its own icon size, keeping the system's shape.
        assertEquals(width * icon.getHeight(), height * icon.getWidth());
        assertEquals(Color.RED, icon.getPixel(0, 0));
        // The corners are checked because the final size is not fixed. They lie farthest from the
        // red-blue boundary, so they keep their colour after scaling.
        assertEquals(Color.BLUE, icon.getPixel(icon.getWidth() - 1, icon.getHeight() - 1));
    }

    @Test
    public void displayAndAlertOptions() {
        UnityNotification unity = new UnityNotification("T", "X");
        unity.setContentInfo("info");
        unity.setNumber(7);
        unity.setWhen(123456789L);
        long[] pattern = {0, 100, 200};
        unity.setVibrate(pattern);
        unity.setLights(Color.GREEN, 300, 400);
        unity.enableSound(true);
        Notification n = post(unity);

        assertEquals("info", n.extras.getString(Notification.EXTRA_INFO_TEXT));
        assertEquals(7, n.number);
        assertEquals(123456789L, n.when);
        assertArrayEquals(pattern, n.vibrate);
        assertEquals(Color.GREEN, n.ledARGB);
        assertEquals(300, n.ledOnMS);
        assertEquals(400, n.ledOffMS);
        // The whole field is compared, so sound must be the only default set; vibration and lights
        // come only from the explicit values above.
        assertEquals(Notification.DEFAULT_SOUND, n.defaults);
    }

    @Test
    public void soundOffClearsTheDefaults() {
        UnityNotification unity = new UnityNotification("T", "X");
        unity.enableSound(true);
        unity.enableSound(false);
        // A later enableSound(false) undoes the earlier true, leaving defaults at 0.
        assertEquals(0, post(unity).defaults);
    }

    @Test
    public void stickyIsOngoingAndStaysAfterATap() {
        UnityNotification unity = new UnityNotification("T", "X");
        unity.setSticky(true);
        Notification n = post(unity);
        // Each single flag is masked out, so other flags set by the builder do not affect the
        // result.
        assertEquals(Notification.FLAG_ONGOING_EVENT, n.flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals(0, n.flags & Notification.FLAG_AUTO_CANCEL);
    }

    @Test
    public void notStickyClosesWhenTapped() {
        UnityNotification unity = new UnityNotification("T", "X");
        unity.setSticky(false);
        Notification n = post(unity);
        assertEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
    }

    @Test
    public void tapReopensTheGame() {
        Notification n = post(new UnityNotification("T", "X"));
        // isActivityIntent confirms that the PendingIntent starts an activity rather than a
        // broadcast or a service.
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        // Required from Android 12 on.
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing GameActivity in its task
        // instead of stacking another copy on top.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void constantsAgreeWithThePackagedResourcesAndManifest() throws Exception {
        Resources res = game.getResources();
        String pkg = game.getPackageName();
        // getIdentifier resolves a resource by name at run time, as an icon lookup by name must.
        // Matching it against the compiled R fields shows that the names used in these tests exist
        // in the package.
        assertEquals(R.drawable.app_icon, res.getIdentifier("app_icon", "drawable", pkg));
        assertEquals(R.drawable.octopus, res.getIdentifier("octopus", "drawable", pkg));
        assertEquals(R.drawable.dualmatch3, res.getIdentifier("dualmatch3", "drawable", pkg));
        assertEquals(R.string.app_name, res.getIdentifier("app_name", "string", pkg));
        // The second R class must carry the same ids as the app's R, or code compiled against it
        // would point at other resources.
        assertEquals(R.drawable.octopus, com.velronia.dualmatch3.resources.R.drawable.octopus);
        assertEquals(R.drawable.dualmatch3, com.velronia.dualmatch3.resources.R.drawable.dualmatch3);
        assertEquals(R.string.app_name, com.velronia.dualmatch3.resources.R.string.app_name);
        // The application icon declared in the manifest is the same drawable the notification
        // falls back to.
        assertEquals(R.drawable.app_icon, game.getApplicationInfo().icon);
        assertEquals(res.getString(R.string.app_name), game.getApplicationInfo().loadLabel(game.getPackageManager()).toString());
        // getPermissionInfo throws NameNotFoundException when the permission is not declared,
        // which is why this method declares throws Exception.
        assertNotNull(game.getPackageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0));
    }
}
