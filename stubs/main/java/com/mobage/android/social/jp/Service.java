/*
 * Stand-in for the Mobage SDK (platform, sign-in and billing; not rebuilt): document dialogs, dismissed at once.
 */
package com.mobage.android.social.jp;

public final class Service {
    private Service() {
    }

    public enum DocumentType {
        CONTACT, LEGAL, AGREEMENT
    }

    public interface OnDialogComplete {
        void onDismiss();
    }

    public static void openDocument(DocumentType type, OnDialogComplete listener) {
        listener.onDismiss();
    }
}
