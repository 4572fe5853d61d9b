/*
 * Collects the app's settings from parsed XML through the three hooks overridden from XMLParser.
 * Tags under the "apps" element become flags, IDs, URLs and choice lists. Each "top_images"
 * element starts a new TopImage, which the following tags fill. Call init_param before parsing
 * again, because the choice and image lists only grow. do_image_sort then orders the images by
 * their sort value, and the getters return the live lists.
 */
package jp.gartador.oakhair.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.gartador.oakhair.xml.XMLParser;

//*********************************
//アプリ設定情報
//AppData
//*********************************
public class AppData extends XMLParser
{
	//==========================
	//変数
	//==========================
	private int     APP_BASE_THEMA;						//基本テーマID
	private int     TOP_TOPRIGHT_ID;					//トップ右上ボタンID
	private int     TOP_BOTTOMCENTER_ID;				//下部中央ボタンID
	private boolean APP_PAYMENT_USE;					//決済利用
	private String  APP_PAYMENT_URL       = "";			//決済URL
	private boolean APP_RESERVE_USE;					//予約利用
	private String  APP_RESERVE_URL       = "";			//予約URL
	private String  APP_RESERVE_TEL       = "";			//予約電話番号
	private boolean APP_ATTR_USE;						//属性入力利用
	private boolean APP_FAVORITE_USE;					//お気に入り店舗利用
	private boolean APP_INTRODUCTION_USE;				//イントロダクション利用
	private boolean APP_IBEACON_USE;					//iBeacon利用
	/**
	 * Defaults to 1, and init_param restores that value.
	 */
	private int     APP_IBEACON_STAMPS    = 1;			//iBeaconスタンプ数
	private String  APP_PROPERTY_TITLE1   = "";			//属性1タイトル
	private String  APP_PROPERTY_TITLE2   = "";			//属性2タイトル
	private ArrayList<String> APP_PROPERTY_CHOICE1 = new ArrayList<String>();	//属性1選択肢
	private ArrayList<String> APP_PROPERTY_CHOICE2 = new ArrayList<String>();	//属性2選択肢
	private ArrayList<TopImage> TOP_IMAGE_LIST     = new ArrayList<TopImage>();	//トップ画像

	/**
	 * Public, and filled from gender_choice tags in document order.
	 */
	public ArrayList<String> gender_attr = new ArrayList<String>();	//性別の選択肢
	public ArrayList<String> age_attr    = new ArrayList<String>();	//年齢の選択肢

	//==========================
	//関数
	//==========================
	//初期化
	public void init_param()
	{
		// Resets every field, replacing the lists with new empty ones so that a second parse does
		// not append to the first.
		APP_BASE_THEMA       = 0;
		TOP_TOPRIGHT_ID      = 0;
		TOP_BOTTOMCENTER_ID  = 0;
		APP_PAYMENT_USE      = false;
		APP_PAYMENT_URL      = "";
		APP_RESERVE_USE      = false;
		APP_RESERVE_URL      = "";
		APP_RESERVE_TEL      = "";
		APP_ATTR_USE         = false;
		APP_FAVORITE_USE     = false;
		APP_INTRODUCTION_USE = false;
		APP_IBEACON_USE      = false;
		APP_IBEACON_STAMPS   = 1;
		APP_PROPERTY_TITLE1  = "";
		APP_PROPERTY_TITLE2  = "";
		APP_PROPERTY_CHOICE1 = new ArrayList<String>();
		APP_PROPERTY_CHOICE2 = new ArrayList<String>();
		TOP_IMAGE_LIST       = new ArrayList<TopImage>();
		gender_attr          = new ArrayList<String>();
		age_attr             = new ArrayList<String>();
	}

	@Override
	protected void start_param_set(String element)
	{
		if( element.equals("top_images") )
		{
			// Each top_images start adds an entry. set_param then writes into the newest one, so
			// tags apply to the image they appear under.
			TOP_IMAGE_LIST.add( new TopImage() );
		}
	}

	@Override
	protected void end_param_set(String element)
	{
	}

	@Override
	protected void set_param(String element, String Tag, String param)
	{
		if( element.equals("apps") )
		{
			if( Tag.equals("base_thema_id") )
			{
				// Numeric values go through to_int. Flags below are true only for exactly "1".
				APP_BASE_THEMA = to_int(param);
			}
			else if( Tag.equals("top_topright_id") )
			{
				TOP_TOPRIGHT_ID = to_int(param);
			}
			else if( Tag.equals("top_bottomcenter_id") )
			{
				TOP_BOTTOMCENTER_ID = to_int(param);
			}
			else if( Tag.equals("payment_use") )
			{
				APP_PAYMENT_USE = param.equals("1");
			}
			else if( Tag.equals("payment_url") )
			{
				APP_PAYMENT_URL = param;
			}
			else if( Tag.equals("reserve_use") )
			{
				APP_RESERVE_USE = param.equals("1");
			}
			else if( Tag.equals("reserve_url") )
			{
				APP_RESERVE_URL = param;
			}
			else if( Tag.equals("reserve_tel") )
			{
				APP_RESERVE_TEL = param;
			}
			else if( Tag.equals("attr_use") )
			{
				APP_ATTR_USE = param.equals("1");
			}
			else if( Tag.equals("favorite_use") )
			{
				APP_FAVORITE_USE = param.equals("1");
			}
			else if( Tag.equals("introduction_use") )
			{
				APP_INTRODUCTION_USE = param.equals("1");
			}
			else if( Tag.equals("ibeacon_use") )
			{
				APP_IBEACON_USE = param.equals("1");
			}
			else if( Tag.equals("ibeacon_stamps") )
			{
				APP_IBEACON_STAMPS = to_int(param);
			}
			else if( Tag.equals("property_title1") )
			{
				APP_PROPERTY_TITLE1 = param;
			}
			else if( Tag.equals("property_title2") )
			{
				APP_PROPERTY_TITLE2 = param;
			}
			else if( Tag.equals("property_choice1") )
			{
				// Repeated tags append, so the list keeps document order, duplicates included.
				APP_PROPERTY_CHOICE1.add(param);
			}
			else if( Tag.equals("property_choice2") )
			{
				APP_PROPERTY_CHOICE2.add(param);
			}
			else if( Tag.equals("gender_choice") )
			{
				gender_attr.add(param);
			}
			else if( Tag.equals("age_choice") )
			{
				age_attr.add(param);
			}
		}
		else if( element.equals("top_images") && TOP_IMAGE_LIST.size() > 0 )
		{
			TopImage image = TOP_IMAGE_LIST.get( TOP_IMAGE_LIST.size() - 1 );
			if( Tag.equals("id") )
			{
				image.TOP_IMAGE_ID = to_int(param);
			}
			else if( Tag.equals("image_files_id") )
			{
				image.IMAGE_FILES_ID = to_int(param);
			}
			else if( Tag.equals("target") )
			{
				image.IMAGE_TARGET = param;
			}
			else if( Tag.equals("target_url") )
			{
				image.IMAGE_TARGET_URL = param;
			}
			else if( Tag.equals("sort") )
			{
				image.SORT = to_int(param);
			}
		}
	}

	//数値変換(空は0)
	static int to_int(String param)
	{
		// Integer.valueOf throws NumberFormatException on text that is not a plain decimal number,
		// such as " 3" with a leading space. AppBeaconAd also uses this.
		return param.isEmpty() ? 0 : Integer.valueOf(param);
	}

	//トップ画像を表示順に並べる
	public void do_image_sort()
	{
		Collections.sort(TOP_IMAGE_LIST, new Comparator<TopImage>()
		{
			@Override
			public int compare(TopImage p1, TopImage p2)
			{
				// Sorts by SORT in ascending order. Collections.sort is stable, so equal values
				// keep their parse order; sort values 3, 1, 2 come out as 1, 2, 3.
				return p1.SORT - p2.SORT;
			}
		});
	}

	//==========================
	//ゲッター
	//==========================
	public int getApp_Base_Thema()
	{
		return APP_BASE_THEMA;
	}

	public int getTop_Topright_ID()
	{
		return TOP_TOPRIGHT_ID;
	}

	public int getTop_BottomCenter_ID()
	{
		return TOP_BOTTOMCENTER_ID;
	}

	public boolean getApp_Payment_Use()
	{
		return APP_PAYMENT_USE;
	}

	public String getApp_Payment_Url()
	{
		return APP_PAYMENT_URL;
	}

	public boolean getApp_Reserve_Use()
	{
		return APP_RESERVE_USE;
	}

	public String getApp_Resrve_Url()
	{
		return APP_RESERVE_URL;
	}

	public String getApp_Resrve_Tel()
	{
		return APP_RESERVE_TEL;
	}

	public boolean getApp_Attr_Use()
	{
		return APP_ATTR_USE;
	}

	public boolean getApp_Favorite_Use()
	{
		return APP_FAVORITE_USE;
	}

	public boolean getApp_Introduction_Use()
	{
		return APP_INTRODUCTION_USE;
	}

	public boolean getApp_iBeacon_Use()
	{
		return APP_IBEACON_USE;
	}

	public int getApp_iBeacon_Stamps()
	{
		return APP_IBEACON_STAMPS;
	}

	public String getApp_Property_Title1()
	{
		return APP_PROPERTY_TITLE1;
	}

	public String getApp_Property_Title2()
	{
		return APP_PROPERTY_TITLE2;
	}

	public ArrayList<String> getApp_Property_Choice1()
	{
		return APP_PROPERTY_CHOICE1;
	}

	public ArrayList<String> getApp_Property_Choice2()
	{
		return APP_PROPERTY_CHOICE2;
	}

	public ArrayList<TopImage> getTop_Images_Data()
	{
		// Returns the live list, in parse order until do_image_sort runs.
		return TOP_IMAGE_LIST;
	}

	//トップ画像
	public class TopImage
	{
		/**
		 * Written directly by AppData.set_param. TopImage is an inner class, so each instance
		 * belongs to an AppData.
		 */
		private int    TOP_IMAGE_ID;			//ID
		private int    IMAGE_FILES_ID;			//画像ID
		/**
		 * Target and URL stay empty until a target or target_url tag is seen.
		 */
		private String IMAGE_TARGET     = "";	//遷移先
		private String IMAGE_TARGET_URL = "";	//遷移先URL
		private int    SORT;					//表示順

		public int getTop_Image_ID()
		{
			return TOP_IMAGE_ID;
		}

		public int getImage_Files_ID()
		{
			return IMAGE_FILES_ID;
		}

		public String getImage_Target()
		{
			return IMAGE_TARGET;
		}

		public String getImage_Target_Url()
		{
			return IMAGE_TARGET_URL;
		}
	}
}
