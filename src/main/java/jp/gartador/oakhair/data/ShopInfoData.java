/*
 * Parses a list of shops from shops elements and keeps one of them as the main shop. Each shops
 * start appends a blank ShopData that set_param fills; after parsing, set_main_shop picks the
 * flagged shop and sort_param orders the list by SORT. The main-shop getters and the fallback of
 * getShop_Data read MAIN_SHOP, which starts as a blank shop with empty strings.
 */
package jp.gartador.oakhair.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.gartador.oakhair.xml.XMLParser;

//*********************************
//店舗情報
//ShopInfoData
//*********************************
public class ShopInfoData extends XMLParser
{
	//==========================
	//変数
	//==========================
	private ArrayList<ShopData> SHOP_DATA_LIST = new ArrayList<ShopData>();
	/**
	 * Once set_main_shop finds a shop this refers to that list element, so sorting afterwards does
	 * not change which shop it is.
	 */
	private ShopData MAIN_SHOP = new ShopData();	//本店

	//==========================
	//関数
	//==========================
	//初期化
	public void init_param()
	{
		SHOP_DATA_LIST = new ArrayList<ShopData>();
		MAIN_SHOP = new ShopData();
	}

	@Override
	protected void start_param_set(String element)
	{
		if( element.equals("shops") )
		{
			SHOP_DATA_LIST.add( new ShopData() );
		}
	}

	@Override
	protected void end_param_set(String element)
	{
	}

	@Override
	protected void set_param(String element, String Tag, String param)
	{
		if( element.equals("shops") && SHOP_DATA_LIST.size() > 0 )
		{
			ShopData shop = SHOP_DATA_LIST.get( SHOP_DATA_LIST.size() - 1 );
			if( Tag.equals("id") )
			{
				shop.SHOP_ID = AppData.to_int(param);
			}
			else if( Tag.equals("name") )
			{
				shop.SHOP_NAME = param;
			}
			else if( Tag.equals("address") )
			{
				shop.SHOP_ADDRESS = param;
			}
			else if( Tag.equals("tel") )
			{
				shop.SHOP_TEL = param;
			}
			else if( Tag.equals("mail") )
			{
				shop.SHOP_MAIL = param;
			}
			else if( Tag.equals("business_hours") )
			{
				shop.SHOP_HOURS = param;
			}
			else if( Tag.equals("holiday") )
			{
				shop.SHOP_HOLIDAY = param;
			}
			else if( Tag.equals("location") )
			{
				shop.SHOP_LOCATION = param;
			}
			else if( Tag.equals("url") )
			{
				shop.SHOP_URL = param;
			}
			else if( Tag.equals("main_flag") )
			{
				// Only the exact string "1" marks the main shop.
				shop.MAIN_FLG = param.equals("1");
			}
			else if( Tag.equals("sort") )
			{
				shop.SORT = AppData.to_int(param);
			}
		}
	}

	//本店を決める(指定がなければ先頭)
	public void set_main_shop()
	{
		// The first flagged shop in the current list order wins, so calling this after sort_param
		// picks by display order rather than parse order.
		for( ShopData shop : SHOP_DATA_LIST )
		{
			if( shop.MAIN_FLG )
			{
				MAIN_SHOP = shop;
				return;
			}
		}
		// With an empty list MAIN_SHOP stays as it was, which after init_param is the blank shop.
		if( SHOP_DATA_LIST.size() > 0 )
		{
			MAIN_SHOP = SHOP_DATA_LIST.get(0);
		}
	}

	//表示順に並べる
	public void sort_param()
	{
		Collections.sort(SHOP_DATA_LIST, new Comparator<ShopData>()
		{
			@Override
			public int compare(ShopData p1, ShopData p2)
			{
				// Ascending SORT; the stable sort keeps parse order for equal values.
				return p1.SORT - p2.SORT;
			}
		});
	}

	//==========================
	//ゲッター(本店)
	//==========================
	public String getShop_Image_Target()
	{
		// Returns the main shop's url tag value.
		return MAIN_SHOP.SHOP_URL;
	}

	public String getShop_Tlephone()
	{
		return MAIN_SHOP.SHOP_TEL;
	}

	public String getShop_Mail()
	{
		return MAIN_SHOP.SHOP_MAIL;
	}

	public ArrayList<ShopData> getShop_Data_List()
	{
		return SHOP_DATA_LIST;
	}

	//店舗(-1または該当なしは本店)
	public ShopData getShop_Data(int id)
	{
		// Shops parsed without an id tag have SHOP_ID 0 and so match a request for 0.
		for( ShopData shop : SHOP_DATA_LIST )
		{
			if( shop.SHOP_ID == id )
			{
				return shop;
			}
		}
		// Any unmatched id, -1 included, returns the main shop, never null.
		return MAIN_SHOP;
	}

	//店舗
	public class ShopData
	{
		private int     SHOP_ID;
		private String  SHOP_NAME     = "";
		private String  SHOP_ADDRESS  = "";
		private String  SHOP_TEL      = "";
		private String  SHOP_MAIL     = "";
		private String  SHOP_HOURS    = "";	//営業時間
		private String  SHOP_HOLIDAY  = "";	//定休日
		private String  SHOP_LOCATION = "";	//緯度,経度
		private String  SHOP_URL      = "";	//ホームページ
		private boolean MAIN_FLG;
		private int     SORT;

		public int getShop_ID()
		{
			return SHOP_ID;
		}

		public String getShop_Name()
		{
			return SHOP_NAME;
		}

		public String getShop_Address()
		{
			return SHOP_ADDRESS;
		}

		public String getShop_Tel()
		{
			return SHOP_TEL;
		}

		public String getShop_Mail()
		{
			return SHOP_MAIL;
		}

		public String getShop_Hours()
		{
			return SHOP_HOURS;
		}

		public String getShop_Holiday()
		{
			return SHOP_HOLIDAY;
		}

		public String getShop_Location()
		{
			return SHOP_LOCATION;
		}
	}
}
