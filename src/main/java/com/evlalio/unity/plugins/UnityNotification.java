/*
 * Builds an Android status-bar notification for the current Unity activity. Each constructor picks
 * a list of drawable names and a channel, then hands off to initialize, which creates the shared
 * builder, sets title and text, and resolves the small icon. The public setters then change that
 * one builder in place. getNotification attaches a tap intent that reopens the current activity
 * and builds the result, so setters only affect notifications built after they run. Every step
 * reads UnityPlayer.currentActivity, so an activity must be current whenever these methods are
 * called.
 */
package com.evlalio.unity.plugins;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class UnityNotification {

    /**
     * Created once in initialize; every setter and getNotification work on this same instance.
     */
    private Notification.Builder mBuilder;
    /**
     * Stays 0 until getIdentifier finds a drawable, because getIdentifier returns 0 for an unknown
     * name; the lookup loop depends on that 0 to keep searching.
     */
    private int mIconResourceId;

    /**
     * コンストラクタ
     *
     * @param title タイトル
     * @param text  テキスト
     */
    public UnityNotification(String title, String text) {

        // Lookup order: "icon" first, then "app_icon" if "icon" is absent.
        String[] icons = new String[]{"icon", "app_icon"};  // /res/darwableのアイコン
        String channelId = "default";
        String channelName = "Notification";

        initialize(title, text, icons, channelId, channelName);
    }

    /**
     * コンストラクタ
     *
     * @param icon  /res/drawable/{icon}.pngに統べてのタイプのアイコン画像を配置してください
     * @param title タイトル
     * @param text  テキスト
     */
    public UnityNotification(String icon, String title, String text) {

        // The caller's name is tried first; for example, if "bell" is missing, "icon" and then
        // "app_icon" are tried.
        String[] icons = new String[]{icon, "icon", "app_icon"};  // /res/darwableのアイコン
        String channelId = "default";
        String channelName = "Notification";

        initialize(title, text, icons, channelId, channelName);
    }

    /**
     * コンストラクタ
     *
     * @param icon  /res/drawable/{icon}.pngに統べてのタイプのアイコン画像を配置してください
     * @param title タイトル
     * @param text  テキスト
     */
    public UnityNotification(String icon, String title, String text, String channelId, String channelName) {
        String[] icons = new String[]{icon, "icon", "app_icon"};  // /res/darwableのアイコン

        initialize(title, text, icons, channelId, channelName);
    }

    /**
     * Notification.Builderの初期化
     *
     * @param title       タイトル
     * @param text        テキスト
     * @param drawableNames drawableのリソース名
     * @param channelId   チャンネルID
     * @param channelName チャンネル名
     */
    private void initialize(String title, String text, String[] drawableNames, String channelId, String channelName) {
        Context context = UnityPlayer.currentActivity;
        // Notification.Builderの生成
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a builder must name a channel, so the channel is registered before the
            // builder is created with the same id.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            // Notification managerにchannelを登録する。
            NotificationManager notificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            mBuilder = new Notification.Builder(context, channelId);
        } else {
            mBuilder = new Notification.Builder(context);
        }

        mBuilder.setContentTitle(title)
                .setContentText(text);

        // 最初に見つかったアイコンIDを取得
        for (int i = 0; mIconResourceId == 0 && i < drawableNames.length; ++i) {
            Resources resources = context.getResources();
            mIconResourceId = resources.getIdentifier(drawableNames[i], "drawable", context.getPackageName());
        }

        // アイコン画像を設定
        mBuilder = mBuilder.setSmallIcon(mIconResourceId);
    }

    /**
     * ビットマップをセット
     */
    public void setLargeIcon(int[] pixels, int width, int height) {
        // pixels holds one ARGB int per pixel, row by row; Bitmap.createBitmap throws
        // IllegalArgumentException if it is shorter than width*height or if either size is not
        // positive.
        Bitmap largeIcon = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);

        // 通知アイコンのサイズにビットマップをスケーリングします。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Resources res = UnityPlayer.currentActivity.getResources();
            // getDimension returns device pixels as a float, which the cast truncates.
            int largeIconHeight = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
            int largeIconWidth = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
            // Width and height are scaled independently, so a non-square source is stretched;
            // false selects unfiltered scaling.
            largeIcon = Bitmap.createScaledBitmap(largeIcon, largeIconWidth, largeIconHeight, false);
        }

        setLargeIcon(largeIcon);
    }

    /**
     * ビットマップをセット
     */
    private void setLargeIcon(Bitmap bitmap) {
        mBuilder = mBuilder.setLargeIcon(bitmap);
    }

    /**
     * ContentInfoをセット
     */
    public void setContentInfo(String info) {
        mBuilder = mBuilder.setContentInfo(info);
    }

    /**
     * 番号を設定
     */
    public void setNumber(int num) {
        mBuilder = mBuilder.setNumber(num);
    }

    /**
     * 通知の時刻をセット
     *
     * @param when ミリ秒
     */
    public void setWhen(long when) {
        mBuilder = mBuilder.setWhen(when);
    }

    /**
     * バイブレーションをセット
     */
    public void setVibrate(long[] pattern) {
        mBuilder = mBuilder.setVibrate(pattern);
    }

    /**
     * LEDの点灯パターンをセット
     */
    public void setLights(int argb, int onMs, int offMs) {
        mBuilder = mBuilder.setLights(argb, onMs, offMs);
    }

    /**
     * 通知をユーザーが消去できないようにするかをセットします
     *
     * @param sticky trueで通知を消去できないようにし、タップでも閉じないようにします
     */
    public void setSticky(boolean sticky) {
        // The two flags are always opposite: sticky=true turns off cancel-on-tap and marks the
        // notification ongoing, so the user cannot swipe it away.
        mBuilder.setAutoCancel(!sticky);
        mBuilder.setOngoing(sticky);
    }

    /**
     * 音を鳴らすかセットする
     */
    public void enableSound(boolean sound) {
        // setDefaults replaces the whole defaults mask, so false clears any default sound.
        mBuilder.setDefaults(sound ? Notification.DEFAULT_SOUND : 0);
    }

    /**
     * Notificationを取得
     */
    public Notification getNotification() {
        Context context = UnityPlayer.currentActivity;
        // The tap intent targets the runtime class of the current activity, whatever subclass
        // Unity is running.
        Class<?> cls = UnityPlayer.currentActivity.getClass();
        Intent intent = new Intent(context, cls);

        // 既存のActivityより上のActivityを閉じる
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // PendingIntentの作成 (from API 31 a mutability flag is required; FLAG_IMMUTABLE exists from API 23)
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        // Set here rather than in initialize, so the intent always targets the activity current at
        // build time.
        mBuilder.setContentIntent(contentIntent);

        // Notificationの取得
        return mBuilder.build();
    }
}
