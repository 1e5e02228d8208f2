/*
 * Passes a template name, unchecked, to TemplateApi.renderTemplate with the success and error
 * callbacks wrapped together in one SuccessErrorCallbackAdapter; instances cannot be created.
 */
package jp.obtarel.sakasho.api;

import unnamed.SuccessErrorCallbackAdapter;
import unnamed.TemplateApi;

public class SakashoCommonTemplate {

	private SakashoCommonTemplate() {
		// NOP
	}

	public static void getCommonTemplate(String templateName, SakashoSystem.OnSuccess success,
			SakashoSystem.OnError error) {

		SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(success, error);
		TemplateApi.renderTemplate(templateName, callback);
	}
}
