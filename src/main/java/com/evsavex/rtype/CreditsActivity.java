package com.evsavex.rtype;

/**
 * Credits screen, opened from the settings screen: the help screen's behaviour with the
 * credits layout and page.
 */
public class CreditsActivity extends HelpActivity {

	public CreditsActivity() {
		layoutId = R.layout.credits_screen;
		textId = R.id.html_credits;
		backId = R.id.button_back_credits;
		page = "credits.html";
	}
}
