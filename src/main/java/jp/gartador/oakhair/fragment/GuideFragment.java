/*
 * Shows a short sequence of full-screen text pages with one button that moves to the next page
 * and, on the last page, ends the guide. The pages come from two parallel resource arrays indexed
 * by page. do_layout builds the text and button once, after run's delay, and show_page then
 * refreshes them for the current index. guide_id, read from the arguments in onCreate, decides the
 * header and footer set in onResume, the label on the last button and what end_guide does.
 */
package jp.gartador.oakhair.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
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
 * The guide: a few pages, one after another with the button at the bottom. GUIDE_ID 0 is the
 * first-run guide after registration: its end goes to the top screen and shows the day's ad.
 * GUIDE_ID 1 is opened from settings and its end goes back.
 */
public class GuideFragment extends AbstractCommonFragment implements Runnable
{
	Resources resource;
	RootActivityImpl root;
	RelativeLayout root_view;
	TextView page_text;
	Button next_button;

	// ページの文言と仮の背景色
	static final int[] PAGE_TEXTS = {R.string.guide_page_1, R.string.guide_page_2, R.string.guide_page_3};
	/**
	 * Must be the same length as PAGE_TEXTS, because show_page reads both arrays with the same
	 * index.
	 */
	static final int[] PAGE_COLORS = {R.color.guide_page_1, R.color.guide_page_2, R.color.guide_page_3};

	int guide_id = 0;
	/**
	 * Starts at 0 and only moves forward; the click handler keeps it below PAGE_TEXTS.length, so
	 * it never indexes past the last page.
	 */
	int page = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TAG = "GuideFragment";

		root = (RootActivityImpl)getActivity();
		resource = getActivity().getResources();
		if(getArguments() != null)
		{
			// A missing key, or no arguments at all, leaves the first-run guide.
			guide_id = getArguments().getInt("GUIDE_ID", 0);
		}

		root.show_spinner(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// When the view is recreated, the same layout and current page are reused and no new
		// thread starts; only a fresh fragment builds the pages.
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
			root_view = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.fragment_guide, null);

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
			if(guide_id == 0)
			{
				// 初回ガイドは最後まで進むだけ(ヘッダーのボタン・フッターなし)
				if(root.fragment_navigation != null)
				{
					root.fragment_navigation.set_left(-1);
					root.fragment_navigation.set_right(-1);
				}
				if(root.fragment_footer != null)
				{
					root.show_footer(false);
				}
			}
			else
			{
				if(root.fragment_navigation != null)
				{
					root.fragment_navigation.set_left(1);
					root.fragment_navigation.set_left_action(1);
					root.fragment_navigation.set_right(2);
					root.fragment_navigation.set_right_action(2);
				}
				if(root.fragment_footer != null)
				{
					// The settings guide highlights no footer button.
					root.fragment_footer.reset_state();
					root.show_footer(true);
				}
			}
		}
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

	@Override
	public void run()
	{
		try
		{
			Thread.sleep(400);

			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					do_layout();
					root.show_spinner(false);
					root.send_ga_screen(getActivity().getString(R.string.ga_guide));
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
		float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
		FrameLayout frame = (FrameLayout)root_view.findViewById(R.id.guide_frame);

		page_text = new TextView(getActivity());
		page_text.setId(R.id.guide_text);
		page_text.setGravity(Gravity.CENTER);
		page_text.setTextColor(resource.getColor(R.color.guide_text));
		page_text.setTextSize(22 * root.getIMAGE_SCALE());
		page_text.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		frame.addView(page_text);

		next_button = new Button(getActivity());
		next_button.setId(R.id.guide_next);
		next_button.setBackgroundColor(RootActivityImpl.thema.BUTTON_COLOR);
		next_button.setTextColor(RootActivityImpl.thema.BUTTON_TEXT_COLOR);
		next_button.setTextSize(18 * root.getIMAGE_SCALE());
		// With pos_scale 1.5 the button is 600 by 150 pixels and sits 90 pixels above the bottom
		// of the frame, centred across it.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)(400 * pos_scale), (int)(100 * pos_scale));
		lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		lp.bottomMargin = (int)(60 * pos_scale);
		next_button.setLayoutParams(lp);
		next_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With three pages, taps on pages 0 and 1 advance, and a tap on page 2 calls
				// end_guide instead.
				if(page < PAGE_TEXTS.length - 1)
				{
					page++;
					show_page();
				}
				else
				{
					end_guide();
				}
			}
		});
		frame.addView(next_button);

		show_page();
	}

	private void show_page()
	{
		page_text.setText(PAGE_TEXTS[page]);
		page_text.setBackgroundColor(resource.getColor(PAGE_COLORS[page]));
		if(page < PAGE_TEXTS.length - 1)
		{
			next_button.setText(R.string.guide_next);
		}
		else
		{
			// Only the last page changes the label: the first-run guide shows the start text, and
			// the settings guide shows close.
			next_button.setText(guide_id == 0 ? R.string.guide_start : R.string.dialog_button_close);
		}
	}

	private void end_guide()
	{
		if(guide_id == 0)
		{
			// 初回ガイド終了: ビーコンを解禁し、トップ画面へ移動して初回広告
			root.setFirstGuide(false);
			listener.move_page(TAG, "move_home", null);
			root.check_first_ad();
		}
		else
		{
			// The settings guide only sends page_back and leaves the first-run flag unchanged.
			send_event(TAG, "page_back");
		}
	}

	public int getGuideId()
	{
		return guide_id;
	}
}
