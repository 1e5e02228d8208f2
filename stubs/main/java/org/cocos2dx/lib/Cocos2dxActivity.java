/*
 * Stand-in for the cocos2d-x engine's activity (the engine is not rebuilt): its content is a
 * FrameLayout holding the view that onCreateView makes.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity current;
    private static int iconId;
    private static int appNameId;

    public abstract View onCreateView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        FrameLayout frame = new FrameLayout(this);
        // The engine's activity also adds a text-input view and sets a renderer; here the made
        // view is only framed.
        frame.addView(onCreateView());
        setContentView(frame);
    }

    public static void setResourceID(int icon, int appName) {
        iconId = icon;
        appNameId = appName;
    }

    public static void setKeepScreenOn(boolean keepOn) {
        if (current == null) {
            return;
        }
        if (keepOn) {
            current.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            current.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
