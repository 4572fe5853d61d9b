/*
 * Holds the shop IDs listed as favorites in a parsed response, one per shops_id tag under root,
 * and answers membership checks. init_param swaps in an empty list before a new parse.
 */
package jp.gartador.oakhair.data;

import java.util.ArrayList;

import jp.gartador.oakhair.xml.XMLParser;

//*********************************
//お気に入り店舗
//FavoriteDataList
//*********************************
public class FavoriteDataList extends XMLParser
{
	//==========================
	//変数
	//==========================
	private ArrayList<Integer> FAVORITE_SHOP_LIST = new ArrayList<Integer>();	//お気に入り店舗ID

	//==========================
	//関数
	//==========================
	//初期化
	public void init_param()
	{
		FAVORITE_SHOP_LIST = new ArrayList<Integer>();
	}

	@Override
	protected void start_param_set(String element)
	{
	}

	@Override
	protected void end_param_set(String element)
	{
	}

	@Override
	protected void set_param(String element, String Tag, String param)
	{
		if( element.equals("root") && Tag.equals("shops_id") )
		{
			FAVORITE_SHOP_LIST.add( AppData.to_int(param) );
		}
	}

	//お気に入り店舗か
	public boolean isFavorite(int shop_id)
	{
		// shop_id is boxed to Integer, so contains compares values; a duplicate ID in the list
		// changes nothing.
		return FAVORITE_SHOP_LIST.contains(shop_id);
	}
}
