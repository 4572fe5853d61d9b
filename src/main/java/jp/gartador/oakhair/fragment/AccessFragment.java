/*
 * Builds a shop's access screen. onCreate reads INFO_ID (default -1) and shows the spinner.
 * onCreateView inflates the layout and starts a thread that waits 400 ms and posts do_layout to
 * the main thread, which adds the text rows and buttons and then hides the spinner. Shop data
 * comes from the shared RootActivityImpl.info_list, and taps are forwarded to the listener as
 * named events. For -1 the screen also offers call and mail buttons plus one button per other
 * shop, each opening this screen again with that shop's ID.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;
import jp.gartador.oakhair.data.ShopInfoData;

/**
 * 地図＆アクセス: 引数 INFO_ID(int, -1 = 本店)の店舗の住所・営業時間・電話・メール、地図。
 * 本店の画面では電話・メール(rootは本店の番号・アドレスを使う)と店舗一覧(move_branch)も出す。
 */
public class AccessFragment extends AbstractCommonFragment implements Runnable
{
	Resources resource;
	RootActivityImpl root;
	RelativeLayout root_view;
	/**
	 * Vertical container that add_text and add_button append to; do_layout creates it before
	 * either is called.
	 */
	LinearLayout list;

	/**
	 * -1 selects the main shop, and it also decides the navigation action, the extra buttons and
	 * the analytics screen name.
	 */
	int info_id = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TAG = "AccessFragment";

		root = (RootActivityImpl)getActivity();
		resource = getActivity().getResources();
		// A missing key yields -1; getArguments() must not be null here.
		info_id = getArguments().getInt("INFO_ID", -1);

		root.show_spinner(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// With saved state, no layout is inflated and no thread is started; whatever root_view
		// this instance already holds is returned.
		if(savedInstanceState == null)
		{
			root_view = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.fragment_access, null);
			root_view.setBackgroundColor(Color.parseColor("#f3f0ea"));

			// The thread touches no views; it only waits and posts, since views may be changed
			// only on the main thread.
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
			root.pre_fragment = 7;
			if(root.fragment_navigation != null)
			{
				// 店舗詳細は戻る
				int left = (info_id == -1)? 0 : 1;
				// One value sets both the left icon and its action, so the two always agree.
				root.fragment_navigation.set_left(left);
				root.fragment_navigation.set_left_action(left);
				root.fragment_navigation.set_right(2);
				root.fragment_navigation.set_right_action(2);
			}
			if(root.fragment_footer != null)
			{
				root.fragment_footer.set_selected(1);
				root.show_footer(true);
			}
		}
	}

	public void run()
	{
		try
		{
			// If the sleep is interrupted, the catch below runs and do_layout is never posted, so
			// the spinner stays on.
			Thread.sleep(400);
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable(){
				public void run()
				{
					do_layout();

					root.show_spinner(false);

					root.send_ga_screen(getActivity().getString((info_id == -1)? R.string.ga_access : R.string.ga_branch));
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
		// E.g. WINDOW_SCALE 1.0 and IMAGE_SCALE 1.5 give pos_scale 1.5, pad 45 px, side margins 22
		// px and a bottom margin of 195 px.
		float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
		int pad = (int)(30 * pos_scale);

		final ShopInfoData.ShopData shop = RootActivityImpl.info_list.getShop_Data(info_id);

		ScrollView scroll_view = (ScrollView)root_view.findViewById(R.id.scrollView1);
		FrameLayout frame = (FrameLayout)scroll_view.findViewById(R.id.access_frame);

		list = new LinearLayout(getActivity());
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.WHITE);
		list.setPadding(pad, pad, pad, pad);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		fl.setMargins(pad / 2, pad / 2, pad / 2, (int)(130 * pos_scale));
		frame.addView(list, fl);

		add_text(shop.getShop_Name(), 20, Color.BLACK, true);
		add_text(resource.getString(R.string.access_address), 14, Color.GRAY, true);
		add_text(shop.getShop_Address(), 14, Color.BLACK, false);
		add_text(resource.getString(R.string.access_hours), 14, Color.GRAY, true);
		add_text(shop.getShop_Hours(), 14, Color.BLACK, false);
		add_text(resource.getString(R.string.access_holiday), 14, Color.GRAY, true);
		add_text(shop.getShop_Holiday(), 14, Color.BLACK, false);
		add_text(resource.getString(R.string.access_tel), 14, Color.GRAY, true);
		add_text(shop.getShop_Tel(), 14, Color.BLACK, false);
		add_text(resource.getString(R.string.access_mail), 14, Color.GRAY, true);
		add_text(shop.getShop_Mail(), 14, Color.BLACK, false);

		// 地図アプリ(緯度,経度)
		add_button(resource.getString(R.string.access_map)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				// The location string is passed unchanged under LOCATION for the listener to
				// handle.
				bundle.putString("LOCATION", shop.getShop_Location());
				listener.send_event(TAG, "open_map", bundle);
			}
		});

		if(info_id == -1)
		{
			add_button(resource.getString(R.string.access_call)).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					send_event(TAG, "CALLING");
				}
			});
			add_button(resource.getString(R.string.access_send_mail)).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					send_event(TAG, "open_mail");
				}
			});

			// 店舗一覧(本店以外)
			add_text(resource.getString(R.string.access_branch), 14, Color.GRAY, true);
			for(final ShopInfoData.ShopData branch : RootActivityImpl.info_list.getShop_Data_List())
			{
				// A reference comparison, so only the exact object returned for info_id is
				// skipped, leaving the main shop out of its own list.
				if(branch == shop)
				{
					continue;
				}
				add_button(branch.getShop_Name()).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v)
					{
						Bundle bundle = new Bundle();
						bundle.putInt("INFO_ID", branch.getShop_ID());
						// Passes the branch's ID under INFO_ID, the key onCreate reads.
						listener.move_page(TAG, "move_branch", bundle);
					}
				});
			}
		}
	}

	private void add_text(String str, int size, int color, boolean bold)
	{
		TextView txt = new TextView(getActivity());
		txt.setText(str);
		// Text size is scaled by IMAGE_SCALE only, not by WINDOW_SCALE; e.g. 14 at scale 1.5 gives
		// 21.
		txt.setTextSize(size * root.getIMAGE_SCALE());
		txt.setTextColor(color);
		if(bold)
		{
			txt.setTypeface(null, Typeface.BOLD);
		}
		txt.setPadding(0, (int)(12 * root.getIMAGE_SCALE()), 0, 0);
		list.addView(txt);
	}

	private Button add_button(String str)
	{
		Button btn = new Button(getActivity());
		btn.setText(str);
		btn.setTextColor(RootActivityImpl.thema.BUTTON_TEXT_COLOR);
		btn.setBackgroundColor(RootActivityImpl.thema.BUTTON_COLOR);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = (int)(24 * root.getIMAGE_SCALE());
		list.addView(btn, lp);
		// Returned so the caller can attach the click handler.
		return btn;
	}
}
