/*
 * Stand-in for the Facebook SDK 3 (a sign-in service, not rebuilt): the native share dialog, which is never present here (canPresentShareDialog answers false).
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;

public class FacebookDialog {
    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return false;
    }

    public void present() {
    }

    public static class ShareDialogBuilder {
        public ShareDialogBuilder(Activity activity) {
        }

        public ShareDialogBuilder setName(String name) {
            return this;
        }

        public ShareDialogBuilder setCaption(String caption) {
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            return this;
        }

        public ShareDialogBuilder setLink(String link) {
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog();
        }
    }
}
