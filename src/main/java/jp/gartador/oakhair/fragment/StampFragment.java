/*
 * Shows the user's stamp card. It picks a card layout from the stamp type, draws the card sheet,
 * the user number and the explanation, then places one image and one date label for each earned
 * stamp at that layout's slot positions. onCreate sets up the image fetcher and the spinner.
 * onCreateView fills the slot table and starts a thread that waits 400 ms before posting the
 * layout and stamp drawing to the main thread. Beacon stamps use a cached image; when none is
 * cached, the slot is left empty and PalletImageData is asked for the image, which img_callback
 * caches and stamp_img_update draws into every matching slot.
 */
package jp.gartador.oakhair.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.common.data.accessor.DataFileAccessor;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;
import jp.gartador.oakhair.common.method.CommonMethod;
import jp.gartador.oakhair.data.StampData;
import jp.gartador.oakhair.data.iBeaconDataList;
import jp.gartador.oakhair.network.accessor.PalletImageData;

/**
 * Acts both as the Runnable for the delayed layout thread and as the listener that receives
 * fetched beacon stamp images in img_callback.
 */
public class StampFragment extends AbstractCommonFragment
	implements Runnable, PalletImageData.OnPalletImageDataCallbackListener
{
	Resources resource;
	RootActivityImpl root;
	PalletImageData img_get;
	RelativeLayout root_view;

	/**
	 * Number of slots on the chosen card, set by set_stamp_pos. Entries at or beyond this index
	 * are never drawn, and only index stamp_max-1 sends complete_stamp when its animation ends.
	 */
	int stamp_max;
	/**
	 * Slot top-left corners in card units, with [index][0] as x and [index][1] as y. They are
	 * multiplied by WINDOW_SCALE*IMAGE_SCALE to get pixel margins, so slot 1 of the 3×2 card at
	 * (250,145) with a product of 1.5 lands at 375,217.
	 */
	double[][] pos_arr;
	double text_scale;
	/**
	 * Extra size factor applied on top of IMAGE_SCALE to stamp bitmaps. It gets smaller as the
	 * card has more slots: 1.0 for 6 slots down to 0.5 for 25.
	 */
	double stamp_scale;
	/**
	 * Offset of the date label inside a slot, as a fraction of the scaled stamp bitmap's width (x)
	 * and height (y). With a 200×200 bitmap and 0.65/0.9, the date starts 130 px right of and 180
	 * px below the slot corner.
	 */
	double date_txt_x = 0;
	double date_txt_y = 0;

	/**
	 * Beacon entry strings for which this fragment has already sent an image request, so drawing
	 * the same beacon again does not request it a second time.
	 */
	ArrayList<String> img_ids = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		TAG = "StampFragment";

		root = (RootActivityImpl)getActivity();
		resource = getActivity().getResources();
		
		// The fetcher answers through img_callback, so the listener has to be set before
		// push_stamp can send any request.
		img_get = new PalletImageData(getActivity());
	    img_get.setOnPalletImageDataCallbackListener(this);	    

		// The spinner stays visible until the delayed main-thread block in run() hides it.
		root.show_spinner(true);
	}

	@Override
	public View onCreateView
	(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
	)
	{
		// The card is built only on a fresh creation; on a restore nothing is inflated, laid out
		// or started here.
		if(savedInstanceState == null)
		{
			root_view = (RelativeLayout)getActivity().
					getLayoutInflater().inflate(R.layout.fragment_stamp, null);			

			root_view.setBackgroundResource(R.drawable.base_wood_bg);
		
			// This must run before the thread starts, because push_stamp reads stamp_max, pos_arr,
			// stamp_scale and the date offsets that it sets.
			set_stamp_pos();
		
			// The thread only sleeps and then posts back to the main looper; all view work happens
			// on the main thread.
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
		
		// Marks this screen as current in the activity and sets up the navigation bar and footer
		// if they exist. onPause clears isStamp, so it is true only while this fragment is
		// resumed.
		if(root != null)
		{
			root.move_end();
			root.isStamp = true;
			root.pre_fragment = 2;
			if(root.fragment_navigation != null)
			{
				root.fragment_navigation.set_left(0);
				root.fragment_navigation.set_left_action(0);
				root.fragment_navigation.set_right(2);
				root.fragment_navigation.set_right_action(2);
			}
			if(root.fragment_footer != null)
			{
				root.fragment_footer.reset_state();
				root.show_footer(true);
			}
		}
		
	}
	@Override
	public void onPause()
	{
		super.onPause();
		if(root != null)
		{
			root.isStamp = false;
		}
	}
	
	public void run()
	{
		try
		{
			Log.d(TAG,"run");
			
			// The try covers only the sleep and the post. The posted block runs later on the main
			// thread, outside this handler, so its exceptions are not caught here.
			Thread.sleep(400);
			Handler mainHandler = new Handler(Looper.getMainLooper());  
			mainHandler.post(new Runnable(){
				public void run()
				{
					// The screen may have been left within the 400 ms: nothing is laid out then.
					if(getActivity() == null)
					{
						root.show_spinner(false);
						return;
					}
					// do_layout runs first so the sheet is already in stamp_frame; stamp views
					// added afterwards are drawn on top of it.
					do_layout();

					root.show_spinner(false);
					
					root.send_ga_screen(getActivity().getString(R.string.ga_stamp));
					
					int stamp_num = RootActivityImpl.stamp_data.getStamp_Dat_Size();
					int unread_num = RootActivityImpl.user_data.getUnread_Stamp_Addnum();
					// Slots below getUnread_Stamp_Addnum() are drawn still and later ones animate.
					// The last slot always animates, so a full card still sends complete_stamp.
					// Example: 5 entries, a stored value of 3 and stamp_max 6 give indices 0–2
					// still and 3–4 animated.
					for(int counter = 0; counter < stamp_num; counter++)
					{
						if(counter < stamp_max)
						{
							if(counter == stamp_max-1)
							{
								push_stamp(counter, true);								
							}
							else if(counter >= unread_num)
							{
								push_stamp(counter, true);
							}
							else
							{
								push_stamp(counter, false);
							}
						}
					}
					if(stamp_num != unread_num)
					{
						// お客様未読スタンプ情報を編集したことを通知する
						send_event(TAG, "unread_stamp_update");
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Chooses slot count, slot table, stamp scale and date offsets from the stamp type string.
	 * Null, empty and "5×5" give the 25-slot grid; the other types handled are 3×2, 3×3, 4×4 and
	 * 5×2. The comparisons use the multiplication sign ×, not the letter x.
	 */
	private void set_stamp_pos()
	{
		if(
			RootActivityImpl.stamp_data.getStamp_Type() == null ||
			RootActivityImpl.stamp_data.getStamp_Type().isEmpty() ||
			RootActivityImpl.stamp_data.getStamp_Type().equals("") ||
			RootActivityImpl.stamp_data.getStamp_Type().equals("5×5")
		)
		{
			stamp_max = 25;
			date_txt_x = 0.3;
			date_txt_y = 0.75;
			stamp_scale = 0.5;
			pos_arr = new double[25][2];
			pos_arr[0][0] = 58;pos_arr[0][1] = 135;
			pos_arr[1][0] = 170;pos_arr[1][1] = 135;
			pos_arr[2][0] = 285;pos_arr[2][1] = 135;
			pos_arr[3][0] = 397;pos_arr[3][1] = 135;
			pos_arr[4][0] = 508;pos_arr[4][1] = 135;
			
			pos_arr[5][0] = 58;pos_arr[5][1] = 229;
			pos_arr[6][0] = 170;pos_arr[6][1] = 229;
			pos_arr[7][0] = 285;pos_arr[7][1] = 229;
			pos_arr[8][0] = 397;pos_arr[8][1] = 229;
			pos_arr[9][0] = 508;pos_arr[9][1] = 229;
			
			pos_arr[10][0] = 58;pos_arr[10][1] = 320;
			pos_arr[11][0] = 170;pos_arr[11][1] = 320;
			pos_arr[12][0] = 285;pos_arr[12][1] = 320;
			pos_arr[13][0] = 397;pos_arr[13][1] = 320;
			pos_arr[14][0] = 508;pos_arr[14][1] = 320;			
			
			pos_arr[15][0] = 58;pos_arr[15][1] = 412;
			pos_arr[16][0] = 170;pos_arr[16][1] = 412;
			pos_arr[17][0] = 285;pos_arr[17][1] = 412;
			pos_arr[18][0] = 397;pos_arr[18][1] = 412;
			pos_arr[19][0] = 508;pos_arr[19][1] = 412;			
			
			pos_arr[20][0] = 58;pos_arr[20][1] = 505;
			pos_arr[21][0] = 170;pos_arr[21][1] = 505;
			pos_arr[22][0] = 285;pos_arr[22][1] = 505;
			pos_arr[23][0] = 397;pos_arr[23][1] = 505;
			pos_arr[24][0] = 508;pos_arr[24][1] = 505;			
			
		}
		else if(RootActivityImpl.stamp_data.getStamp_Type().equals("3×2"))
		{
			// 3×2
			stamp_max = 6;
			stamp_scale = 1.0;
			date_txt_x = 0.65;
			date_txt_y = 0.9;
			pos_arr = new double[6][2];
			pos_arr[0][0] = 56;		pos_arr[0][1] = 145;
			pos_arr[1][0] = 250;	pos_arr[1][1] = 145;
			pos_arr[2][0] = 440;	pos_arr[2][1] = 145;
			pos_arr[3][0] = 56;		pos_arr[3][1] = 335;
			pos_arr[4][0] = 250;	pos_arr[4][1] = 335;
			pos_arr[5][0] = 440;	pos_arr[5][1] = 335;
		}
		else if(RootActivityImpl.stamp_data.getStamp_Type().equals("3×3"))
		{
			// 3×3
			stamp_max = 9;
			stamp_scale = 0.8f;
			text_scale = 16;
			date_txt_x = 0.65;
			date_txt_y = 0.85;
			pos_arr = new double[9][2];
			pos_arr[0][0] = 73;		pos_arr[0][1] = 135;
			pos_arr[1][0] = 262;	pos_arr[1][1] = 135;
			pos_arr[2][0] = 450;	pos_arr[2][1] = 135;
			pos_arr[3][0] = 73;		pos_arr[3][1] = 273;
			pos_arr[4][0] = 262;	pos_arr[4][1] = 273;
			pos_arr[5][0] = 450;	pos_arr[5][1] = 273;
			pos_arr[6][0] = 73;		pos_arr[6][1] = 410;
			pos_arr[7][0] = 262;	pos_arr[7][1] = 410;
			pos_arr[8][0] = 450;	pos_arr[8][1] = 410;
		}
		else if(RootActivityImpl.stamp_data.getStamp_Type().equals("4×4"))
		{
			// 4×4
			stamp_max = 16;
			stamp_scale = 0.65f;
			date_txt_x = 0.45;
			date_txt_y = 0.85;
			pos_arr = new double[16][2];
			pos_arr[0][0] = 60;		pos_arr[0][1] = 137;
			pos_arr[1][0] = 202;	pos_arr[1][1] = 137;
			pos_arr[2][0] = 342;	pos_arr[2][1] = 137;
			pos_arr[3][0] = 485;	pos_arr[3][1] = 137;
			
			pos_arr[4][0] = 60;		pos_arr[4][1] = 259;
			pos_arr[5][0] = 202;	pos_arr[5][1] = 259;
			pos_arr[6][0] = 342;	pos_arr[6][1] = 259;
			pos_arr[7][0] = 485;	pos_arr[7][1] = 259;
			
			pos_arr[8][0] = 60;		pos_arr[8][1] = 380;
			pos_arr[9][0] = 202;	pos_arr[9][1] = 380;
			pos_arr[10][0] = 342;	pos_arr[10][1] = 380;
			pos_arr[11][0] = 485;	pos_arr[11][1] = 380;

			pos_arr[12][0] = 60;	pos_arr[12][1] = 505;
			pos_arr[13][0] = 202;	pos_arr[13][1] = 505;
			pos_arr[14][0] = 342;	pos_arr[14][1] = 505;
			pos_arr[15][0] = 485;	pos_arr[15][1] = 505;
		}
		else if(RootActivityImpl.stamp_data.getStamp_Type().equals("5×2"))
		{
			// 5×2
			stamp_max = 10;
			stamp_scale = 0.75;
			date_txt_x = 0.45;
			date_txt_y = 0.85;
			pos_arr = new double[10][2];
			pos_arr[0][0] = 52;		pos_arr[0][1] = 142;
			pos_arr[1][0] = 194;	pos_arr[1][1] = 142;
			pos_arr[2][0] = 334;	pos_arr[2][1] = 142;
			pos_arr[3][0] = 477;	pos_arr[3][1] = 142;
			
			pos_arr[4][0] = 52;		pos_arr[4][1] = 282;
			pos_arr[5][0] = 194;	pos_arr[5][1] = 282;
			pos_arr[6][0] = 334;	pos_arr[6][1] = 282;
			pos_arr[7][0] = 477;	pos_arr[7][1] = 282;
		
			pos_arr[8][0] = 52;		pos_arr[8][1] = 422;
			pos_arr[9][0] = 194;	pos_arr[9][1] = 422;
		}
	}
	
	/**
	 * Builds the fixed part of the card in stamp_frame: the sheet, the zero-padded user number,
	 * the example image under the sheet, and the explanation box under that. Any exception is
	 * printed and skips the remaining steps, so an early failure leaves the later views out.
	 */
	private void do_layout()
	{
		try
		{
			ScrollView scroll_view;
			FrameLayout frame;
			Bitmap bmp;
			
			RootActivityImpl root = (RootActivityImpl)getActivity();		
			scroll_view = (ScrollView) root_view.findViewById(R.id.scrollView1);
			frame = (FrameLayout)scroll_view.findViewById(R.id.stamp_frame);
			
			// スタンプ台紙作成-----------------------------------------------
			int sheet_id;
			
			// The sheet follows the same type strings as set_stamp_pos; null, empty, "5×5" and any
			// unrecognised value use the 5×5 sheet.
			if(
					RootActivityImpl.stamp_data.getStamp_Type() == null ||
					RootActivityImpl.stamp_data.getStamp_Type().isEmpty()
			)
			{
				sheet_id = R.drawable.stamp_cardbase5_5;
			}
			else if(RootActivityImpl.stamp_data.getStamp_Type().equals("3×2"))
			{
				sheet_id = R.drawable.stamp_cardbase3_2;
			}
			else if(RootActivityImpl.stamp_data.getStamp_Type().equals("3×3"))
			{
				sheet_id = R.drawable.stamp_cardbase3_3;
			}
			else if(RootActivityImpl.stamp_data.getStamp_Type().equals("4×4"))
			{
				sheet_id = R.drawable.stamp_cardbase4_4;
			}
			else if(RootActivityImpl.stamp_data.getStamp_Type().equals("5×2"))
			{
				sheet_id = R.drawable.stamp_cardbase5_2;
			}
			else if(RootActivityImpl.stamp_data.getStamp_Type().equals("5×5"))
			{
				sheet_id = R.drawable.stamp_cardbase5_5;
			}
			else
			{
				// デフォルト
				sheet_id = R.drawable.stamp_cardbase5_5;
			}
			
			// Each drawable is rescaled only when IMAGE_SCALE differs from 1; otherwise the
			// decoded bitmap is used as is.
			bmp = BitmapFactory.decodeResource(resource, sheet_id);
			if(root.getIMAGE_SCALE() != 1.0f)
			{
				bmp = CommonMethod.img_resize(bmp, 
						bmp.getWidth() * root.getIMAGE_SCALE(),
						bmp.getHeight() * root.getIMAGE_SCALE());
			}
			// Read after scaling, because the example image and the explanation box are positioned
			// from this height.
			float sheet_height = bmp.getHeight();
			// This is the same pixel factor push_stamp applies to slot positions, so the number
			// and the stamps line up with the scaled sheet.
			float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
			ImageView image_label = new ImageView(getActivity());
			image_label.setImageBitmap(bmp);

			int i =	(int)(root.getDEVICE_WIDTH() - bmp.getWidth());
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
			lp.topMargin = (int)(root.getDEVICE_WIDTH() * 0.025);
			image_label.setLayoutParams(lp);
			frame.addView(image_label);
			
			// 番号追加
			TextView stamp_no = new TextView(getActivity());
			// Zero-pads the numeric user ID to seven digits, so 123 becomes 0000123. A non-numeric
			// ID throws here and ends do_layout.
			String d = String.format("%1$07d", Long.parseLong(RootActivityImpl.user_data.getUser_ID()));
			stamp_no.setText(d);
			stamp_no.setTextColor(Color.BLACK);
			stamp_no.setTextSize(16 * root.getIMAGE_SCALE());			
			FrameLayout.LayoutParams lp_no = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp_no.gravity = Gravity.TOP;
			lp_no.leftMargin = (int)(466 * pos_scale);
			lp_no.topMargin = (int)(36 * pos_scale);
			stamp_no.setLayoutParams(lp_no);
			frame.addView(stamp_no);
			
			// 説明画像--------------------------------------------------
			// 上の余白
			int back_height = (int)(root.getDEVICE_WIDTH() * 0.06);
			bmp = BitmapFactory.decodeResource(resource,R.drawable.stamp_example);
			if(root.getIMAGE_SCALE() != 1.0f)
			{
				bmp = CommonMethod.img_resize(bmp, 
						bmp.getWidth() * root.getIMAGE_SCALE(),
						bmp.getHeight() * root.getIMAGE_SCALE());
			}
			ImageView exp_img = new ImageView(getActivity());
			exp_img.setImageBitmap(bmp);
			
			FrameLayout.LayoutParams lp_img = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp_img.gravity = Gravity.TOP;
			// Places the image 6% of the device width below the sheet height. For example, an 800
			// px sheet on a 1000 px wide device gives a top margin of 860.
			lp_img.topMargin = (int)sheet_height + back_height;
			exp_img.setLayoutParams(lp_img);
			frame.addView(exp_img);
			
			// 説明
			back_height = (int)(root.getDEVICE_WIDTH() * 0.036);
			int top_height = (int)(root.getDEVICE_WIDTH() * 0.03);
			TextView exp_comment = new TextView(getActivity());
			exp_comment.setBackgroundResource(R.drawable.stamp_explain);
			exp_comment.setText(RootActivityImpl.stamp_data.getStamp_Explain());
			exp_comment.setTextColor(Color.RED);
			exp_comment.setTextSize(16 * root.getIMAGE_SCALE());
			exp_comment.setPadding(back_height,back_height, back_height, back_height);

			// The box is centred and 90.1% of the device width wide; back_height now holds the
			// 3.6% padding used on all four sides.
			FrameLayout.LayoutParams lp_exp = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH() * 0.901),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp_exp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
			// bmp now holds the example image. With a 1000 px device, an 800 px sheet and a 200 px
			// example image, the margin is 800+200+36+30 = 1066.
			lp_exp.topMargin = (int)(sheet_height + bmp.getHeight()) + back_height + top_height;
			lp_exp.leftMargin = (int)(30 * root.getIMAGE_SCALE());
			lp_exp.rightMargin = (int)(30 * root.getIMAGE_SCALE());
			// Leaves room under the explanation box inside the frame.
			lp_exp.bottomMargin = (int)(130 * pos_scale);
			exp_comment.setLayoutParams(lp_exp);
			frame.addView(exp_comment);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	// スタンプ更新
	public void update_stamp()
	{
		// Redraws every stamp from index 0, all of them animated.
		update_stamp(true);
	}
	
	// スタンプ更新
	public void update_stamp(boolean isComplete)
	{		
		// Adds stamp views from index 0 when isComplete is true, otherwise from
		// getUnread_Stamp_Addnum(), and animates every one. It removes nothing, so views already
		// present for those indices stay and the new ones are stacked over them unless stamp_clear
		// ran first.
		int stamp_num = RootActivityImpl.stamp_data.getStamp_Dat_Size();
		int unread_num = RootActivityImpl.user_data.getUnread_Stamp_Addnum();
		int count = 0;
		if(!isComplete)
		{
			count = unread_num;
		}

		// Example: 8 entries, a stored value of 5 and isComplete false add indices 5–7; on a
		// 6-slot card only index 5 is drawn.
		for(int i = count; i < stamp_num; i++)
		{
			if(i < stamp_max)
			{
				push_stamp(i, true);		
			}
		}
		if(stamp_num != unread_num)
		{
			// お客様未読スタンプ情報を編集したことを通知する
			send_event(TAG, "unread_stamp_update");
		}
	}
	
	/**
	 * Draws one slot. It picks a bitmap from the entry string at idx, scales it, adds it at the
	 * slot corner, then adds a date label placed relative to the bitmap size. An uncached beacon
	 * entry yields no bitmap, so the slot holds an empty ImageView and a hidden date.
	 */
	private void push_stamp(int idx, boolean isAnim)
	{
		Bitmap bmp = null;
		ScrollView scroll_view = (ScrollView) root_view.findViewById(R.id.scrollView1);
		FrameLayout frame = (FrameLayout)scroll_view.findViewById(R.id.stamp_frame);
		// "install" and "introduce" get fixed images, entries starting with "beacon" get a
		// per-beacon image, and anything else gets the normal stamp.
		if(RootActivityImpl.stamp_data.getStamp_Dat_List(idx).equals("install"))
		{
			bmp = BitmapFactory.decodeResource(resource, R.drawable.stamp_install);
		}
		else if(RootActivityImpl.stamp_data.getStamp_Dat_List(idx).equals("introduce"))
		{
			bmp = BitmapFactory.decodeResource(resource, R.drawable.stamp_friends);
		}
		else if(RootActivityImpl.stamp_data.getStamp_Dat_List(idx).startsWith("beacon"))
		{
			// ビーコンスタンプ
			// ビーコンIDからiBeacon内に設定されている画像IDに準じる
			// 画像データがキャッシュ内にあったら使う
			// なければその画像IDからデータを取得しに行く
			if(DataFileAccessor.onImageLoad(getActivity(), RootActivityImpl.stamp_data.getStamp_Dat_List(idx)) == null)
			{
				// The cache key is the whole entry string, the same key img_callback saves under.
				// An image ID of 0 or less falls back to the normal stamp; -1 is returned when the
				// entry has no dot or no beacon matches.
				int img_id = check_beacon_stamp(RootActivityImpl.stamp_data.getStamp_Dat_List(idx));
				if(img_id > 0)
				{
					// One request per beacon (the reply is matched by beacon id). bmp stays null,
					// so the slot is added empty with its date hidden until stamp_img_update fills it.
					if(!img_ids.contains(RootActivityImpl.stamp_data.getStamp_Dat_List(idx)))
					{
						img_ids.add(RootActivityImpl.stamp_data.getStamp_Dat_List(idx));
						// The number after the first dot, such as 12 from "beacon.12", is sent as
						// the reply tag; img_callback prefixes it with "beacon." to rebuild the
						// entry string.
						int beacon_id = Integer.valueOf(RootActivityImpl.stamp_data.getStamp_Dat_List(idx).split("\\.")[1]);
						String info = String.valueOf(img_id);
						
						Log.d(TAG, info);
						
						img_get.request_data
						(
								getActivity(), "id=" + info, String.valueOf(beacon_id)
						);						
					}
				}
				else
				{
					bmp = BitmapFactory.decodeResource(resource, R.drawable.stamp_normal);
				}
			}
			else
			{
				// キャッシュから画像取得
				bmp = DataFileAccessor.onImageLoad(getActivity(), RootActivityImpl.stamp_data.getStamp_Dat_List(idx));
				// The cache is read a second time here; if it now returns null, the normal stamp
				// is used instead.
				if(bmp == null)
				{
					bmp = BitmapFactory.decodeResource(resource, R.drawable.stamp_normal);
				}
			}
		}
		else
		{
			bmp = BitmapFactory.decodeResource(resource, R.drawable.stamp_normal);
		}
		
		
		if(bmp != null)
		{
			// The two factors multiply: a 100×100 image with IMAGE_SCALE 1.5 and stamp_scale 0.5
			// becomes 75×75.
			if(
					root.getIMAGE_SCALE() != 1.0f ||
					stamp_scale != 1
			)
			{
				bmp = CommonMethod.img_resize(bmp, 
						bmp.getWidth() * root.getIMAGE_SCALE() * stamp_scale,
						bmp.getHeight() * root.getIMAGE_SCALE() * stamp_scale);
			}
		}
		
		float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
		ImageView image_label = new ImageView(getActivity());
		image_label.setBackgroundColor(Color.TRANSPARENT);
		// The index tags let stamp_clear and stamp_img_update find this slot's views again later.
		image_label.setTag("STAMP_" + String.valueOf(idx));
		if(bmp != null)
		{
			image_label.setImageBitmap(bmp);
		}

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.TOP;
		lp.leftMargin = (int)(pos_arr[idx][0] * pos_scale);
		lp.topMargin = (int)(pos_arr[idx][1] * pos_scale);
		image_label.setLayoutParams(lp);
		frame.addView(image_label);
		
		// 日付
		StampData.StampDataClass sc = RootActivityImpl.stamp_data.getStamp_Data(idx);
		TextView stamp_txt = new TextView(getActivity());
		stamp_txt.setTag("STAMP_TEXT_" + String.valueOf(idx));
		// The date font is loaded from assets once for every slot drawn.
		Typeface miton = Typeface.createFromAsset(getActivity().getAssets(),"fonts/MrDafoe-Regular.ttf");
		stamp_txt.setTypeface(miton);
		stamp_txt.setTextColor(Color.rgb(63, 63, 63));
		stamp_txt.setTextSize(14);
		stamp_txt.setText(sc.getStamp_Created());
		
		// The date offset depends on the scaled bitmap's size, so without a bitmap the label has
		// no position and stays invisible.
		if(bmp != null)
		{
			FrameLayout.LayoutParams label_txt = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			label_txt.gravity = Gravity.TOP;
			label_txt.leftMargin = (int)(pos_arr[idx][0] * pos_scale) + (int)(bmp.getWidth() * date_txt_x);
			label_txt.topMargin = (int)(pos_arr[idx][1] * pos_scale) + (int)(bmp.getHeight() * date_txt_y);
			stamp_txt.setLayoutParams(label_txt);			
		}
		else
		{
			stamp_txt.setVisibility(View.INVISIBLE);
		}					
		frame.addView(stamp_txt);		
		
		if(isAnim)
		{
			setAnimation(image_label, idx);
		}
	}
	
	/**
	 * Plays the stamp-added animation on a slot view. Only the card's last slot gets a listener,
	 * which sends complete_stamp once the animation ends.
	 */
	private void setAnimation(ImageView image_label, int idx)
	{
		// アニメーション取得
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.stamp_add_anim);
		if(idx == stamp_max-1)
		{
			animation.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationEnd(Animation animation)
				{
					send_event(TAG, "complete_stamp");
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}

				@Override
				public void onAnimationStart(Animation animation)
				{
				}
			});
		}
		image_label.startAnimation(animation);		
	}

	/**
	 * Removes the image and date views of each slot index below stamp_max, found by their tags
	 * under root_view. The date label is removed only when that slot's image was found.
	 */
	public void stamp_clear()
	{
		ScrollView scroll_view = (ScrollView) root_view.findViewById(R.id.scrollView1);
		FrameLayout frame = (FrameLayout)scroll_view.findViewById(R.id.stamp_frame);
		for(int i = 0; i < stamp_max; i++)
		{
			ImageView image_label =
					(ImageView) root_view.findViewWithTag("STAMP_" + String.valueOf(i));
			TextView stamp_txt =
					(TextView) root_view.findViewWithTag("STAMP_TEXT_" + String.valueOf(i));
			
			if(image_label != null)
			{
				frame.removeView(image_label);
				frame.removeView(stamp_txt);
			}
		}
	}
	
	/**
	 * Applies a fetched beacon image on the main looper to each drawn slot whose entry equals
	 * "beacon." + info. It then repositions that slot's date label from the new bitmap's size and
	 * makes it visible.
	 */
	private void stamp_img_update(final Bitmap bmp, final String info)
	{
		Handler mainHandler = new Handler(Looper.getMainLooper());  
		mainHandler.post(new Runnable()
		{
			public void run()
			{
				// bmp arrives already scaled by img_callback, so it is used without resizing.
				float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
				int stamp_num = RootActivityImpl.stamp_data.getStamp_Dat_Size();
				int unread_num = RootActivityImpl.user_data.getUnread_Stamp_Addnum();
				for(int i = 0; i < stamp_num; i++)
				{
					String tag = "beacon." + info;
					// Only stamps within the card's slots were drawn.
					if(i < stamp_max && RootActivityImpl.stamp_data.getStamp_Dat_List(i).equals(tag))
					{
						// スタンプ画像の変更
						ImageView image_label =
								(ImageView) root_view.findViewWithTag("STAMP_" + String.valueOf(i));
						image_label.setImageBitmap(bmp);
						
						// Same rule as the first draw: indices below the stored value stay still,
						// and the last slot's animation also sends complete_stamp.
						if(i >= unread_num)
						{
							setAnimation(image_label, i);
						}
						
						// スタンプの位置変更
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
								ViewGroup.LayoutParams.WRAP_CONTENT);
						lp.gravity = Gravity.TOP;
						lp.leftMargin = (int)(pos_arr[i][0] * pos_scale);
						lp.topMargin = (int)(pos_arr[i][1] * pos_scale);
						image_label.setLayoutParams(lp);
						image_label.invalidate();
						
						TextView stamp_txt =
								(TextView) root_view.findViewWithTag("STAMP_TEXT_" + String.valueOf(i));
						FrameLayout.LayoutParams label_txt = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						label_txt.gravity = Gravity.TOP;
						
						// Example: a 375 px slot corner, a 150 px wide bitmap and date_txt_x 0.45
						// put the label at 375+67 = 442.
						label_txt.leftMargin = (int)(pos_arr[i][0] * pos_scale) + (int)(bmp.getWidth() * date_txt_x);
						label_txt.topMargin = (int)(pos_arr[i][1] * pos_scale) + (int)(bmp.getHeight() * date_txt_y);
						stamp_txt.setLayoutParams(label_txt);
						stamp_txt.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
	
	/**
	 * Maps an entry such as "beacon.7" to the image ID set for beacon 7, by a linear search of the
	 * activity's beacon list. The first match wins, and -1 is returned when there is no dot or no
	 * match. A non-numeric part after the dot throws NumberFormatException.
	 */
	private int check_beacon_stamp(String stamp_info)
	{
		int img_id = -1;
		
		if(stamp_info.indexOf(".") != -1)
		{
			String[] info = stamp_info.split("\\.");
			int site_id = Integer.valueOf(info[1]);
			Iterator<iBeaconDataList.AppBeaconData> it = RootActivityImpl.beacon_list.getApp_Beacon_Datas().iterator();
			while(it.hasNext())
			{
				iBeaconDataList.AppBeaconData ib = it.next();
				
				if(ib.getiBeacon_ID() == site_id)
				{
					// 画像IDを保持
					img_id = ib.getiBeacon_Setting().getSetting_Image_ID();
					break;
				}
			}
		}
		return img_id;
	}

	/**
	 * Handles PalletImageData replies. "maintenance" is forwarded to the activity and nothing is
	 * drawn. Otherwise a null bitmap becomes the normal stamp, and a real one is saved under
	 * "beacon." + info before scaling, so the cache holds the unscaled image that push_stamp
	 * scales after loading.
	 */
	@Override
	public void img_callback(Bitmap bmp, String info)
	{
		if(info.equals("maintenance"))
		{
			// ステータスが「メンテナンスOnly」
			root.send_event(TAG, "maintenance", null);
		}
		else
		{
			if(bmp == null)
			{
				bmp = BitmapFactory.decodeResource(resource, R.drawable.stamp_normal);
			}
			else
			{
				// 取得した画像をそのビーコンの画像とする
				DataFileAccessor.onImageSave(getActivity(), "beacon." + info, bmp);
			}
			
			// Scales exactly as push_stamp does, so fetched images and images later loaded from
			// the cache end up the same size.
			if(root.getIMAGE_SCALE() != 1.0f ||
					stamp_scale != 1
			)
			{
				bmp = CommonMethod.img_resize(bmp, 
					 	    bmp.getWidth() * root.getIMAGE_SCALE() * stamp_scale,
					 	    bmp.getHeight() * root.getIMAGE_SCALE() * stamp_scale);
			}
		
			stamp_img_update(bmp, info);
		}
	}
}
