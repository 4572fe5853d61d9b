/*
 * Holds the UI styling that screens read: colors for the drawer, header, footer and buttons,
 * drawer icons, and localized labels for the drawer entries and two configurable buttons. set_data
 * picks one of two color sets by theme name and chooses labels from the button-theme names,
 * reading strings from the app resources; the constructor applies the defaults through the same
 * call. Fields are public and mutable, and each set_data call overwrites every one of them.
 */
package jp.gartador.oakhair.data;

import android.content.Context;
import android.content.res.Resources;

import jp.gartador.oakhair.R;

//*********************************
//テーマ(ドロワー・ヘッダー・フッターの色、ボタンのアイコンと文言)
//ThemaData
//*********************************
public class ThemaData
{
	//==========================
	//変数
	//==========================
	private final Resources resources;

	// ドロワーボタン(アイコン・押下時アイコン・文言)
	public int BTN_NAVIGATION_MENU_HOME, BTN_NAVIGATION_MENU_HOME_SELECTED;
	public int BTN_NAVIGATION_MENU_MEMBERS, BTN_NAVIGATION_MENU_MEMBERS_SELECTED;
	public int BTN_NAVIGATION_MENU_STAMP, BTN_NAVIGATION_MENU_STAMP_SELECTED;
	public int BTN_NAVIGATION_MENU_HISTORY, BTN_NAVIGATION_MENU_HISTORY_SELECTED;
	public int BTN_NAVIGATION_MENU_NEWS, BTN_NAVIGATION_MENU_NEWS_SELECTED;
	public int BTN_NAVIGATION_MENU_MENU, BTN_NAVIGATION_MENU_MENU_SELECTED;
	public int BTN_NAVIGATION_MENU_INTRODUCE, BTN_NAVIGATION_MENU_INTRODUCE_SELECTED;
	public int BTN_NAVIGATION_MENU_ACCESS, BTN_NAVIGATION_MENU_ACCESS_SELECTED;
	public int BTN_NAVIGATION_MENU_WEB, BTN_NAVIGATION_MENU_WEB_SELECTED;
	public int BTN_NAVIGATION_MENU_COUPON, BTN_NAVIGATION_MENU_COUPON_SELECTED;
	public int BTN_NAVIGATION_MENU_SETTING, BTN_NAVIGATION_MENU_SETTING_SELECTED;
	/**
	 * Only the stamp and web labels vary with the arguments of set_data; the others are fixed
	 * string resources.
	 */
	public String BTN_NAVIGATION_MENU_HOME_TXT, BTN_NAVIGATION_MENU_MEMBERS_TXT, BTN_NAVIGATION_MENU_STAMP_TXT,
			BTN_NAVIGATION_MENU_HISTORY_TXT, BTN_NAVIGATION_MENU_NEWS_TXT, BTN_NAVIGATION_MENU_MENU_TXT,
			BTN_NAVIGATION_MENU_INTRODUCE_TXT, BTN_NAVIGATION_MENU_ACCESS_TXT, BTN_NAVIGATION_MENU_WEB_TXT,
			BTN_NAVIGATION_MENU_COUPON_TXT, BTN_NAVIGATION_MENU_SETTING_TXT;

	// ドロワー
	public int DRAWER_COLOR;				//背景
	public int DRAWER_TEXT_COLOR;			//文字
	public int DRAWER_SELECTED_COLOR;		//選択中の背景
	public int DRAWER_SEPARATOR_COLOR;		//区切り線(0はなし)

	// 画面下部の模様(0はなし)
	public int APP_UNDER_PATTERN;

	// ヘッダー
	public boolean NAVIGATION_NO_SHADOW;	//影なし
	public int NAVIGATION_COLOR;			//背景
	public int NAVIGATION_TEXT_COLOR;		//ボタン文字

	// フッター・ボタン
	public int FOOTER_COLOR;				//背景
	public int FOOTER_TEXT_COLOR;			//文字
	public int FOOTER_SELECTED_COLOR;		//選択中の背景
	public int BUTTON_COLOR;				//画面内ボタンの背景
	public int BUTTON_TEXT_COLOR;			//画面内ボタンの文字
	public int BADGE_COLOR;					//未読バッジ

	// トップ右上ボタン・フッター中央ボタンの文言
	public String TOP_RIGHT_TXT;
	public String FOOTER_CENTER_TXT;

	//==========================
	//関数
	//==========================
	public ThemaData(Context context)
	{
		// Kept so set_data can resolve strings each time it is called.
		resources = context.getResources();
		// Empty names hit every fallback: the wood colors, the homepage web label, the reserve
		// footer label, the history top-right label and the plain stamp label.
		set_data("", "", "", false);
	}

	/**
	 * Sets the theme: thema_no is the theme name ("wood", "mono"; others fall back to "wood"),
	 * top_right_no and bottom_center_no the button themes ("Mail", "Twitter", "Menu", "Payment"),
	 * s2w_flg that the stamp entry opens the web page.
	 */
	public void set_data(String thema_no, String top_right_no, String bottom_center_no, boolean s2w_flg)
	{
		// Only the exact, case-sensitive "mono" selects this set; "mono".equals also tolerates a
		// null thema_no.
		if( "mono".equals(thema_no) )
		{
			DRAWER_COLOR           = 0xFF262626;
			DRAWER_TEXT_COLOR      = 0xFFEEEEEE;
			DRAWER_SELECTED_COLOR  = 0xFF5E5E5E;
			DRAWER_SEPARATOR_COLOR = 0;
			APP_UNDER_PATTERN      = 0;
			NAVIGATION_NO_SHADOW   = true;
			NAVIGATION_COLOR       = 0xFF111111;
			NAVIGATION_TEXT_COLOR  = 0xFFFFFFFF;
			FOOTER_COLOR           = 0xFF111111;
			FOOTER_TEXT_COLOR      = 0xFFFFFFFF;
			FOOTER_SELECTED_COLOR  = 0xFF4A4A4A;
			BUTTON_COLOR           = 0xFF333333;
			BUTTON_TEXT_COLOR      = 0xFFFFFFFF;
		}
		else
		{
			// Any other value, null included, uses these colors and the under-pattern drawable.
			DRAWER_COLOR           = 0xFF3E2A1E;
			DRAWER_TEXT_COLOR      = 0xFFF3E9DC;
			DRAWER_SELECTED_COLOR  = 0xFF8B5A2B;
			DRAWER_SEPARATOR_COLOR = 0xFF5C4030;
			APP_UNDER_PATTERN      = R.drawable.under_pattern;
			NAVIGATION_NO_SHADOW   = false;
			NAVIGATION_COLOR       = 0xFF5B3A24;
			NAVIGATION_TEXT_COLOR  = 0xFFFFFFFF;
			FOOTER_COLOR           = 0xFF4A2F1D;
			FOOTER_TEXT_COLOR      = 0xFFF3E9DC;
			FOOTER_SELECTED_COLOR  = 0xFFB07A45;
			BUTTON_COLOR           = 0xFF8B5A2B;
			BUTTON_TEXT_COLOR      = 0xFFFFFFFF;
		}
		// The badge color is the same for both themes.
		BADGE_COLOR = 0xFFD32F2F;

		// Every drawer entry shares one icon and one pressed icon whichever theme is chosen; the
		// chained assignment gives all eleven fields the same resource ID.
		BTN_NAVIGATION_MENU_HOME      = BTN_NAVIGATION_MENU_MEMBERS = BTN_NAVIGATION_MENU_STAMP
				= BTN_NAVIGATION_MENU_HISTORY = BTN_NAVIGATION_MENU_NEWS = BTN_NAVIGATION_MENU_MENU
				= BTN_NAVIGATION_MENU_INTRODUCE = BTN_NAVIGATION_MENU_ACCESS = BTN_NAVIGATION_MENU_WEB
				= BTN_NAVIGATION_MENU_COUPON = BTN_NAVIGATION_MENU_SETTING = R.drawable.menu_icon;
		BTN_NAVIGATION_MENU_HOME_SELECTED = BTN_NAVIGATION_MENU_MEMBERS_SELECTED = BTN_NAVIGATION_MENU_STAMP_SELECTED
				= BTN_NAVIGATION_MENU_HISTORY_SELECTED = BTN_NAVIGATION_MENU_NEWS_SELECTED = BTN_NAVIGATION_MENU_MENU_SELECTED
				= BTN_NAVIGATION_MENU_INTRODUCE_SELECTED = BTN_NAVIGATION_MENU_ACCESS_SELECTED = BTN_NAVIGATION_MENU_WEB_SELECTED
				= BTN_NAVIGATION_MENU_COUPON_SELECTED = BTN_NAVIGATION_MENU_SETTING_SELECTED = R.drawable.menu_icon_selected;

		BTN_NAVIGATION_MENU_HOME_TXT      = resources.getString(R.string.drawer_home);
		BTN_NAVIGATION_MENU_MEMBERS_TXT   = resources.getString(R.string.drawer_member);
		// s2w_flg only changes the stamp entry's label here.
		BTN_NAVIGATION_MENU_STAMP_TXT     = resources.getString(s2w_flg ? R.string.drawer_stamp_web : R.string.drawer_stamp);
		BTN_NAVIGATION_MENU_HISTORY_TXT   = resources.getString(R.string.drawer_history);
		BTN_NAVIGATION_MENU_NEWS_TXT      = resources.getString(R.string.drawer_news);
		BTN_NAVIGATION_MENU_MENU_TXT      = resources.getString(R.string.drawer_menu);
		BTN_NAVIGATION_MENU_INTRODUCE_TXT = resources.getString(R.string.drawer_introduce);
		BTN_NAVIGATION_MENU_ACCESS_TXT    = resources.getString(R.string.drawer_access);
		BTN_NAVIGATION_MENU_COUPON_TXT    = resources.getString(R.string.drawer_coupon);
		BTN_NAVIGATION_MENU_SETTING_TXT   = resources.getString(R.string.drawer_setting);

		// 決済・予約・ホームページ
		if( "Payment".equals(bottom_center_no) )
		{
			// Payment sets both the drawer web entry and the footer center to the payment label.
			BTN_NAVIGATION_MENU_WEB_TXT = resources.getString(R.string.drawer_web_payment);
			FOOTER_CENTER_TXT           = resources.getString(R.string.drawer_web_payment);
		}
		else
		{
			// Reserve gives the reserve label, and any other value, null included, the homepage
			// label.
			BTN_NAVIGATION_MENU_WEB_TXT = resources.getString("Reserve".equals(bottom_center_no) ?
					R.string.drawer_web_reserve : R.string.drawer_web_homepage);
			// The footer center shows the reserve label for every value except Payment, even when
			// the drawer entry says homepage.
			FOOTER_CENTER_TXT           = resources.getString(R.string.drawer_web_reserve);
		}

		// トップ右上(メール・Twitter・メニュー・来店履歴)
		if( "Mail".equals(top_right_no) )
		{
			// Button-theme names are compared exactly and case-sensitively.
			TOP_RIGHT_TXT = resources.getString(R.string.top_right_mail);
		}
		else if( "Twitter".equals(top_right_no) )
		{
			TOP_RIGHT_TXT = resources.getString(R.string.top_right_twitter);
		}
		else if( "Menu".equals(top_right_no) )
		{
			// Menu reuses the drawer's menu label.
			TOP_RIGHT_TXT = resources.getString(R.string.drawer_menu);
		}
		else
		{
			// Any unlisted name, null included, falls back to the history label.
			TOP_RIGHT_TXT = resources.getString(R.string.drawer_history);
		}
	}
}
