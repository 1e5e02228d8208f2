/*
 * Shows incoming push messages: a centred long toast while the app is in the foreground, and a
 * system notification otherwise. The background path builds a notification that reopens the app's
 * launch activity with the message and extras copied into the intent. It picks a small icon by
 * falling back through several drawable names and optionally sets a large icon, either downloaded
 * from a URL on a background task or loaded from a named drawable. The notification is posted with
 * collapse_key as its tag and one shared id.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;
import jp.obtarel.sakasho.core.kokuryu.SakashoPushNotificationListener;

public final class PushNotificationReceiver
        implements SakashoPushNotificationListener
{
    private static final String TAG = SakashoPushNotificationListener.class
            .getSimpleName();

    @Override
    public final void onForegroundReceived(final Context context,
            final Intent intent)
    {
        // This expects the intent to carry extras and shows their "message" string.
        final Toast toast = Toast.makeText(context, intent.getExtras()
                .getString("message"),
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public final void onBackgroundReceived(final Context context,
            final Intent intent)
    {
        final Bundle extras = intent.getExtras();

        final NotificationManager systemService =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification reopens the launch activity with the message and extras strings
        // attached for the app to read.
        final Intent i = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName())
                .putExtra("message", extras.getString("message"))
                .putExtra("extras", extras.getString("extras"));

        // Using the current time, truncated to int, as the request code keeps each PendingIntent
        // distinct. That way FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier
        // notification still showing.
        final PendingIntent contentIntent =
                PendingIntent.getActivity(context,
                        (int) System.currentTimeMillis(), i,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        // Icons are tried in order: the push's small_icon_name, then the drawables icon, app_icon
        // and ic_launcher. getIdentifier returns 0 for an unknown name, which triggers the next
        // try, and if all miss, 0 is passed to setSmallIcon.
        int smallIconId = 0;
        if (extras.getString("small_icon_name") != null) {
            smallIconId = context.getResources().getIdentifier(
                    extras.getString("small_icon_name"), "drawable",
                    context.getPackageName());
        }
        if (smallIconId == 0) {
            smallIconId = context.getResources().getIdentifier("icon",
                    "drawable",
                    context.getPackageName());
        }
        if (smallIconId == 0) {
            smallIconId = context.getResources().getIdentifier("app_icon",
                    "drawable",
                    context.getPackageName());
        }
        if (smallIconId == 0) {
            smallIconId = context.getResources().getIdentifier("ic_launcher",
                    "drawable",
                    context.getPackageName());
        }

        // DEFAULT_ALL enables the default sound, vibration and lights, and auto-cancel removes the
        // notification once it is tapped.
        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(smallIconId)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setTicker(extras.getString("message"))
                        .setContentIntent(contentIntent)
                        .setContentTitle(extras.getString("message_title"))
                        .setContentText(extras.getString("message"));

        // A URL takes priority over large_icon_name, and in that case nothing is posted until the
        // download task finishes.
        if (extras.getString("large_icon_url") != null) {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object... params)
                {
                    return downloadBitmap(extras.getString("large_icon_url"));
                }

                @Override
                protected void onPostExecute(Object bitmap)
                {
                    // A failed download arrives here as null, and the notification is still
                    // posted, without a large icon.
                    builder.setLargeIcon((Bitmap) bitmap);
                    // Tag "collapse_key" with one fixed id means a new push with the same collapse
                    // key replaces the earlier notification, while different keys stay side by
                    // side.
                    systemService.notify(
                            extras.getString("collapse_key"),
                            SakashoPushNotificationReceiver.C2DM_BASE_RECEIVER_NOTIFICATION_ID,
                            builder.build());
                }
            }.execute();
        } else {
            if (extras.getString("large_icon_name") != null) {
                final int largeIconId = context.getResources().getIdentifier(
                        extras.getString("large_icon_name"),
                        "drawable",
                        context.getPackageName());
                final Bitmap bitmap = BitmapFactory.decodeResource(
                        context.getResources(),
                        largeIconId);
                builder.setLargeIcon(bitmap);
            }
            systemService.notify(
                    extras.getString("collapse_key"),
                    SakashoPushNotificationReceiver.C2DM_BASE_RECEIVER_NOTIFICATION_ID,
                    builder.build());
        }
    }

    /**
     * Opens a connection to the URL and decodes the stream into a bitmap. Any exception, including
     * a malformed URL, gives null, and decodeStream also returns null for data that is not an
     * image. It blocks on the network, which is why it runs in doInBackground here.
     */
    static Bitmap downloadBitmap(final String url)
    {
        final Bitmap image;
        try {
            final URL aURL = new URL(url);
            final HttpURLConnection conn =
                    (HttpURLConnection) aURL.openConnection();
            conn.setDoInput(true);
            conn.connect();
            final InputStream is = conn.getInputStream();
            image = BitmapFactory.decodeStream(is);
        } catch (final MalformedURLException e1) {
            return null;
        } catch (final Exception e) {
            return null;
        }
        return image;
    }

    @Override
    public final void onNewIntent(final Intent intent)
    {
    }
}
