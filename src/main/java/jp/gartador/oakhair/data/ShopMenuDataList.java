/*
 * Parses menu entries from the root elements of a response into a list and offers ordering and
 * lookup by ID. Each root start appends a blank MenuData and set_param fills the newest entry;
 * do_sort orders by SORT ascending. The price is kept as the raw tag string.
 */
package jp.gartador.oakhair.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.gartador.oakhair.xml.XMLParser;

//*********************************
//ショップメニュー情報
//ShopMenuDataList
//*********************************
public class ShopMenuDataList extends XMLParser
{
	//==========================
	//変数
	//==========================
	private ArrayList<MenuData> MENU_DATA_LIST = new ArrayList<MenuData>();

	//==========================
	//関数
	//==========================
	//初期化
	public void init_param()
	{
		MENU_DATA_LIST = new ArrayList<MenuData>();
	}

	@Override
	protected void start_param_set(String element)
	{
		if( element.equals("root") )
		{
			MENU_DATA_LIST.add( new MenuData() );
		}
	}

	@Override
	protected void end_param_set(String element)
	{
	}

	@Override
	protected void set_param(String element, String Tag, String param)
	{
		// The size check drops tags that arrive before any root element has started.
		if( element.equals("root") && MENU_DATA_LIST.size() > 0 )
		{
			MenuData menu = MENU_DATA_LIST.get( MENU_DATA_LIST.size() - 1 );
			if( Tag.equals("id") )
			{
				menu.MENU_ID = AppData.to_int(param);
			}
			else if( Tag.equals("category") )
			{
				menu.MENU_CATEGORY = param;
			}
			else if( Tag.equals("name") )
			{
				menu.MENU_NAME = param;
			}
			else if( Tag.equals("price") )
			{
				menu.MENU_PRICE = param;
			}
			else if( Tag.equals("content") )
			{
				menu.MENU_CONTENT = param;
			}
			else if( Tag.equals("image_files_id") )
			{
				menu.MENU_IMAGE_ID = AppData.to_int(param);
			}
			else if( Tag.equals("sort") )
			{
				menu.SORT = AppData.to_int(param);
			}
		}
	}

	//表示順に並べる
	public void do_sort()
	{
		// Collections.sort is stable, so menus with equal SORT keep their parse order; before
		// do_sort the list is in parse order.
		Collections.sort(MENU_DATA_LIST, new Comparator<MenuData>()
		{
			@Override
			public int compare(MenuData p1, MenuData p2)
			{
				return p1.SORT - p2.SORT;
			}
		});
	}

	//==========================
	//ゲッター
	//==========================
	public ArrayList<MenuData> getMenu_Data_List()
	{
		return MENU_DATA_LIST;
	}

	//メニュー(該当なしはnull)
	public MenuData getMenu_Data(int id)
	{
		// Returns the first entry with the ID; an entry parsed without an id tag has 0 and matches
		// a request for 0.
		for( MenuData menu : MENU_DATA_LIST )
		{
			if( menu.MENU_ID == id )
			{
				return menu;
			}
		}
		// Unlike ShopInfoData.getShop_Data, which falls back to a shop, this returns null, so
		// callers must check.
		return null;
	}

	//メニュー
	public class MenuData
	{
		private int    MENU_ID;
		private String MENU_CATEGORY = "";
		private String MENU_NAME     = "";
		private String MENU_PRICE    = "";
		private String MENU_CONTENT  = "";
		/**
		 * 0 when the image_files_id tag is absent.
		 */
		private int    MENU_IMAGE_ID;
		private int    SORT;

		public int getMenu_ID()
		{
			return MENU_ID;
		}

		public String getMenu_Category()
		{
			return MENU_CATEGORY;
		}

		public String getMenu_Name()
		{
			return MENU_NAME;
		}

		public String getMenu_Price()
		{
			return MENU_PRICE;
		}

		public String getMenu_Content()
		{
			return MENU_CONTENT;
		}

		public int getMenu_Image_ID()
		{
			return MENU_IMAGE_ID;
		}
	}
}
