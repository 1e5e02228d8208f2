/*
 * Opens Mobage screens on request: the community dashboard, the contact, legal and agreement
 * documents, and the logout dialog. Every completion callback is empty, so native callers learn
 * nothing about dismissal or the logout outcome.
 */
package com.obtarel.denarangers;

import com.mobage.android.Mobage;
import com.mobage.android.social.common.Service;

public class MobageMisc {
	protected static final String TAG = MobageMisc.class.getSimpleName();

	public static void OpenDashboard()
	{
		Service.showCommunityUI(new Service.OnDialogComplete() {

		    @Override
		    public void onDismiss()
		    {
		    }
		});
	}

	public static void OpenInquiry()
	{
		// The three document methods differ only in the DocumentType passed to openDocument.
		com.mobage.android.social.jp.Service.openDocument(com.mobage.android.social.jp.Service.DocumentType.CONTACT, new com.mobage.android.social.jp.Service.OnDialogComplete() {

		    @Override
		    public void onDismiss()
		    {
		    }
		});


	}
	
	public static void OpenLegal()
	{
		com.mobage.android.social.jp.Service.openDocument(com.mobage.android.social.jp.Service.DocumentType.LEGAL, new com.mobage.android.social.jp.Service.OnDialogComplete() {

		    @Override
		    public void onDismiss()
		    {
		    }
		});
		
	}
	
	public static void OpenAgreement()
	{
		com.mobage.android.social.jp.Service.openDocument(com.mobage.android.social.jp.Service.DocumentType.AGREEMENT, new com.mobage.android.social.jp.Service.OnDialogComplete() {

		    @Override
		    public void onDismiss()
		    {
		    }
		});
	}
	
	public static void Logout()
	{
		// Returns at once; success and cancel are both ignored, so the caller cannot tell whether
		// the user logged out.
		Mobage.showLogoutDialog ( new Mobage.OnLogoutComplete() {

				@Override
			    public void onSuccess()
				{
				}

			    @Override
			    public void onCancel()
				{
				}
		});
	}
}
