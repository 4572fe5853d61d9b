/*
 * Builds the salon menu list screen. onCreate shows the root's spinner and onCreateView inflates
 * the layout and starts a worker thread on this object. run waits 400 ms and then posts do_layout
 * to the main looper; do_layout fills the scroll frame with one white row for each entry of
 * RootActivityImpl.menu_list, after which the spinner is hidden and the screen is reported.
 * onResume sets the header buttons, highlights a footer tab and records this screen in
 * root.pre_fragment.
 */
package jp.gartador.oakhair.fragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;
import jp.gartador.oakhair.data.ShopMenuDataList;

/**
 * メニュー一覧: menu_list(表示順に並べ済み)のカテゴリ・名前・料金。タップで詳細へ(MENU_ID)。
 */
public class MenuFragment extends AbstractCommonFragment implements Runnable
{
	Resources resource;
	RootActivityImpl root;
	RelativeLayout root_view;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TAG = "MenuFragment";

		root = (RootActivityImpl)getActivity();
		resource = getActivity().getResources();

		root.show_spinner(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The layout and worker are only created when there is no saved state; on a restore the
		// existing root_view field is returned as is and no list is built.
		if(savedInstanceState == null)
		{
			root_view = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.fragment_menu, null);
			root_view.setBackgroundColor(Color.parseColor("#f3f0ea"));

			Thread main_th = new Thread(this);
			main_th.start();
		}
		return root_view;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		Log.d(TAG, "onResume");

		if(root != null)
		{
			root.move_end();
			// Stores this screen's number in the root, the same way NewsFragment stores 4.
			root.pre_fragment = 5;
			if(root.fragment_navigation != null)
			{
				// Per NavigationFragment's table, left type 0 is the menu button, which can carry
				// the unread badge, and right type 2 is the home button; the action ints come back
				// unchanged in navigation_left and navigation_right events.
				root.fragment_navigation.set_left(0);
				root.fragment_navigation.set_left_action(0);
				root.fragment_navigation.set_right(2);
				root.fragment_navigation.set_right_action(2);
			}
			if(root.fragment_footer != null)
			{
				root.fragment_footer.set_selected(3);
				root.show_footer(true);
			}
		}
	}

	public void run()
	{
		try
		{
			// Views may only be changed on the main thread, so the worker sleeps and then posts
			// the build to the main looper; an interrupt during the sleep skips the build and
			// leaves the spinner showing.
			Thread.sleep(400);
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable(){
				public void run()
				{
					do_layout();

					root.show_spinner(false);

					root.send_ga_screen(getActivity().getString(R.string.ga_menu));
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void do_layout()
	{
		// Spacing uses both scales; with a product of 1.5, pad is (int)(24 * 1.5) = 36 px, and
		// each row gets 18 px vertical padding and an 18 px bottom margin.
		float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
		int pad = (int)(24 * pos_scale);

		ScrollView scroll_view = (ScrollView)root_view.findViewById(R.id.scrollView1);
		FrameLayout frame = (FrameLayout)scroll_view.findViewById(R.id.menu_frame);

		LinearLayout list = new LinearLayout(getActivity());
		list.setOrientation(LinearLayout.VERTICAL);
		list.setPadding(pad, pad, pad, pad);
		frame.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Rows follow the list's own order, and an empty list leaves only the padded container.
		for(final ShopMenuDataList.MenuData menu : RootActivityImpl.menu_list.getMenu_Data_List())
		{
			// メニュー1件(カテゴリ・名前・料金)
			LinearLayout row = new LinearLayout(getActivity());
			row.setOrientation(LinearLayout.VERTICAL);
			row.setBackgroundColor(Color.WHITE);
			row.setPadding(pad, pad / 2, pad, pad / 2);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = pad / 2;

			row.addView(text(menu.getMenu_Category(), 12, Color.DKGRAY, false));
			row.addView(text(menu.getMenu_Name(), 16, Color.BLACK, true));
			// The price is formatted through the menu_price string resource, so the currency text
			// and its placement come from resources.
			row.addView(text(resource.getString(R.string.menu_price, menu.getMenu_Price()), 14, Color.BLACK, false));

			// menu is final, so each row's listener captures its own entry and sends that entry's
			// id.
			row.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					Bundle bundle = new Bundle();
					bundle.putInt("MENU_ID", menu.getMenu_ID());
					listener.move_page(TAG, "move_menu_detail", bundle);
				}
			});
			list.addView(row, lp);
		}
	}

	private TextView text(String str, int size, int color, boolean bold)
	{
		TextView txt = new TextView(getActivity());
		txt.setText(str);
		// Text scales with image scale only, not window scale; for example, 16 at an image scale
		// of 1.25 becomes 20 sp.
		txt.setTextSize(size * root.getIMAGE_SCALE());
		txt.setTextColor(color);
		if(bold)
		{
			txt.setTypeface(null, Typeface.BOLD);
		}
		return txt;
	}
}
