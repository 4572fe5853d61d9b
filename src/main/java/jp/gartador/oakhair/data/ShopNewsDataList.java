/*
 * Parses news items from root elements and narrows them to what the current user should see. Each
 * root start appends a blank NewsData that set_param fills; set_reserve_date then turns the
 * publish_date text into RESERVE_DATE, which remove_not_publish_news and do_news_sort read, so it
 * must run before them. adjust_attribute filters by the user's attributes and adjust_favorite by
 * favorite shops held in RootActivityImpl. Each filter replaces the list with a new one, keeping
 * the survivors in order.
 */
package jp.gartador.oakhair.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.common.method.CommonMethod;
import jp.gartador.oakhair.xml.XMLParser;

//*********************************
//店舗ニュース(お知らせ)
//ShopNewsDataList
//*********************************
public class ShopNewsDataList extends XMLParser
{
	//==========================
	//変数
	//==========================
	private ArrayList<NewsData> NEWS_DATA_LIST = new ArrayList<NewsData>();

	//==========================
	//関数
	//==========================
	//初期化
	public void init_param()
	{
		NEWS_DATA_LIST = new ArrayList<NewsData>();
	}

	@Override
	protected void start_param_set(String element)
	{
		if( element.equals("root") )
		{
			NEWS_DATA_LIST.add( new NewsData() );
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
		if( element.equals("root") && NEWS_DATA_LIST.size() > 0 )
		{
			NewsData news = NEWS_DATA_LIST.get( NEWS_DATA_LIST.size() - 1 );
			if( Tag.equals("id") )
			{
				news.NEWS_ID = AppData.to_int(param);
			}
			else if( Tag.equals("title") )
			{
				news.NEWS_TITLE = param;
			}
			else if( Tag.equals("content") )
			{
				news.NEWS_CONTENT = param;
			}
			else if( Tag.equals("image_files_id") )
			{
				news.NEWS_IMAGE_ID = AppData.to_int(param);
			}
			else if( Tag.equals("publish_flag") )
			{
				news.PUBLISH_FLG = param.equals("1");
			}
			else if( Tag.equals("publish_date") )
			{
				news.PUBLISH_DATE = param;
			}
			else if( Tag.equals("gender") )
			{
				news.TARGET[0] = param;
			}
			else if( Tag.equals("age") )
			{
				news.TARGET[1] = param;
			}
			else if( Tag.equals("property_param1") )
			{
				news.TARGET[2] = param;
			}
			else if( Tag.equals("property_param2") )
			{
				news.TARGET[3] = param;
			}
			else if( Tag.equals("shops_id") )
			{
				news.SHOP_ID = AppData.to_int(param);
			}
			else if( Tag.equals("link_url") )
			{
				news.NEWS_LINK_URL = param;
			}
		}
	}

	//配信予約日を設定
	public void set_reserve_date()
	{
		for( NewsData news : NEWS_DATA_LIST )
		{
			// A null from create_date leaves RESERVE_DATE null, which later counts as already
			// published and as the oldest when sorting.
			news.RESERVE_DATE = CommonMethod.create_date(news.PUBLISH_DATE, "yyyy-MM-dd HH:mm:ss");
		}
	}

	//ユーザー属性(性別・年齢・属性1・属性2)で絞り込む。対象が空のお知らせは全員向け
	public void adjust_attribute(String[] param)
	{
		ArrayList<NewsData> tmp = new ArrayList<NewsData>();
		for( NewsData news : NEWS_DATA_LIST )
		{
			boolean isTarget = true;
			for( int i = 0; i < news.TARGET.length; i++ )
			{
				// param is read at indices 0 to 3, so it needs at least four entries. A non-empty
				// target must equal the user's value exactly: target gender "1" against user value
				// "2" drops the item, while an empty target matches anyone.
				if( !news.TARGET[i].isEmpty() && !news.TARGET[i].equals(param[i]) )
				{
					isTarget = false;
				}
			}
			if( isTarget )
			{
				tmp.add(news);
			}
		}
		NEWS_DATA_LIST = tmp;
	}

	//非公開・配信前のお知らせを削除
	public void remove_not_publish_news()
	{
		ArrayList<NewsData> tmp = new ArrayList<NewsData>();
		Date now = new Date();
		for( NewsData news : NEWS_DATA_LIST )
		{
			// A publish time equal to now passes, since only a date strictly after now is held
			// back.
			if( news.PUBLISH_FLG && (news.RESERVE_DATE == null || !news.RESERVE_DATE.after(now)) )
			{
				tmp.add(news);
			}
		}
		NEWS_DATA_LIST = tmp;
	}

	//お気に入り利用時は、お気に入り以外の店舗のお知らせを削除(店舗指定なしは残す)
	public void adjust_favorite()
	{
		// With favorites turned off every item is kept.
		if( !RootActivityImpl.app_data.getApp_Favorite_Use() )
		{
			return;
		}
		ArrayList<NewsData> tmp = new ArrayList<NewsData>();
		for( NewsData news : NEWS_DATA_LIST )
		{
			// SHOP_ID 0 means all shops, and also covers items parsed without a shops_id tag.
			if( news.SHOP_ID == 0 || RootActivityImpl.favorite_list.isFavorite(news.SHOP_ID) )
			{
				tmp.add(news);
			}
		}
		NEWS_DATA_LIST = tmp;
	}

	//配信日の新しい順に並べる
	public void do_news_sort()
	{
		Collections.sort(NEWS_DATA_LIST, new Comparator<NewsData>()
		{
			@Override
			public int compare(NewsData p1, NewsData p2)
			{
				long d1 = (p1.RESERVE_DATE != null)? p1.RESERVE_DATE.getTime() : 0;
				long d2 = (p2.RESERVE_DATE != null)? p2.RESERVE_DATE.getTime() : 0;
				// Newer first: d1 100 and d2 200 give 1, putting p2 ahead. Equal times fall back
				// to the higher NEWS_ID first.
				return (d1 != d2)? (d2 > d1 ? 1 : -1) : p2.NEWS_ID - p1.NEWS_ID;
			}
		});
	}

	//==========================
	//ゲッター
	//==========================
	public ArrayList<NewsData> getNews_Data_List()
	{
		return NEWS_DATA_LIST;
	}

	//お知らせ(該当なしはnull)
	public NewsData getNews_Data(int id)
	{
		for( NewsData news : NEWS_DATA_LIST )
		{
			if( news.NEWS_ID == id )
			{
				return news;
			}
		}
		return null;
	}

	//お知らせ
	public class NewsData
	{
		private int      NEWS_ID;
		private String   NEWS_TITLE    = "";
		private String   NEWS_CONTENT  = "";
		private int      NEWS_IMAGE_ID;
		private boolean  PUBLISH_FLG;
		private String   PUBLISH_DATE  = "";
		private Date     RESERVE_DATE;						//配信日
		/**
		 * Indexed in the same order as the param array passed to adjust_attribute.
		 */
		private String[] TARGET = { "", "", "", "" };		//対象の性別・年齢・属性1・属性2
		private int      SHOP_ID;							//対象店舗(0は全店舗)
		private String   NEWS_LINK_URL = "";

		public int getNews_ID()
		{
			return NEWS_ID;
		}

		public String getNews_Title()
		{
			return NEWS_TITLE;
		}

		public String getNews_Content()
		{
			return NEWS_CONTENT;
		}

		public int getNews_Image_ID()
		{
			return NEWS_IMAGE_ID;
		}

		public Date getNews_Date()
		{
			// null until set_reserve_date runs, or when the publish date could not be turned into
			// a Date.
			return RESERVE_DATE;
		}

		public String getNews_Link_Url()
		{
			return NEWS_LINK_URL;
		}
	}
}
