package jp.obtarel.sakasho.core.kokuryu;

import android.content.Context;
import android.content.Intent;

/**
 * プッシュ通知を受信した際に呼び出されるコールバック
 */
public interface SakashoPushNotificationListener {
    /**
     * プッシュ通知を受信し、アプリが前面にある状態の時に呼ばれるコールバック
     * @param context コンテキスト
     * @param intent プッシュ通知の情報
     */
    public void onForegroundReceived(Context context, Intent intent);
    /**
     * プッシュ通知を受信し、アプリが背面にある状態の時に呼ばれるコールバック
     * @param context コンテキスト
     * @param intent プッシュ通知の情報
     */
    public void onBackgroundReceived(Context context, Intent intent);
    /**
     * プッシュ通知によってアプリの起動やアプリが前面に戻されると呼ばれるコールバック
     * @param intent プッシュ通知の情報
     */
    public void onNewIntent(Intent intent);
}
