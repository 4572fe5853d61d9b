/*
 * The screen's view is built once and then reused: the first onCreateView inflates it and starts a
 * thread that waits 400 ms and posts do_layout to the main thread. do_layout makes one ImageView
 * page per top image in the app data, puts a ViewPager over those pages, and places five buttons
 * in two columns below it. Each page's bitmap is requested through img_get, with the page index as
 * info. img_callback then sets the bitmap on that page on the main thread, or reports maintenance.
 * onDestroy drops the view, so the next onCreateView builds it again.
 */
package jp.gartador.oakhair.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;
import jp.gartador.oakhair.data.AppData;
import jp.gartador.oakhair.network.accessor.PalletImageData;

/**
 * The top screen: the shop's top images in a pager (a tap opens the image's target) and the
 * buttons to stamps, history (or mail/web/menu), news, introduction and the shop's homepage.
 */
public class TopFragment extends AbstractCommonFragment
	implements Runnable, PalletImageData.OnPalletImageDataCallbackListener
{
	Resources resource;
	RootActivityImpl root;
	/**
	 * Created only when the view is first built, and this fragment is its listener; the info of
	 * each of its replies is an index into pages or "maintenance".
	 */
	PalletImageData img_get;
	/**
	 * Kept between onCreateView calls so that returning from another screen shows the already
	 * built layout; it is null again after onDestroy.
	 */
	RelativeLayout root_view;

	// トップ画像(ページ順)
	ArrayList<ImageView> pages = new ArrayList<ImageView>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TAG = "TopFragment";

		root = (RootActivityImpl)getActivity();
		resource = getActivity().getResources();

		// The spinner stays up until the task that run posts has laid out the screen.
		root.show_spinner(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// 他の画面から戻ったときは作成済みのビューを使う
		if(root_view != null)
		{
			// A kept view may still be attached to its old container, and a view that has a parent
			// cannot be returned for a new one, so it is detached first.
			ViewGroup p = (ViewGroup)root_view.getParent();
			if(p != null)
			{
				p.removeView(root_view);
			}
		}
		else if(savedInstanceState == null)
		{
			root_view = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.fragment_top, null);
			root_view.setBackgroundColor(resource.getColor(R.color.top_back));

			img_get = new PalletImageData(getActivity());
			// The listener is set before the thread starts, so every image request made later in
			// do_layout reports back here.
			img_get.setOnPalletImageDataCallbackListener(this);

			Thread thread = new Thread(this);
			thread.start();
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
			// Records this screen as 0 in the activity's pre_fragment; WebFragment records 8.
			root.pre_fragment = 0;
			if(root.fragment_navigation != null)
			{
				root.fragment_navigation.set_left(0);
				root.fragment_navigation.set_left_action(0);
				root.fragment_navigation.set_right(0);
				root.fragment_navigation.set_right_action(0);
			}
			if(root.fragment_footer != null)
			{
				root.fragment_footer.reset_state();
				root.show_footer(true);
			}
		}
	}

	@Override
	public void onDestroy()
	{
		if(root_view != null)
		{
			// After this, root_view is null, so a late img_callback is ignored and the next
			// onCreateView inflates afresh.
			root_view.removeAllViews();
			root_view = null;
		}
		super.onDestroy();
	}

	@Override
	public void run()
	{
		try
		{
			// Runs on the worker thread; views may only be touched on the main thread, hence the
			// Handler on the main looper. An interrupted sleep only prints the trace and posts
			// nothing.
			Thread.sleep(400);

			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					do_layout();
					root.show_spinner(false);
					root.send_ga_screen(getActivity().getString(R.string.ga_top));
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void do_layout()
	{
		// Design units below (290 by 110 buttons, 310 and 130 steps) are multiplied by this
		// factor.
		float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

		ScrollView scroll = (ScrollView)root_view.findViewById(R.id.scrollView1);
		FrameLayout frame = (FrameLayout)scroll.findViewById(R.id.top_frame);

		// トップ画像(横2:縦1)
		int pager_height = (int)(root.getDEVICE_WIDTH() / 2);
		// Page index sent as the request's info; the third top image gets 2, and its reply "2"
		// sets pages.get(2).
		int counter = 0;
		for(final AppData.TopImage image : RootActivityImpl.app_data.getTop_Images_Data())
		{
			ImageView page = new ImageView(getActivity());
			page.setScaleType(ImageView.ScaleType.CENTER_CROP);
			page.setTag(String.valueOf(image.getTop_Image_ID()));
			page.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listener.move_page("CustomPagerAdapter", "move_top_image", String.valueOf(image.getTop_Image_ID()));
				}
			});
			// Pages are added in the same order as counter, so each index in a reply matches its
			// page.
			pages.add(page);
			// 画像取得(infoはページ番号)
			img_get.request_data(getActivity(), "id=" + image.getImage_Files_ID(), String.valueOf(counter));
			counter++;
		}
		ViewPager pager = new ViewPager(getActivity());
		pager.setId(R.id.top_pager);
		pager.setAdapter(new PagerAdapter()
		{
			@Override
			public int getCount()
			{
				// An empty top image list gives an empty pager, but the buttons are still laid
				// out.
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				// Each page object is the ImageView itself, as instantiateItem returns it.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				// The same ImageView instances are re-added each time; destroyItem removes them so
				// they have no parent when added again.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object)
			{
				container.removeView((View)object);
			}
		});
		// The pager's height is half the device width, e.g. 540 px for a 1080 px width.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pager_height);
		lp.gravity = Gravity.TOP;
		pager.setLayoutParams(lp);
		frame.addView(pager);

		// ボタン(2列): スタンプ・右上(来店履歴/メール/Twitter/メニュー)・お知らせ・お友達に紹介・ホームページ
		int[] ids = {R.id.top_stamp, R.id.top_right, R.id.top_news, R.id.top_introduce, R.id.top_homepage};
		// moves and txt line up with ids by index; top_right's button moves to "move_history".
		final String[] moves = {"move_stamp", "move_history", "move_news", "move_introduce", "move_homepage"};
		String[] txt = {
				RootActivityImpl.thema.BTN_NAVIGATION_MENU_STAMP_TXT,
				RootActivityImpl.thema.TOP_RIGHT_TXT,
				RootActivityImpl.thema.BTN_NAVIGATION_MENU_NEWS_TXT,
				RootActivityImpl.thema.BTN_NAVIGATION_MENU_INTRODUCE_TXT,
				resource.getString(R.string.drawer_web_homepage)
		};
		for(int i = 0; i < ids.length; i++)
		{
			final String move = moves[i];
			Button button = new Button(getActivity());
			button.setId(ids[i]);
			button.setText(txt[i]);
			button.setBackgroundColor(RootActivityImpl.thema.BUTTON_COLOR);
			button.setTextColor(RootActivityImpl.thema.BUTTON_TEXT_COLOR);
			button.setTextSize(16 * root.getIMAGE_SCALE());
			FrameLayout.LayoutParams lp_btn = new FrameLayout.LayoutParams((int)(290 * pos_scale), (int)(110 * pos_scale));
			lp_btn.gravity = Gravity.TOP | Gravity.LEFT;
			// Column is i % 2 and row is i / 2; with pos_scale 1.5 and a 540 px pager, i = 3 gives
			// left (20 + 310) * 1.5 = 495 and top 540 + (20 + 130) * 1.5 = 765.
			lp_btn.leftMargin = (int)((20 + (i % 2) * 310) * pos_scale);
			lp_btn.topMargin = pager_height + (int)((20 + (i / 2) * 130) * pos_scale);
			// Leaves space below the last row inside the scroll view.
			lp_btn.bottomMargin = (int)(20 * pos_scale);
			button.setLayoutParams(lp_btn);
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listener.move_page(TAG, move, null);
				}
			});
			frame.addView(button);
		}
	}

	@Override
	public void img_callback(final Bitmap bmp, String info)
	{
		// Checked first because "maintenance" is not a page index and Integer.valueOf would throw
		// on it.
		if(info.equals("maintenance"))
		{
			listener.send_event(TAG, "maintenance", null);
		}
		else if(bmp != null && root_view != null)
		{
			// A null bitmap, from a failed fetch, leaves the page empty.
			pages.get(Integer.valueOf(info)).setImageBitmap(bmp);
		}
	}
}
