/*
 * Builds the coupon list screen from the shared coupon list, one tappable white card per coupon
 * showing its title, validity period and a state label. onCreate shows the spinner, and
 * onCreateView inflates a fresh layout and starts this object as a thread. run waits briefly, then
 * posts do_layout to the main thread and hides the spinner. onResume sets up the header and marks
 * the coupon button in the footer. The static isScratch and term helpers read only the coupon
 * data, so they can be called without an instance.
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

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;
import jp.gartador.oakhair.data.CouponDataList;

/**
 * クーポン一覧: 保有クーポン(coupon_list)のタイトル・有効期限・状態を並べ、タップで詳細へ(COUPON_ID)。
 */
public class CouponFragment extends AbstractCommonFragment implements Runnable
{
	Resources resource;
	RootActivityImpl root;
	RelativeLayout root_view;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TAG = "CouponFragment";

		root = (RootActivityImpl)getActivity();
		resource = getActivity().getResources();

		// The spinner stays up until the task posted by run finishes do_layout and hides it.
		root.show_spinner(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// 一覧は表示のたびに作り直す(戻った時は使用済みのクーポンが消えている)
		if(savedInstanceState == null)
		{
			root_view = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.fragment_coupon, null);
			root_view.setBackgroundColor(Color.parseColor("#f3f0ea"));

			// The view is returned empty here, and the thread fills it in later.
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
			root.pre_fragment = 9;
			if(root.fragment_navigation != null)
			{
				root.fragment_navigation.set_left(0);
				root.fragment_navigation.set_left_action(0);
				root.fragment_navigation.set_right(2);
				root.fragment_navigation.set_right_action(2);
			}
			if(root.fragment_footer != null)
			{
				// Index 0 is the coupon button in the footer's left-to-right order.
				root.fragment_footer.set_selected(0);
				root.show_footer(true);
			}
		}
	}

	public void run()
	{
		try
		{
			// Only this wait runs on the background thread. All view work is posted to the main
			// looper, because Android views may be touched only from the thread that created them.
			Thread.sleep(400);
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable(){
				public void run()
				{
					do_layout();

					root.show_spinner(false);

					root.send_ga_screen(getActivity().getString(R.string.ga_coupon));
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
		// With a window scale of 1.25 and an image scale of 1.2, pos_scale is 1.5 and pad is 36
		// pixels, so rows get 18 pixels of padding above and below and 18 pixels between them.
		float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
		int pad = (int)(24 * pos_scale);

		ScrollView scroll_view = (ScrollView)root_view.findViewById(R.id.scrollView1);
		FrameLayout frame = (FrameLayout)scroll_view.findViewById(R.id.coupon_frame);

		LinearLayout list = new LinearLayout(getActivity());
		list.setOrientation(LinearLayout.VERTICAL);
		list.setPadding(pad, pad, pad, pad);
		frame.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// An empty list shows only this message, and the loop below then adds nothing.
		if(RootActivityImpl.coupon_list.getCoupon_Data_List().size() == 0)
		{
			list.addView(text(resource.getString(R.string.coupon_empty), 14, Color.DKGRAY, false));
		}

		for(final CouponDataList.CouponData coupon : RootActivityImpl.coupon_list.getCoupon_Data_List())
		{
			// クーポン1件(タイトル・有効期限・状態)
			LinearLayout row = new LinearLayout(getActivity());
			row.setOrientation(LinearLayout.VERTICAL);
			row.setBackgroundColor(Color.WHITE);
			row.setPadding(pad, pad / 2, pad, pad / 2);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = pad / 2;
			row.setLayoutParams(lp);

			row.addView(text(coupon.getCoupon_Base().getCoupon_Title(), 16, Color.BLACK, true));
			row.addView(text(resource.getString(R.string.coupon_term, term(coupon)), 12, Color.DKGRAY, false));

			String state;
			// The state checks run in priority order: an unread coupon reads as new even if it
			// still needs scratching, an unscratched promotion coupon reads as scratch, and
			// everything else reads as valid.
			if(RootActivityImpl.user_data.getUnread_Coupon_List().contains(coupon.getCoupon_Id()))
			{
				state = resource.getString(R.string.coupon_state_new);
			}
			else if(isScratch(coupon) && !coupon.getCoupon_Scratch())
			{
				state = resource.getString(R.string.coupon_state_scratch);
			}
			else
			{
				state = resource.getString(R.string.coupon_state_valid);
			}
			row.addView(text(state, 12, Color.RED, true));

			row.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					Bundle bundle = new Bundle();
					// Only the ID travels in the bundle; the final loop variable gives each row's
					// listener its own coupon.
					bundle.putInt("COUPON_ID", coupon.getCoupon_Id());
					listener.move_page(TAG, "move_coupon_detail", bundle);
				}
			});
			list.addView(row);
		}
	}

	/**
	 * Sizes are in scale-independent points, since setTextSize with a single float uses SP, and
	 * are multiplied by the image scale, so 16 at scale 1.2 becomes 19.2.
	 */
	private TextView text(String str, int size, int color, boolean bold)
	{
		TextView txt = new TextView(getActivity());
		txt.setText(str);
		txt.setTextSize(size * root.getIMAGE_SCALE());
		txt.setTextColor(color);
		if(bold)
		{
			txt.setTypeface(null, Typeface.BOLD);
		}
		return txt;
	}

	/**
	 * スクラッチクーポン: 販促クーポン(category "sales")はスクラッチしてから使う。
	 */
	public static boolean isScratch(CouponDataList.CouponData coupon)
	{
		return coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_PROMOTION;
	}

	/**
	 * 有効期限の表示。誕生日・スタンプクーポンはクーポン自身の期間(誕生日・発行日から)、
	 * 通常・販促クーポンは基本情報の期間。例 "2026/05/20〜2026/06/20"
	 */
	public static String term(CouponDataList.CouponData coupon)
	{
		CouponDataList.CouponBase base = coupon.getCoupon_Base();
		Date start = base.getCoupon_Start_Date();
		Date end = base.getCoupon_End_Date();
		// Birthday and stamp coupons replace both dates with the coupon's own dates, even when
		// those are null.
		if(base.getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_BIRTH ||
			base.getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_STAMP)
		{
			start = coupon.getCoupon_Start_Date();
			end = coupon.getCoupon_End_Date();
		}
		// A null date leaves its side of the 〜 empty, so a coupon without an end date shows its
		// start followed by 〜, and two null dates give a lone 〜.
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
		return (start != null ? f.format(start) : "") + "〜" + (end != null ? f.format(end) : "");
	}
}
