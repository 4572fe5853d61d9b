/*
 * Draws a fixed five-button footer bar, with the buttons placed side by side by left margin inside
 * one frame, and a badge for the unread coupon count pinned over the coupon button. Other screens
 * call set_selected or reset_state to highlight a button, update_badge to refresh the count, and
 * show_self to hide or show the bar. set_selected and show_self store their value before touching
 * views, and do_layout reapplies both, along with the badge count, once it builds the bar. The
 * inflated view is kept across view recreation and dropped only in onDestroy.
 */
package jp.gartador.oakhair.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;

/**
 * The footer: coupon, access, the centre button (payment page or reservation), menu and
 * settings. A screen marks its button with set_selected(index), index = position from the left
 * (0 coupon, 1 access, 2 centre, 3 menu, 4 settings); reset_state clears the mark. The coupon
 * button carries the unread coupon count.
 */
public class FooterFragment extends AbstractCommonFragment
{
	Resources resource;
	RootActivityImpl root;
	RelativeLayout root_view;
	/**
	 * do_layout fills this array in left-to-right order; set_state treats a null entry as meaning
	 * the buttons are not built yet.
	 */
	Button[] buttons = new Button[5];
	TextView badge;

	// 選択中のボタン(-1はなし)
	int selected = -1;
	/**
	 * Kept so that a show_self call made before the layout exists is applied at the end of
	 * do_layout.
	 */
	boolean isShow = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TAG = "FooterFragment";

		root = (RootActivityImpl)getActivity();
		resource = getActivity().getResources();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if(root_view != null)
		{
			// A view can have only one parent, so the kept view is detached from its old container
			// before being returned for reuse; adding it again while still attached would throw.
			ViewGroup p = (ViewGroup)root_view.getParent();
			if(p != null)
			{
				p.removeView(root_view);
			}
		}
		else if(savedInstanceState == null)
		{
			root_view = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.fragment_footer, null);
			do_layout();
		}
		return root_view;
	}

	@Override
	public void onDestroy()
	{
		if(root_view != null)
		{
			root_view.removeAllViews();
			root_view = null;
		}
		super.onDestroy();
	}

	private void do_layout()
	{
		int height = (int)root.getFOOTER_HEIGHT();
		// Each button gets a fifth of the device width; with a width of 1080 that is 216, so
		// button i starts at 216 × i: 0, 216, 432, 648, 864.
		int width = (int)(root.getDEVICE_WIDTH() / buttons.length);

		FrameLayout frame = (FrameLayout)root_view.findViewById(R.id.footer_frame);
		frame.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		frame.setBackgroundColor(RootActivityImpl.thema.FOOTER_COLOR);

		// The ids and txt arrays share their index with buttons, and must keep the order used by
		// on_tap and set_selected.
		int[] ids = {R.id.footer_coupon, R.id.footer_access, R.id.footer_center, R.id.footer_menu, R.id.footer_setting};
		String[] txt = {
				RootActivityImpl.thema.BTN_NAVIGATION_MENU_COUPON_TXT,
				RootActivityImpl.thema.BTN_NAVIGATION_MENU_ACCESS_TXT,
				RootActivityImpl.thema.FOOTER_CENTER_TXT,
				RootActivityImpl.thema.BTN_NAVIGATION_MENU_MENU_TXT,
				RootActivityImpl.thema.BTN_NAVIGATION_MENU_SETTING_TXT
		};
		for(int i = 0; i < buttons.length; i++)
		{
			final int idx = i;
			Button button = new Button(getActivity());
			button.setId(ids[i]);
			button.setText(txt[i]);
			button.setTextColor(i == 2 ? RootActivityImpl.thema.BUTTON_TEXT_COLOR : RootActivityImpl.thema.FOOTER_TEXT_COLOR);
			button.setTextSize(11 * root.getIMAGE_SCALE());
			button.setPadding(0, 0, 0, 0);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.leftMargin = width * i;
			button.setLayoutParams(lp);
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					on_tap(idx);
				}
			});
			frame.addView(button);
			buttons[i] = button;
		}

		// 未読クーポンバッジ
		badge = new TextView(getActivity());
		badge.setId(R.id.footer_badge);
		badge.setBackgroundResource(R.drawable.badge_bg);
		badge.setTextColor(resource.getColor(R.color.badge_text));
		badge.setTextSize(12);
		badge.setGravity(Gravity.CENTER);
		badge.setPadding(height / 20, 0, height / 20, 0);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.RIGHT | Gravity.TOP;
		// With right gravity, a right margin of four button widths puts the badge's right edge on
		// the coupon button's right edge, and height/20 then moves it inward. With width 216 and
		// height 140 the margin is 864 + 7 = 871, so the badge ends 7 pixels inside the first
		// button. It is added after the buttons, so it is drawn above them.
		lp.rightMargin = width * 4 + height / 20;
		lp.topMargin = height / 20;
		badge.setLayoutParams(lp);
		frame.addView(badge);

		set_state();
		update_badge();
		show_self(isShow);
	}

	private void on_tap(int idx)
	{
		switch(idx)
		{
			case 0:
				listener.move_page(TAG, "move_coupon", null);
				break;
			case 1:
				listener.move_page(TAG, "move_access", null);
				break;
			case 2:
				// ドロワーのWEBと同じく、決済を使う場合は決済ページ、それ以外は予約(URLまたは電話)
				String setFlag = RootActivityImpl.base_data.getButton_Thema_Name(RootActivityImpl.app_data.getTop_BottomCenter_ID());
				// Either the app-wide payment flag or a centre-button theme named "Payment" sends
				// the tap to the payment URL under MOVE_URL.
				if(RootActivityImpl.app_data.getApp_Payment_Use() || setFlag.equals("Payment"))
				{
					Bundle bundle = new Bundle();
					bundle.putString("MOVE_URL", RootActivityImpl.app_data.getApp_Payment_Url());
					listener.move_page(TAG, "move_web", bundle);
				}
				else
				{
					send_event(TAG, "CALL_RESERVE");
				}
				break;
			case 3:
				listener.move_page(TAG, "move_menu", null);
				break;
			case 4:
				listener.move_page(TAG, "move_setting", null);
				break;
		}
	}

	public void show_self(boolean isShow)
	{
		this.isShow = isShow;
		if(root_view != null)
		{
			root_view.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * クーポンボタンに未読クーポン数を表示
	 */
	public void update_badge()
	{
		// Returns early until do_layout has built the badge, so earlier calls are dropped;
		// do_layout runs this itself at its end.
		if(badge == null)
		{
			return;
		}
		int count = 0;
		if(!RootActivityImpl.user_data.getUser_ID().equals(""))
		{
			count = NavigationFragment.size(RootActivityImpl.user_data.getUnread_Coupon_List());
		}
		badge.setText(String.valueOf(count));
		// A count of zero, which includes the case of an empty user ID, hides the badge. INVISIBLE
		// rather than GONE keeps the badge's place in the frame.
		badge.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	public void reset_state()
	{
		set_selected(-1);
	}

	public void set_selected(int index)
	{
		selected = index;
		set_state();
	}

	private void set_state()
	{
		for(int i = 0; i < buttons.length; i++)
		{
			if(buttons[i] == null)
			{
				// Until do_layout fills the array, the loop stops at the first null, so
				// set_selected only records the index and the colours are applied later.
				return;
			}
			// An index of -1, or any value outside 0 to 4, matches no button, so every button gets
			// its normal background and the centre button keeps the theme button colour.
			buttons[i].setSelected(i == selected);
			if(i == selected)
			{
				buttons[i].setBackgroundColor(RootActivityImpl.thema.FOOTER_SELECTED_COLOR);
			}
			else
			{
				buttons[i].setBackgroundColor(i == 2 ? RootActivityImpl.thema.BUTTON_COLOR : RootActivityImpl.thema.FOOTER_COLOR);
			}
		}
	}
}
