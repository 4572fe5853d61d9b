/*
 * Shows one owned coupon, found by COUPON_ID in the shared RootActivityImpl.coupon_list.
 * onCreateView starts a thread that waits 400 ms and posts do_layout to the main thread. An
 * unscratched scratch coupon shows only a grey tap area that sends scratch_clear; otherwise the
 * content, conditions and notes are shown with a use button that sends COUPON_USE. Every event
 * carries this fragment's own argument Bundle. coupon_update relies on coupon and use_btn as set
 * by do_layout, and use_btn exists only when the non-scratch branch was built.
 */
package jp.gartador.oakhair.fragment;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;
import jp.gartador.oakhair.data.CouponDataList;

/**
 * クーポン詳細: 内容・ご利用条件・注意事項・有効期限、使用ボタン、スクラッチ、予約(WEB・電話)。
 * 引数 COUPON_ID(int, 保有クーポンのID)。同じBundleをイベントとmove_scratchで送り返す。
 */
public class CouponDetailFragment extends AbstractCommonFragment implements Runnable
{
	Resources resource;
	RootActivityImpl root;
	RelativeLayout root_view;
	LinearLayout list;
	/**
	 * Set only when the full content is shown; stays null while the scratch area is displayed.
	 */
	Button use_btn;

	CouponDataList.CouponData coupon;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TAG = "CouponDetailFragment";

		root = (RootActivityImpl)getActivity();
		resource = getActivity().getResources();

		root.show_spinner(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// 同じインスタンスが引数を替えて使い回されるので、表示のたびに作り直す
		if(savedInstanceState == null)
		{
			root_view = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.fragment_coupon_detail, null);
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
			root.pre_fragment = 9;
			if(root.fragment_navigation != null)
			{
				root.fragment_navigation.set_left(1);
				root.fragment_navigation.set_left_action(1);
				root.fragment_navigation.set_right(2);
				root.fragment_navigation.set_right_action(2);
			}
			if(root.fragment_footer != null)
			{
				root.fragment_footer.set_selected(0);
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

					root.send_ga_screen(getActivity().getString(R.string.ga_coupon_detail));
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
		final Bundle bundle = getArguments();

		// A missing key yields 0.
		int coupon_id = bundle.getInt("COUPON_ID");
		// The loop has no break, so if IDs repeat, the last match is the one used.
		for(CouponDataList.CouponData c : RootActivityImpl.coupon_list.getCoupon_Data_List())
		{
			if(c.getCoupon_Id() == coupon_id)
			{
				coupon = c;
			}
		}
		CouponDataList.CouponBase base = coupon.getCoupon_Base();

		ScrollView scroll_view = (ScrollView)root_view.findViewById(R.id.scrollView1);
		FrameLayout frame = (FrameLayout)scroll_view.findViewById(R.id.coupon_detail_frame);

		list = new LinearLayout(getActivity());
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.WHITE);
		list.setPadding(pad, pad, pad, pad);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		fl.setMargins(pad / 2, pad / 2, pad / 2, (int)(130 * pos_scale));
		frame.addView(list, fl);

		add_text(base.getCoupon_Title(), 20, Color.BLACK, true);
		// The coupon's term text from CouponFragment.term is inserted into the coupon_term string
		// resource.
		add_text(resource.getString(R.string.coupon_term, CouponFragment.term(coupon)), 12, Color.DKGRAY, false);

		if(CouponFragment.isScratch(coupon) && !coupon.getCoupon_Scratch())
		{
			// スクラッチ前: 内容を隠し、タップでスクラッチ(再取得後にmove_scratchが呼ばれる)
			TextView scratch = add_text(resource.getString(R.string.coupon_scratch), 18, Color.DKGRAY, true);
			scratch.setBackgroundColor(Color.parseColor("#c0c0c0"));
			scratch.setGravity(Gravity.CENTER);
			// E.g. pos_scale 1.5 makes the scratch area 390 px tall.
			scratch.setHeight((int)(260 * pos_scale));
			scratch.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					// The whole argument Bundle, including COUPON_ID, is sent so the receiver
					// knows which coupon to scratch.
					listener.send_event(TAG, "scratch_clear", bundle);
				}
			});
		}
		else
		{
			add_text(resource.getString(R.string.coupon_content), 14, Color.GRAY, true);
			add_text(base.getCoupon_Content(), 16, Color.BLACK, false);
			add_text(resource.getString(R.string.coupon_requirement), 14, Color.GRAY, true);
			add_text(base.getCoupon_Requirement(), 14, Color.BLACK, false);
			add_text(resource.getString(R.string.coupon_attention), 14, Color.GRAY, true);
			add_text(base.getCoupon_Attention(), 14, Color.BLACK, false);

			use_btn = add_button(resource.getString(R.string.coupon_use));
			use_btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					listener.send_event(TAG, "COUPON_USE", bundle);
				}
			});
		}

		// 予約(URLがあればWEB、電話番号があれば電話)
		if(!RootActivityImpl.app_data.getApp_Resrve_Url().isEmpty())
		{
			add_button(resource.getString(R.string.coupon_reserve_web)).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					send_event(TAG, "OPEN_URL");
				}
			});
		}
		if(!RootActivityImpl.app_data.getApp_Resrve_Tel().isEmpty())
		{
			add_button(resource.getString(R.string.coupon_reserve_tel)).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					send_event(TAG, "CALLING");
				}
			});
		}

		// 未読のクーポンを開いたら既読にする
		if(RootActivityImpl.user_data.getUnread_Coupon_List().contains(coupon_id))
		{
			// Sent only while the ID is still in the unread list; contains boxes the int and
			// compares by value.
			listener.send_event(TAG, "update_unread_coupon", bundle);
		}
	}

	private TextView add_text(String str, int size, int color, boolean bold)
	{
		TextView txt = new TextView(getActivity());
		txt.setText(str);
		txt.setTextSize(size * root.getIMAGE_SCALE());
		txt.setTextColor(color);
		if(bold)
		{
			txt.setTypeface(null, Typeface.BOLD);
		}
		txt.setPadding(0, (int)(12 * root.getIMAGE_SCALE()), 0, 0);
		list.addView(txt);
		// Returned so the caller can restyle the row, as the scratch area does.
		return txt;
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
		return btn;
	}

	// スクラッチ済みのクーポンを開き直す(同じBundle)
	public void move_scratch()
	{
		// Re-opens the screen with the same arguments, so the rebuilt view reads the same
		// COUPON_ID and, once the coupon is scratched, shows the full content.
		listener.move_page(TAG, "move_scratch", getArguments());
	}

	// 使用結果
	public void coupon_update(boolean isUsed)
	{
		if(isUsed)
		{
			// Once used, the button is disabled so the coupon cannot be submitted again from this
			// screen.
			use_btn.setText(resource.getString(R.string.coupon_used));
			use_btn.setEnabled(false);
			// スタンプクーポンは使用後に一覧へ戻る(rootは受けたスレッドで5秒待つ)
			if(coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_STAMP)
			{
				// Sent from a new thread because the receiver waits five seconds on the calling
				// thread; on the main thread that wait would freeze the UI.
				new Thread(new Runnable(){
					public void run()
					{
						send_event(TAG, "coupon_stamp_end");
					}
				}).start();
			}
		}
		else
		{
			// On failure an error dialog is shown and the use button stays enabled, so the user
			// can try again.
			new AlertDialog.Builder(getActivity())
					.setTitle(resource.getString(R.string.dialog_error_title))
					.setMessage(resource.getString(R.string.coupon_use_error))
					.setPositiveButton(resource.getString(R.string.dialog_button_close), null)
					.show();
		}
	}
}
