/*
 * Static campaign calls that wrap the success and error callbacks in one
 * SuccessErrorCallbackAdapter and forward the paging, id and serial-code arguments to CampaignApi
 * unchanged.
 */
package jp.obtarel.sakasho.api;

import unnamed.CampaignApi;
import unnamed.SuccessErrorCallbackAdapter;

public class SakashoCampaign {

	/**
	 * Group id sent when the caller gives none; the four-parameter useCampaignSerialCode overload
	 * supplies it.
	 */
	public static final int SERIAL_CODE_GROUP_ID_AUTO_DETECT = -1;

	private SakashoCampaign() {
		// NOP
	}

	public static void getCampaigns(int page, int perPage, SakashoSystem.OnSuccess success,
			SakashoSystem.OnError error) {

		SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(success, error);
		CampaignApi.listCampaigns(page, perPage, callback);
	}

	public static void getCampaignRecord(int id, SakashoSystem.OnSuccess success, SakashoSystem.OnError error) {

		SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(success, error);
		CampaignApi.getCampaign(id, callback);
	}

	public static void useCampaignSerialCode(int id, String code, int groupId, SakashoSystem.OnSuccess success,
			SakashoSystem.OnError error) {

		SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(success, error);
		CampaignApi.redeemSerialCode(id, code, groupId, callback);
	}

	/**
	 * Delegates to the five-parameter overload with SERIAL_CODE_GROUP_ID_AUTO_DETECT (-1) as the
	 * group id, so both overloads reach redeemSerialCode.
	 */
	public static void useCampaignSerialCode(int id, String code, SakashoSystem.OnSuccess success,
			SakashoSystem.OnError error) {
		useCampaignSerialCode(id, code, SERIAL_CODE_GROUP_ID_AUTO_DETECT, success, error);
	}
}
