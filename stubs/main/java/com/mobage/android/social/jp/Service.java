/*
 * Stand-in for the Mobage SDK (platform, sign-in and billing; not rebuilt): document dialogs, each printed as a line
 * and dismissed at once.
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
        System.out.println("[mobage] open document " + type);
        listener.onDismiss();
    }
}
