package jp.gartador.oakhair;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import jp.gartador.oakhair.beacon.iBeacon;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;
import jp.gartador.oakhair.common.method.CommonMethod;
import jp.gartador.oakhair.data.AppData;
import jp.gartador.oakhair.data.ShopInfoData;
import jp.gartador.oakhair.data.UserData;
import jp.gartador.oakhair.fragment.BeaconAdDialogFragment;
import jp.gartador.oakhair.fragment.HistoryFragment;
import jp.gartador.oakhair.fragment.MemberFragment;
import jp.gartador.oakhair.fragment.NewsFragment;
import jp.gartador.oakhair.fragment.StampFragment;
import jp.gartador.oakhair.network.accessor.NetworkClient;

public class RootActivityImpl extends FragmentActivity
		implements AbstractCommonFragment.OnCommonFragmentCallbackListener, NetworkClient.OnNetworkCallbackListener, BeaconAdDialogFragment.OnBeaconAdDialogCallbackListener, iBeacon.OniBeaconListener {

	/**
	 * Static fields are shared by every instance of this activity and stay for the life of the
	 * process.
	 */
	public static UserData user_data;
	public static AppData app_data = new AppData();
	public static ShopInfoData info_list = new ShopInfoData();

	private StampFragment fragment_stamp;

	private float DEVICE_WIDTH;
	private float DEVICE_HEIGHT;
	private float FOOTER_HEIGHT;
	private float IMAGE_SCALE;
	private float WINDOW_SCALE;

	private NewsFragment fragment_news;
	private HistoryFragment fragment_history;
	private MemberFragment fragment_member;

	private FragmentManager manager;
	private Resources resources;
	private String twitter_url;

	private WebView wv;

	private boolean isComplete;

	DrawerLayout mDrawer;

	@Override
	public void active_page(String TAG) {
		// Only "NewsFragment" starts work. Each call runs fragment_news on a new thread, and other
		// tags do nothing.
		Thread th = null;
		if(TAG.equals("NewsFragment")) {
			Log.d("RootActivity", TAG);
			th = new Thread(fragment_news);
		}
		if(th != null){
			th.start();
		}
	}

	@Override
	public void send_event(String TAG, String event, Object obj) {

		Log.d(TAG, event);
		// Event names are tested before TAG, so these events are handled whatever fragment sent
		// them. beacon_notice is tested last and is only reached when TAG matches none of the
		// fragment branches.
		if(event.equals("maintenance")){

			this.do_request("BASE_THEMA_REQUEST_START", null);

		}else if(event.equals("page_back")){
			FragmentManager fm = this.getSupportFragmentManager();
			fm.popBackStack();

		}else if(event.equals("member_regist")){

			String transfer 	= " ";
			String introduce 	= " ";
			boolean isAttr		= false;
			boolean isAttrRegist= false;

			Bundle bundle = (Bundle)obj;

			if(bundle.containsKey("TRANSFER")){
				transfer = bundle.getString("TRANSFER");
			}

			if(bundle.containsKey("INVITE")){
				introduce = bundle.getString("INVITE");
			}

			if(bundle.containsKey("ATTR_SET")){
				isAttr = bundle.getBoolean("ATTR_SET");
			}

			if(bundle.containsKey("ATTR_REGIST")){
				isAttrRegist = bundle.getBoolean("ATTR_REGIST");
			}

			// A single space means "not supplied". A transfer code takes priority over an invite
			// code, attribute flags and the stored install step.
			if(!transfer.equals(" ")){

				String params = "name=TRANSFER_CODE&value=" + transfer;

				this.do_request("MOVE_USER_CHECK_REQUEST_START", params);
			}else if(!introduce.equals("-") && !introduce.equals(" ") && !isAttrRegist){

				// The preference file name is pref_key + "_" + pallet_app_id. The invite failure
				// count and INSTALL_TAG are both read from that file.
				String key = resources.getString(R.string.pref_key)
						+ "_" + resources.getString(R.string.pallet_app_id);

				SharedPreferences pref = this.getSharedPreferences(key, Activity.MODE_PRIVATE);

				int failed = pref.getInt("INVITE_FAILE", 0);

				// After five or more recorded invite failures, the invite is cleared and only a
				// notice is shown. No request is sent.
				if(failed >= 5){
					fragment_member.invite_clear();
					String title = resources.getString(R.string.dialog_confirm_title);
					String mes 	 = resources.getString(R.string.dialog_invite_enabled);
					String btn	 = resources.getString(R.string.dialog_button_close);

					AlertDialog alert = new AlertDialog.Builder(this)
							.setTitle(title)
							.setMessage(mes)
							.setPositiveButton(btn, new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog, int id) {

								}
							})
							.show();
					// The dialog cannot be dismissed with back or an outside tap, only with the
					// close button.
					alert.setCancelable(false);
					return;
				}

				String params = "name=USER_NUMBER&value=" + introduce;

				this.do_request("INVITE_USER_CHECK_REQUEST_START", params);

			}else if(isAttr){

				this.move_page(TAG, "move_attr", null);

			}else if(isAttrRegist){
				this.do_request("ATTR_REGIST_REQUEST", null);
			}else{
				String key = resources.getString(R.string.pref_key)
						+ "_" + resources.getString(R.string.pallet_app_id);

				SharedPreferences pref = this.getSharedPreferences(key, Activity.MODE_PRIVATE);

				// INSTALL_TAG records the registration step that was reached and picks the request
				// that resumes from it. An empty or missing tag starts registration from the
				// beginning. An unrecognised tag sends nothing.
				String LOGIN_TAG = pref.getString("INSTALL_TAG", "");

				if(LOGIN_TAG != null && !LOGIN_TAG.equals("")){
					if(LOGIN_TAG.equals("USER_REGIST")) {
						this.do_request("USER_REGIST_REQUEST", null);
					}else if(LOGIN_TAG.equals("USERNUMBER_REGIST")){
						this.do_request("CHECK_INFO_REQUEST", null);
					}else if(LOGIN_TAG.equals("STAMP_FIRST")){
						this.do_request("CODE_REGIST_REQUEST", null);
					}else if(LOGIN_TAG.equals("STAMP_THIRD")){
						this.do_request("STAMP_INSTALL_REQUEST", null);
					}else if(LOGIN_TAG.equals("STAMP_FOURTH")){
						this.do_request("STAMP_INTRODUCE_REQUEST", null);
					}else if(LOGIN_TAG.equals("TIMELINE_ADD")){
						this.do_request("STAMP_INVITE_USER_REQUEST", null);
					}else if(LOGIN_TAG.equals("FIRST_BOOT_REGIST")){
						this.do_request("TIMELINE_INSTALL_REQUEST", null);
					}else if(LOGIN_TAG.equals("ATTR_ADD")){
						this.do_request("ATTR_ADD_REQUEST", null);
					}else if(LOGIN_TAG.equals("CHECK_DEVICE")){
						this.do_request("FIRSTBOOT_REGIST_REQUEST", null);
					}
				}else{
					this.do_request("USER_REGIST_REQUEST_START", null);
				}

			}

		}else if(event.equals("ATTR_ALERT")){
			String title = resources.getString(R.string.dialog_error_title);
			String mes 	 = resources.getString(R.string.dialog_attribute_notenter);
			String btn	 = resources.getString(R.string.dialog_button_close);

			AlertDialog alert = new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(mes)
					.setPositiveButton(btn, new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int id) {

						}
					})
					.show();
			alert.setCancelable(false);
		}else if(event.equals("CALL_RESERVE")){
			this.do_reserve();
		}else if(TAG.equals("NavigationFragment")){
			
			if(event.equals("navigation_left")){

				// Case 0 toggles the left drawer. Cases 1 and 2 both pop one back stack entry.
				switch((Integer)obj){
					case 0:

						if(mDrawer.isDrawerOpen(Gravity.LEFT)){
							mDrawer.closeDrawer(Gravity.LEFT);
						}else{
							mDrawer.openDrawer(Gravity.LEFT);
						}

						break;
					case 1:
						
						FragmentManager fm = this.getSupportFragmentManager();
						fm.popBackStack();

						break;
					case 2:
						
						FragmentManager fm1 = this.getSupportFragmentManager();
						fm1.popBackStack();

						break;
				}

			}else if(event.equals("navigation_right")) {

				switch((Integer)obj){
					case 0:
						try {
							this.move_page(TAG, "move_member", null);
						}catch (Exception e){
							e.printStackTrace();
						}
						break;
					case 1:
						try {
							fragment_history.call_timeline_edit();
						}catch (Exception e){
							e.printStackTrace();
						}
						break;
					case 2:
						try {
							// Pops back to the "fragment_top" entry. With flags 0 that entry
							// itself stays on the stack.
							this.getSupportFragmentManager().popBackStack("fragment_top", 0);
						}catch (Exception e){
							e.printStackTrace();
						}
						break;
					case 3:
						try {
							this.do_request("TIMELINE_ADD_IMAGE_REQUEST_START", null);
						}catch (Exception e){
							e.printStackTrace();
						}
						break;	
					default:
						break;
				}
			}
		}else if(TAG.equals("StampFragment")) {
			// The flag is set before the coupon request, so later complete_stamp events do not
			// request the coupon or start the animation again.
			if (event.equals("complete_stamp") && isComplete == false) {

				isComplete = true;

				this.do_request("STAMP_COMPLETE_COUPON_REQUEST", null);
				this.do_complete_anim();

			} else if(event.equals("unread_stamp_update")){
				this.do_request("UNREAD_STAMP_REQUEST_START", null);
			}
		}else if(TAG.equals("ReserveFragment")) {
			if (event.equals("reserve_add")){

				Bundle bundle = (Bundle) obj;
				int id			= bundle.getInt("RESERVE_ID", -1);
				String reserve_content	= bundle.getString("RESERVE_CONTENT", "");
				String reserve_date		= bundle.getString("RESERVE_DATE", "");
				String reserve_start	= bundle.getString("RESERVE_START", "");
				String reserve_end		= bundle.getString("RESERVE_END", "");

				String param = "users_id=" + user_data.getUser_ID();

				// A RESERVE_ID of -1 means no id, and the id parameter is left out.
				if(id != -1){
					param = param + "&id=" + String.valueOf(id);
				}

				// RESERVE_DATE must contain at least three "/"-separated parts (year/month/day),
				// or the indexing below throws.
				String[] date = reserve_date.split("/");
				String year		= date[0];
				String month	= date[1];
				String day	= date[2];

				param = param + "&year=" + year
						+ "&month=" + month
						+ "&date=" + day;

				// start is always sent, even when empty. end is left out when empty. content
				// becomes a single space when empty.
				if(!reserve_start.isEmpty() && !reserve_start.equals("")){
					param = param + "&start=" + reserve_start;
				}else{
					param = param + "&start=";
				}

				if(!reserve_end.isEmpty() && !reserve_end.equals("")){
					param = param + "&end=" + reserve_end;
				}

				if(!reserve_content.isEmpty() && !reserve_content.equals("")){
					param = param + "&content=" + reserve_content;
				}else{
					param = param + "&content= ";
				}

				Log.d(TAG, param);

				this.do_request("RESERVE_ADD_REQUEST_START", param);

			}
		}else if(TAG.equals("TimelineDetailFragment")) {

			if(event.equals("timeline_detail_magnify")){
					/* 画像を大きく表示 */
				ImageDialog closedlg = new ImageDialog(obj);
				closedlg.show(manager, "close");
			}else if(event.equals("update_unread_timeline")) {

				Bundle bundle = (Bundle) obj;

				// UNREAD_TIMELINE_LIST is always sent empty. Only the added count carries a value.
				String params = "id=" + user_data.getUser_ID()
						+ "&UNREAD_TIMELINE_LIST="
						+ "&UNREAD_TIMELINE_ADDNUM"
						+ "=" + String.valueOf(user_data.getUnread_Timeline_Addnum());

				this.do_request("UPDATE_UNREAD_TIMELINE_START", params);
				
			}	

		}else if(TAG.equals("TimelineEditFragment")) {
			if(event.equals("timeline_edit_get")){
				/* アルバム画面表示 */
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				Log.d(TAG, String.valueOf(1000));
				// Request code 1000 marks a timeline image pick, and 1001 below marks a settings
				// image pick, so results can be told apart.
				startActivityForResult(intent, 1000);

			}else if(event.equals("timeline_edit_remove")) {
				Log.d(TAG, "Timeline upload");
				/* 画像削除APIコール */
				this.do_request("TIMELINE_REMOVE_REQUEST_START", null);
			}

		}else if(TAG.equals("NewsDetailFragment")) {

			if(event.equals("open_news")) {

				Bundle bundle = (Bundle) obj;
				int news_id = bundle.getInt("NEWS_ID");

				String param = "news_id=" + String.valueOf(news_id);

				this.do_request("OPEN_NEWS_REQUEST_START", param);

			}else if(event.equals("news_unread_update")){

				Bundle bundle = (Bundle)obj;
				int news_id = bundle.getInt("NEWS_ID");

				String params = "id=" + user_data.getUser_ID()
						+ "&" + user_data.update_unread_news(news_id);

				this.do_request("UPDATE_UNREAD_NEWS_START", params);

			}

		} else if(TAG.equals("CouponDetailFragment")) {

			if (event.equals("scratch_clear")) {

				Bundle bundle = (Bundle)obj;
				// bundle.get returns an Object, which is concatenated through its string form. It
				// is not read as an int here.
				String params = "id=" + bundle.get("COUPON_ID")
									+ "&scratched_flag=" + 1;

				this.do_request("COUPON_SCRATCH_CLEAR_REQUEST_START", params);

			}else if(event.equals("COUPON_USE")) {

				Bundle bundle = (Bundle)obj;
				// getInt yields 0 when COUPON_ID is absent.
				String param = "id=" + String.valueOf(bundle.getInt("COUPON_ID"));

				this.do_request("COUPON_USE_REQUEST_START", param);

			}else if(event.equals("OPEN_URL")) {

				Uri uri = Uri.parse(app_data.getApp_Resrve_Url());
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);

			}else if(event.equals("CALLING")) {

				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + app_data.getApp_Resrve_Tel()));
				startActivity(intent);

			}else if(event.equals("update_unread_coupon")){

				Bundle bundle = (Bundle)obj;
				int news_id = bundle.getInt("COUPON_ID");

				String params = "id=" + user_data.getUser_ID()
						+ "&" + user_data.update_unread_coupon(news_id);

				this.do_request("UPDATE_UNREAD_COUPON_START", params);

			}else if(event.equals("coupon_stamp_end")){
				try {
					// Waits five seconds on the calling thread, then pops the back stack on the
					// main thread.
					Thread.sleep(5000);
				}catch (InterruptedException e){
					e.printStackTrace();
				}

				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable(){

					@Override
					public void run(){

						manager.popBackStack();

					}

				});
			}

		} else if(TAG.equals("AccessFragment")) {

			if (event.equals("CALLING")) {

				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + info_list.getShop_Tlephone()));
				startActivity(intent);

			} else if (event.equals("open_map")) {

				try {
					Bundle bundle = (Bundle) obj;
					String loc = bundle.getString("LOCATION");

					String encodedQuery = Uri.encode(loc);
					// The raw location goes in the geo path and the encoded copy in the q query.
					// z=15 sets the map zoom level.
					String mapurl = "geo:" + loc + "?q=" + encodedQuery + "&z=15";

					Intent mapintent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapurl));
					startActivity(mapintent);
				}catch (Exception e){
					e.printStackTrace();
				}

			} else if (event.equals("open_mail")) {

				Intent intent = new Intent();
				intent.setAction (Intent.ACTION_SEND) ;
				intent.setType("message/rfc822") ;
				String text[] = {info_list.getShop_Mail()};
				intent.putExtra(Intent.EXTRA_EMAIL, text);

				startActivity(intent) ;

			}

		}else if(TAG.equals("SettingFragment")) {

			if(event.equals("setting_img_get")){
				/* アルバム画面表示 */
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				Log.d(TAG, String.valueOf(1000));
				startActivityForResult(intent, 1001);

			}else if(event.equals("setting_img_regist")) {
				//画像の更新
				this.do_request("SETTING_IMAGE_REQUEST_START", null);
			}else if(event.equals("update_name")) {
				//ユーザー名の更新
				this.do_request("SETTING_NAME_REQUEST_START", null);
			}else if(event.equals("update_gender")) {
				//性別の更新
				this.do_request("SETTING_GENDER_REQUEST_START", null);
			}else if(event.equals("update_age")){
				//年齢の更新
				this.do_request("SETTING_AGE_REQUEST_START", null);
			}else if(event.equals("update_attr1")){
				//属性1の更新
				this.do_request("SETTING_ATTR1_REQUEST_START", null);
			}else if(event.equals("update_attr2")){
				//属性2の更新
				this.do_request("SETTING_ATTR2_REQUEST_START", null);
			}else if(event.equals("setting_regist_birth")){
				//誕生日の更新
				this.do_request("SETTING_BIRTH_REQUEST_START", null);
			}else if(event.equals("PUBLISH_UPDATE")) {
				//公開設定の更新
				this.do_request("SETTING_PUBLISH_REQUEST_START", null);
			}else if(event.equals("FAVORITE_CHANGE")) {
				//お気に入り店舗の変更

				Bundle bundle = (Bundle)obj;
				int shop_id = bundle.getInt("FAVORITE_ID");
				boolean isRegist = bundle.getBoolean("FAVORITE_REGIST");

				String request_tag = "FAVORITE_CHANGE_REGIST_START";

				// The request tag chooses between registering and deleting the favourite shop. The
				// parameters are the same for both.
				if(!isRegist){
					request_tag = "FAVORITE_CHANGE_DELETE_START";
				}

				String params = "users_id=" + user_data.getUser_ID()
						 + "&shops_id=" + String.valueOf(shop_id);

				this.do_request(request_tag, params);

			}
	    }else if(event.equals("beacon_notice")) {

			Bundle bundle = (Bundle)obj;
			int beacon_id = bundle.getInt("BEACON_ID");

			String params = "users_id=" + user_data.getUser_ID()
							+ "&ibeacons_id=" + String.valueOf(beacon_id);

			this.do_request("BEACON_NOTICE_REQUEST", params);

	    }
	}


	public float getDEVICE_WIDTH() {
		return DEVICE_WIDTH;
	}

	public float getDEVICE_HEIGHT() {
		return DEVICE_HEIGHT;
	}

	public float getFOOTER_SCALE() {
		return FOOTER_HEIGHT;
	}

	public float getIMAGE_SCALE() {
		return IMAGE_SCALE;
	}

	public float getWINDOW_SCALE() {
		return WINDOW_SCALE;
	}

	private void do_complete_anim(){

		//ルートレイアウトの取得
		final RelativeLayout layout = (RelativeLayout)findViewById(R.id.root_layout);

		// The black overlay is added before the stamp image, so it sits underneath the image and
		// covers the rest of the screen.
		final ImageView background = new ImageView(this);
		background.setBackgroundColor(Color.BLACK);
		// Below API 13 the integer overload takes 0 to 255, so 153 is 153 / 255 = 0.6, the same
		// opacity as the float branch.
		if(Integer.valueOf(Build.VERSION.SDK_INT) < 13){
			background.setAlpha(153);
		}else{
			background.setAlpha((float) 0.6);
		}
		RelativeLayout.LayoutParams fl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		background.setLayoutParams(fl);
		layout.addView(background);

		//画像の取得
		Bitmap bmp = BitmapFactory.decodeResource(resources, R.drawable.stamp_complete);

		//縮尺設定
		if(IMAGE_SCALE != 1.0f){
			bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * IMAGE_SCALE), (bmp.getHeight() * IMAGE_SCALE));
		}

		float pos_scale = WINDOW_SCALE * IMAGE_SCALE;

		final ImageView image = new ImageView(this);
		image.setImageBitmap(bmp);
		RelativeLayout.LayoutParams fl1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Margins are design offsets scaled by WINDOW_SCALE * IMAGE_SCALE and truncated; with a
		// product of 1.5 they become 12 and 142 (95 * 1.5 = 142.5).
		fl1.leftMargin	= (int)(8.0 * pos_scale);
		fl1.topMargin	= (int)(95.0 * pos_scale);
		image.setLayoutParams(fl1);
		// The stamp image ignores taps until the animation ends, so the overlay cannot be removed
		// while the animation is still running.
		image.setEnabled(false);
		layout.addView(image);

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.stamp_complete_anim);
		animation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {

				image.setEnabled(true);

				fragment_stamp.stamp_clear();

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}

		});

		image.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {

				Handler handler = new Handler(Looper.getMainLooper());
				// Removing the views and refreshing the stamps is posted to the main looper,
				// because view changes must run on the UI thread.
				handler.post(new Runnable(){

					@Override
					public void run(){
						layout.removeView(image);
						layout.removeView(background);
						fragment_stamp.update_stamp();
					}

				});

			}

		});

		image.startAnimation(animation);
	}


	@Override
	public void get_tw_token(String url) {
		twitter_url = url;

		wv = (WebView) findViewById(R.id.link_web);
        wv.setVisibility(View.VISIBLE);
        wv.setWebViewClient(new CustomWebViewClient());
        // JavaScript is enabled because the page reports its result through a JavaScript alert,
        // which onJsAlert picks up.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl(url);
        wv.setWebChromeClient(new CustomWebChromeClient());		
	}
	
	private class CustomWebChromeClient extends WebChromeClient {
	    @Override
	    public boolean onJsAlert(WebView view, String url, String oauth, JsResult result) {
	    	wv.setVisibility(View.INVISIBLE);
	    	if(oauth != null && oauth.length() != 0){
		    	fragment_introduce.get_tw_token(oauth);
	    	}
	        return true;
	    }
	}
}
