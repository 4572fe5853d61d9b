/*
 * Shows the detail of the menu item given by the MENU_ID argument. onCreate sets this fragment as
 * the callback of an image fetcher. onCreateView inflates the layout and starts run, which waits
 * 400 ms and then builds the view on the main thread. do_layout finds the item in
 * RootActivityImpl.menu_list and requests its image when it has one. It then adds the category,
 * name, price and content texts. img_callback receives the bitmap and posts it into menu_img, the
 * image view created by do_layout.
 */
package jp.gartador.oakhair.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;
import jp.gartador.oakhair.data.ShopMenuDataList;
import jp.gartador.oakhair.network.accessor.PalletImageData;

/**
 * メニュー詳細: 引数 MENU_ID(int)のメニューの画像・カテゴリ・名前・料金・内容。
 */
public class MenuDetailFragment extends AbstractCommonFragment
	implements Runnable, PalletImageData.OnPalletImageDataCallbackListener
{
	Resources resource;
	RootActivityImpl root;
	RelativeLayout root_view;
	/**
	 * Created once in onCreate with this fragment as its callback, so image results arrive in
	 * img_callback.
	 */
	PalletImageData img_get;
	/**
	 * Created only when the menu item has an image id above 0.
	 */
	ImageView menu_img;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TAG = "MenuDetailFragment";

		root = (RootActivityImpl)getActivity();
		resource = getActivity().getResources();

		img_get = new PalletImageData(getActivity());
		img_get.setOnPalletImageDataCallbackListener(this);

		root.show_spinner(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// No view is kept here: each call without saved state inflates a new view and starts
		// another layout thread.
		if(savedInstanceState == null)
		{
			root_view = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.fragment_menu_detail, null);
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
			root.pre_fragment = 5;
			if(root.fragment_navigation != null)
			{
				// Left header code 1 here, where the invite and member-card screens use 0.
				root.fragment_navigation.set_left(1);
				root.fragment_navigation.set_left_action(1);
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
			Thread.sleep(400);
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable(){
				public void run()
				{
					do_layout();

					root.show_spinner(false);

					root.send_ga_screen(getActivity().getString(R.string.ga_menu_detail));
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
		float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
		int pad = (int)(30 * pos_scale);

		// getInt returns 0 when MENU_ID is missing; the item is looked up by that id.
		ShopMenuDataList.MenuData menu = RootActivityImpl.menu_list.getMenu_Data(getArguments().getInt("MENU_ID"));

		ScrollView scroll_view = (ScrollView)root_view.findViewById(R.id.scrollView1);
		FrameLayout frame = (FrameLayout)scroll_view.findViewById(R.id.menu_detail_frame);

		LinearLayout list = new LinearLayout(getActivity());
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.WHITE);
		list.setPadding(pad, pad, pad, pad);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The white card is inset by half the padding, with a 130-unit bottom margin at the end of
		// the scroll content.
		fl.setMargins(pad / 2, pad / 2, pad / 2, (int)(130 * pos_scale));
		frame.addView(list, fl);

		// メニュー画像(あれば取得して表示)
		if(menu.getMenu_Image_ID() > 0)
		{
			menu_img = new ImageView(getActivity());
			menu_img.setAdjustViewBounds(true);
			list.addView(menu_img, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			String idx = String.valueOf(menu.getMenu_Image_ID());
			// The image id is sent both as the "id=" request parameter and as the third argument.
			img_get.request_data(getActivity(), "id=" + idx, idx);
		}

		list.addView(text(menu.getMenu_Category(), 12, Color.DKGRAY, false));
		list.addView(text(menu.getMenu_Name(), 20, Color.BLACK, true));
		// The price is inserted into the menu_price format string.
		list.addView(text(resource.getString(R.string.menu_price, menu.getMenu_Price()), 16, Color.BLACK, false));
		list.addView(text(menu.getMenu_Content(), 14, Color.BLACK, false));
	}

	private TextView text(String str, int size, int color, boolean bold)
	{
		TextView txt = new TextView(getActivity());
		txt.setText(str);
		// Sizes are not truncated, and each text is separated from the previous one by 12 ×
		// IMAGE_SCALE px of top padding.
		txt.setTextSize(size * root.getIMAGE_SCALE());
		txt.setTextColor(color);
		if(bold)
		{
			txt.setTypeface(null, Typeface.BOLD);
		}
		txt.setPadding(0, (int)(12 * root.getIMAGE_SCALE()), 0, 0);
		return txt;
	}

	@Override
	public void img_callback(final Bitmap bmp, String info)
	{
		// A "maintenance" result is passed to the activity as an event. Otherwise a non-null
		// bitmap is posted to the main looper, because the callback may not run on the main
		// thread. A null bitmap with any other info is ignored.
		if(info.equals("maintenance"))
		{
			// ステータスが「メンテナンスOnly」
			root.send_event(TAG, "maintenance", null);
		}
		else if(bmp != null)
		{
			new Handler(Looper.getMainLooper()).post(new Runnable(){
				public void run()
				{
					menu_img.setImageBitmap(bmp);
				}
			});
		}
	}
}
