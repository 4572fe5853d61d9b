/*
 * Builds the header bar and lets each screen reconfigure it at any time, even before its views
 * exist. set_left and set_right always store the type and only touch the buttons once do_layout
 * has created them; do_layout then replays the stored types, so an early call still takes effect.
 * The action setters only store an int, which the click listeners read at tap time, so a screen
 * can change what a tap does without rebuilding anything. update_badge reads the shared
 * RootActivityImpl.user_data and depends on left_type, so it runs on every set_left.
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

import java.util.ArrayList;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;

/**
 * The header: a left and a right button and the shop's name. Each screen sets the buttons' look
 * (set_left/set_right) and what a tap asks of the root (set_left_action/set_right_action, sent as
 * "navigation_left"/"navigation_right"). The menu button carries the unread count.
 */
public class NavigationFragment extends AbstractCommonFragment
{
	Resources resource;
	RootActivityImpl root;
	RelativeLayout root_view;
	Button left_button;
	Button right_button;
	TextView badge;

	// ボタンの種類 左: 0 メニュー, 1・2 戻る / 右: 0 会員証, 1 編集, 2 ホーム, 3 保存 (それ以外は非表示)
	int left_type = 0;
	int right_type = 0;
	// 押下時に通知するアクション
	int left_action = 0;
	int right_action = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TAG = "NavigationFragment";

		root = (RootActivityImpl)getActivity();
		resource = getActivity().getResources();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The same root_view is reused whenever the view is recreated. It must first be detached
		// from its previous parent, because a view can have only one parent and adding it again
		// would throw.
		if(root_view != null)
		{
			ViewGroup p = (ViewGroup)root_view.getParent();
			if(p != null)
			{
				p.removeView(root_view);
			}
		}
		else if(savedInstanceState == null)
		{
			root_view = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.fragment_navigation, null);
			// ヘッダーは軽いので待たずに作成
			do_layout();
		}
		return root_view;
	}

	@Override
	public void onDestroy()
	{
		// Dropping root_view here means a later onCreateView with no saved state builds fresh
		// views instead of reusing these ones.
		if(root_view != null)
		{
			root_view.removeAllViews();
			root_view = null;
		}
		super.onDestroy();
	}

	private void do_layout()
	{
		float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
		// For example, a pos_scale of 1.2 gives a 120 px bar; create_button then makes 180 x 96 px
		// buttons with 12 px side margins.
		int height = (int)(100 * pos_scale);

		FrameLayout frame = (FrameLayout)root_view.findViewById(R.id.navigation_frame);
		frame.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		frame.setBackgroundColor(RootActivityImpl.thema.NAVIGATION_COLOR);

		// タイトル
		TextView title = new TextView(getActivity());
		title.setText(R.string.app_name);
		title.setTextColor(RootActivityImpl.thema.NAVIGATION_TEXT_COLOR);
		title.setTextSize(20 * root.getIMAGE_SCALE());
		title.setGravity(Gravity.CENTER);
		// The title fills the whole bar so that Gravity.CENTER centres it; the buttons are added
		// after it and so draw on top.
		title.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		frame.addView(title);

		// 左ボタン
		left_button = create_button(R.id.nav_left, Gravity.LEFT | Gravity.CENTER_VERTICAL, pos_scale);
		left_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Sends the stored action rather than the type, so a button's label and what it
				// asks of the root are set independently.
				listener.send_event(TAG, "navigation_left", Integer.valueOf(left_action));
			}
		});
		frame.addView(left_button);

		// 右ボタン
		right_button = create_button(R.id.nav_right, Gravity.RIGHT | Gravity.CENTER_VERTICAL, pos_scale);
		right_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.send_event(TAG, "navigation_right", Integer.valueOf(right_action));
			}
		});
		frame.addView(right_button);

		// 未読バッジ(メニューボタンの右上)
		badge = new TextView(getActivity());
		badge.setId(R.id.nav_badge);
		badge.setBackgroundResource(R.drawable.badge_bg);
		badge.setTextColor(resource.getColor(R.color.badge_text));
		// Unlike the title and the buttons, the badge's text size is not scaled.
		badge.setTextSize(12);
		badge.setGravity(Gravity.CENTER);
		badge.setPadding((int)(8 * pos_scale), 0, (int)(8 * pos_scale), 0);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		// The 135 * pos_scale offset falls inside the left button, which spans 10 to 160 *
		// pos_scale, so the badge overlaps the button's right end.
		lp.leftMargin = (int)(135 * pos_scale);
		lp.topMargin = (int)(6 * pos_scale);
		badge.setLayoutParams(lp);
		frame.addView(badge);

		// Types set before this point were only stored, because the buttons were still null;
		// applying them here gives the correct labels and badge on the first draw.
		set_left(left_type);
		set_right(right_type);
	}

	private Button create_button(int id, int gravity, float pos_scale)
	{
		Button button = new Button(getActivity());
		button.setId(id);
		button.setBackgroundColor(RootActivityImpl.thema.NAVIGATION_COLOR);
		button.setTextColor(RootActivityImpl.thema.NAVIGATION_TEXT_COLOR);
		button.setTextSize(16 * root.getIMAGE_SCALE());
		button.setPadding(0, 0, 0, 0);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)(150 * pos_scale), (int)(80 * pos_scale));
		lp.gravity = gravity;
		lp.leftMargin = (int)(10 * pos_scale);
		lp.rightMargin = (int)(10 * pos_scale);
		button.setLayoutParams(lp);
		return button;
	}

	public void set_left(int type)
	{
		left_type = type;
		if(left_button != null)
		{
			// Type 0 gives the menu label, types 1 and 2 the back label, and any other type gives
			// 0, which hides the button. The badge is refreshed because whether it shows depends
			// on left_type.
			set_button(left_button, type == 0 ? R.string.nav_menu : (type == 1 || type == 2) ? R.string.nav_back : 0);
			update_badge();
		}
	}

	public void set_left_action(int action)
	{
		left_action = action;
	}

	public void set_right(int type)
	{
		right_type = type;
		if(right_button != null)
		{
			int[] txt = {R.string.nav_member, R.string.nav_edit, R.string.nav_home, R.string.nav_save};
			// Types outside 0 to 3, for example -1 or 4, map to 0 and hide the button.
			set_button(right_button, (0 <= type && type < txt.length) ? txt[type] : 0);
		}
	}

	public void set_right_action(int action)
	{
		right_action = action;
	}

	private void set_button(Button button, int txt)
	{
		// Resource id 0 marks "no label". INVISIBLE hides the button without removing it from the
		// frame, so a later set_left or set_right can show it again.
		if(txt != 0)
		{
			button.setText(txt);
			button.setVisibility(View.VISIBLE);
		}
		else
		{
			button.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * メニューボタンに未読のお知らせ・タイムライン・クーポンの合計を表示
	 */
	public void update_badge()
	{
		if(badge == null)
		{
			return;
		}
		int count = 0;
		// Users with an empty ID always count 0. While signed in, 2 unread news items, 0 timeline
		// entries and 1 coupon give 3.
		if(!RootActivityImpl.user_data.getUser_ID().equals(""))
		{
			count = size(RootActivityImpl.user_data.getUnread_News_List())
					+ size(RootActivityImpl.user_data.getUnread_Timeline_List())
					+ size(RootActivityImpl.user_data.getUnread_Coupon_List());
		}
		// The badge shows only for a positive count while the left button is the menu button; with
		// a back button or a hidden one it stays hidden.
		if(count > 0 && left_type == 0)
		{
			badge.setText(String.valueOf(count));
			badge.setVisibility(View.VISIBLE);
		}
		else
		{
			badge.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Null lists count as zero, so a missing list does not break the sum.
	 */
	static int size(ArrayList<Integer> list)
	{
		return (list != null) ? list.size() : 0;
	}
}
