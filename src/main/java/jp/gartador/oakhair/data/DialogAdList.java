/*
 * Parses ad XML through the XMLParser callbacks into a list of AppBeaconAd objects, one per root
 * element. It also decides, at most once per init_param, whether the ad dialog is due today.
 * check_dialog_stamp reads the last shown date from app preferences; when that date is missing or
 * has no slash, or check_timestamp returns false for it, the method writes the current date and
 * returns true.
 */
package jp.gartador.oakhair.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.beacon.iBeaconUtil;
import jp.gartador.oakhair.xml.XMLParser;

//******************************************************
//ダイアログ広告リスト
// DialogAdList
//******************************************************
public class DialogAdList extends XMLParser
{
	//==========================
	//変数
	//==========================
	private String 			                  TAG              	     = "DialogAdList";
	/**
	 * Each root element appends an ad, and set_param fills the last one, so child tags before the
	 * first root are dropped.
	 */
	private ArrayList<AppBeaconAd>            DIALOG_AD_DATA_LIST      = new  ArrayList<AppBeaconAd>();
	FragmentActivity activity;
	//当日表示の確認を済ませたかどうか
	boolean isCheck = false;

	//==========================
	//関数　
	//==========================
	//初期化
	public void init_param()
	{
		if( DIALOG_AD_DATA_LIST != null && DIALOG_AD_DATA_LIST.size() != 0 )
		{
			DIALOG_AD_DATA_LIST.clear();
		}
		DIALOG_AD_DATA_LIST = new ArrayList<AppBeaconAd>();
		// Resetting isCheck lets check_dialog_stamp decide again after a reload.
		isCheck = false;
	}

	public void set_debug()
	{
	}

	//========================================
	//保存されている前回表示日と現時刻を比較
	//
	//当日にポップアップを出していなければ行う
	//========================================
	public boolean check_dialog_stamp( Context context )
	{
		boolean result = false;

		// Every later call returns false until init_param runs, even if the first call found the
		// dialog already shown today.
		if (!isCheck)
		{
			isCheck = true;
			String date = new String();

			//ローカルに保存している　前回表示した時間
			Resources resources = context.getResources();
			// The preference file name is the pref_key and pallet_app_id resources joined by an
			// underscore, so each app ID keeps its own stamp.
			StringBuilder pref_key_builder = new StringBuilder();
			pref_key_builder.append(resources.getString(R.string.pref_key));
			pref_key_builder.append("_");
			pref_key_builder.append(resources.getString(R.string.pallet_app_id));
			String preferenceKey = pref_key_builder.toString();

			SharedPreferences pref = context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);

			//前回の表示時間が保持されていた場合
			if (pref.contains("DIALOG_AD_DATE"))
			{
				date = pref.getString("DIALOG_AD_DATE", "-1");//初期値を設定
			}

			Log.d(TAG, date);

			// 当日起動していないか確認
			boolean isUpdate = false;
			// A missing key leaves date empty, and -1 is the read default; both count as a first
			// run. Text without a slash also forces an update, and otherwise the stamp is
			// rewritten only when check_timestamp returns false.
			if (date == null || date.length() == 0 || date.equals("-1"))
			{
				//初回起動
				isUpdate = true;
			}
			else if (date.indexOf("/") == -1)
			{
				//フォーマットが想定外
				isUpdate = true;
			}
			else
			{
				//当日起動か確認
				isUpdate = !iBeaconUtil.check_timestamp(date);
			}
			//日付更新
			if (isUpdate)
			{
				SharedPreferences.Editor editor = pref.edit();
				//端末日付からアラートを表示するかどうかを決定させる
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());
				Date today = cal.getTime();
				// Stored as year/month/day followed by the platform line separator; that full
				// string is what check_timestamp receives on the next check.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
				//キーなし等の場合は、ここで値をつくる
				String tmp = sdf.format(today) + System.getProperty("line.separator");
				editor.putString("DIALOG_AD_DATE", tmp);
				// apply writes asynchronously while true is returned at once, telling the caller
				// to show the dialog.
				editor.apply();
				result = true;
			}
		}
		return result;
	}
	
	//スタートタグの処理
	@Override
	protected void start_param_set(String element)
	{
		if( element.equals("root") )
		{
			DIALOG_AD_DATA_LIST.add( new AppBeaconAd() );
		}
	}
	
	//終了タグの処理(基本は上記と逆)
	@Override
	protected void end_param_set(String element)
	{

	}
	
	@Override
	protected void set_param(String element, String Tag, String param)
	{
		// Only children of root are read; unknown tags are ignored, and each value reaches its
		// setter as raw text.
		if( element.equals("root") )
		{
			if( DIALOG_AD_DATA_LIST.size() > 0 )
			{
				AppBeaconAd ad = DIALOG_AD_DATA_LIST.get( DIALOG_AD_DATA_LIST.size() - 1 );
				
				if( Tag.equals("id") )//ID
				{
					ad.setAd_ID(param);
				}
				else if( Tag.equals("ad_name") )//名前
				{
					ad.setAd_Name(param);
				}
				else if( Tag.equals("title") )//タイトル
				{
					ad.setAd_Title(param);
				}
				else if( Tag.equals("content") )//内容
				{
					ad.setAd_Content(param);
				}
				else if( Tag.equals("link_title") )//リンクタイトル
				{
					ad.setAd_Link_Title(param);
				}
				else if( Tag.equals("link_url") )//リンク先
				{
					ad.setAd_Link_Url(param);
				}
				else if( Tag.equals("image_files_id") )//画像ID
				{
					ad.setAd_Image_ID(param);
				}
				else if( Tag.equals("always_display_flag") )
				{
					ad.setAd_Display_Flg(param);
				}
				else if( Tag.equals("message_flag") )
				{
					ad.setAd_Message_Flg(param);
				}
				else if( Tag.equals("message") )
				{
					ad.setAd_Message(param);
				}
			}
		}
	}
	//==========================
	//ゲッター
	//==========================
	//広告情報をもらう
	public ArrayList<AppBeaconAd> getApp_Dialog_Datas()
	{
		return DIALOG_AD_DATA_LIST;
	}
}
