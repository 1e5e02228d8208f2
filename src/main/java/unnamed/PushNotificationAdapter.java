/*
 * Bridges SDK push-notification callbacks to a public listener: each of the three callbacks turns
 * the raw Intent into a SakashoPushNotificationPayload with build and passes it on, keeping the
 * foreground, background and new-intent cases apart and forwarding the Context where one is given.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import jp.obtarel.sakasho.api.SakashoPushNotification;
import jp.obtarel.sakasho.api.SakashoPushNotificationPayload;
import jp.obtarel.sakasho.core.kokuryu.SakashoPushNotificationListener;

public class PushNotificationAdapter implements SakashoPushNotificationListener {
    private static final String TAG = PushNotificationAdapter.class.getSimpleName();

    /**
     * Must be non-null, since every callback calls it without a check.
     */
    private final SakashoPushNotification.PushNotificationListener listener;

    public PushNotificationAdapter(SakashoPushNotification.PushNotificationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onForegroundReceived(Context context, Intent intent) {
        listener.onForegroundReceived(context, SakashoPushNotificationPayload.build(intent));
    }

    @Override
    public void onBackgroundReceived(Context context, Intent intent) {
        listener.onBackgroundReceived(context, SakashoPushNotificationPayload.build(intent));
    }

    @Override
    public void onNewIntent(Intent intent) {
        // No Context is forwarded because this callback receives none.
        listener.onNewIntent(SakashoPushNotificationPayload.build(intent));
    }
}
