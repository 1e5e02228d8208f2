/*
 * Stand-in for the engine's device check (the engine is not rebuilt): it answers false.
 */
package org.cocos2dx.lib;

import android.content.Context;

public final class a_2 {
    private a_2() {
    }

    public static boolean a(Context context) {
        return false;
    }
}
