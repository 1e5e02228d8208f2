/*
 * Forwards posting requests to the PostMessageSNS library and reports results through native
 * callbacks. Each public Post2* method records the chosen service in sMethodType, packs its
 * arguments into a String array and queues it to the Handler built in Initialize. The handler
 * unpacks the array by position and calls the matching ForHandler method, which reports false at
 * once if the library call fails. A true result arrives later through onActivityResult, which
 * picks the callback from sMethodType. Initialize must run before any Post2* call, because
 * sHandler starts as null.
 */
package com.obtarel.postMessageSNSCppLib;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.mobage.android.postmessagesns.PostMessageSNS;

public class PMSNSClientService {
	private static final String TAG = PMSNSClientService.class.getName();

	public static final int METHOD_TYPE_UNKNOWN = 0;
	public static final int METHOD_TYPE_TWITTER = 1;
	public static final int METHOD_TYPE_LINE = 2;
	public static final int METHOD_TYPE_MAIL = 3;
	public static final int METHOD_TYPE_FACEBOOK = 4;

	public static final int HANDLER_POST_TO_TWITTER = 1;
	public static final int HANDLER_POST_TO_LINE = 2;
	public static final int HANDLER_POST_TO_MAIL = 3;

	public static final int HANDLER_POST_TO_FACEBOOK = 4;

	private static Activity sActivity = null;
	/**
	 * Holds only the most recently requested service, so if two posts are queued before a result
	 * arrives, onActivityResult reports for the later one.
	 */
	private static int sMethodType = METHOD_TYPE_UNKNOWN;
	private static Handler sHandler = null;

	public static void Initialize(Activity activity) {
		sActivity = activity;

		// The no-argument Handler binds to the looper of the calling thread, so the posts run on
		// whichever thread called Initialize.
		sHandler = new Handler() {
			public void handleMessage(Message msg) {
				String[] message = null;
				switch (msg.what) {
				case HANDLER_POST_TO_TWITTER:
					// The array layout is set by the matching Post2* method; here index 0 is the
					// title and index 1 is the tag.
					message = (String[]) msg.obj;
					Post2TwitterForHandler(message[0], message[1]);
					break;
				case HANDLER_POST_TO_LINE:
					message = (String[]) msg.obj;
					Post2LINEForHandler(message[0], message[1]);
					break;
				case HANDLER_POST_TO_MAIL:
					message = (String[]) msg.obj;
					Post2MailForHandler(message[0], message[1], message[2]);
					break;
				case HANDLER_POST_TO_FACEBOOK:
					message = (String[]) msg.obj;
					Post2FacebookForHandler(message[0], message[1], message[2],
							message[3]);
					break;
				default:
					break;
				}
			}
		};
	}

	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only request code 1000 is handled, and resultCode and data are never read, so any result
		// with this code reports true.
		if (requestCode == 1000) {
			switch (sMethodType) {
			case METHOD_TYPE_TWITTER:
				callNativePost2TwitterCallback(true);
				break;
			case METHOD_TYPE_LINE:
				callNativePost2LINECallback(true);
				break;
			case METHOD_TYPE_MAIL:
				callNativePost2MailCallback(true);
				break;
			case METHOD_TYPE_FACEBOOK:
				callNativePost2FacebookCallback(true);
				break;
			default:
				break;
			}
		}
	}

	public static boolean Post2Twitter(final String title, final String tag) {
		sMethodType = METHOD_TYPE_TWITTER;

		Message message = new Message();
		message.what = HANDLER_POST_TO_TWITTER;
		message.obj = new String[] { title, tag };
		sHandler.sendMessage(message);

		// The true return only means the message was queued; the posting outcome comes later
		// through a native callback.
		return true;
	}

	private static void Post2TwitterForHandler(final String title,
			final String tag) {
		// On a false return the failure callback fires here; on success nothing is sent until
		// onActivityResult runs.
		if (!PostMessageSNS.postMessage2Twitter(title, tag, sActivity)) {
			callNativePost2TwitterCallback(false);
		}
	}

	public static boolean Post2LINE(final String title, final String tag) {
		sMethodType = METHOD_TYPE_LINE;

		Message message = new Message();
		message.what = HANDLER_POST_TO_LINE;
		message.obj = new String[] { title, tag };
		sHandler.sendMessage(message);

		return true;
	}

	private static void Post2LINEForHandler(final String title, final String tag) {
		sMethodType = METHOD_TYPE_LINE;
		if (!PostMessageSNS.postMessage2LINE(title, tag, sActivity)) {
			callNativePost2LINECallback(false);
		}
	}

	public static boolean Post2Mail(final String subject, final String text,
			final String tag) {
		sMethodType = METHOD_TYPE_MAIL;

		Message message = new Message();
		message.what = HANDLER_POST_TO_MAIL;
		message.obj = new String[] { subject, text, tag };
		sHandler.sendMessage(message);

		return true;
	}

	public static void Post2MailForHandler(final String subject,
			final String text, final String tag) {
		sMethodType = METHOD_TYPE_MAIL;

		if (false == PostMessageSNS.postMessage2Mail(subject, text, tag,
				sActivity)) {
			callNativePost2MailCallback(false);
		}
	}

	public static boolean Post2Facebook(final String title,
			final String description, final String time, final String tag) {
		sMethodType = METHOD_TYPE_FACEBOOK;

		Message message = new Message();
		message.what = HANDLER_POST_TO_FACEBOOK;
		// The order must match indices 0 to 3 as read in handleMessage, for example time goes in
		// index 2.
		message.obj = new String[] { title, description, time, tag };
		sHandler.sendMessage(message);

		return true;
	}

	public static void Post2FacebookForHandler(final String title,
			final String description, final String time, final String tag) {
		sMethodType = METHOD_TYPE_FACEBOOK;
		if (!PostMessageSNS.postMessage2Facebook(title, description, time, tag,
				sActivity)) {
			callNativePost2FacebookCallback(false);
		}
	}

	/**
	 * Each callback is declared native; the Java side passes false from the ForHandler methods and
	 * true from onActivityResult.
	 */
	private static native void callNativePost2TwitterCallback(boolean ret);

	private static native void callNativePost2LINECallback(boolean ret);

	private static native void callNativePost2MailCallback(boolean ret);

	private static native void callNativePost2FacebookCallback(boolean ret);
}
