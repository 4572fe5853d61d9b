/*
 * Holds the user's profile and unread-tracking state, filled by XMLParser callbacks for tags
 * inside "users". The user ID is mirrored in SharedPreferences: the constructor reads it back, and
 * setUser_ID, also used when "id" is parsed, writes it. Unread tracking runs in two steps. First
 * the server-stored ID lists and high-water IDs (the UNREAD_*_ADDNUM fields) are parsed. Then
 * set_unread_* combines them with the IDs currently displayed to derive unread lists and new
 * high-water marks, which update_unread_* turns into a parameter string once an item is read.
 */
package jp.gartador.oakhair.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.xml.XMLParser;

//*********************************
//ユーザー情報
//UserData
//*********************************
public class UserData extends XMLParser
{
	//==========================
	//変数
	//==========================
	private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";	//引き継ぎコードの文字
	/**
	 * With the 32 characters in CODE_CHARS, 8 positions give 32^8, about 1.1 trillion, possible
	 * codes.
	 */
	private static final int    CODE_LENGTH = 8;

	/**
	 * The application context is kept, so holding this object does not keep an Activity alive.
	 */
	private Context context;
	private String  USER_ID          = "";		//ユーザーID(端末に保存)
	private String  TRANSFER_CODE    = "";		//引き継ぎコード
	private String  USER_DEVICE      = "";		//端末のデバイストークン
	private String  USER_DEVICE_ID   = "";		//サーバーに登録済みのデバイストークン
	private int     USER_IMAGE_ID;				//プロフィール画像ID
	private String  USER_NAME        = "";
	private String  USER_BIRTH       = "";		//yyyy/MM/dd
	private String  USER_GENDER      = "";
	private String  USER_AGE         = "";
	private String  USER_ATTR1       = "";
	private String  USER_ATTR2       = "";
	private boolean USER_NOTICE;				//プッシュ通知の受信

	// 未読情報(サーバー保存値)
	private String  UNREAD_NEWS_LIST       = "";	//未読お知らせID(カンマ区切り)
	private int     UNREAD_NEWS_ADDNUM;				//未読に加えた最大のお知らせID
	private String  UNREAD_TIMELINE_LIST   = "";
	private int     UNREAD_TIMELINE_ADDNUM;
	private String  UNREAD_COUPON_LIST     = "";
	private int     UNREAD_COUPON_ADDNUM;
	private int     UNREAD_STAMP_ADDNUM;			//確認済みのスタンプ数

	// 未読情報(表示中のデータから算出)
	private ArrayList<Integer> unread_news     = new ArrayList<Integer>();
	private ArrayList<Integer> unread_timeline = new ArrayList<Integer>();
	private ArrayList<Integer> unread_coupon   = new ArrayList<Integer>();
	/**
	 * Derived high-water marks: the stored value raised to the highest displayed ID, sent back by
	 * update_unread_*.
	 */
	private int news_addnum;
	private int timeline_addnum;
	private int coupon_addnum;

	//==========================
	//関数
	//==========================
	public UserData(Context context)
	{
		this.context = context.getApplicationContext();
		// Restores the saved ID, or "" if none has been saved yet.
		USER_ID = prefs().getString("USERS_ID", "");
	}

	private SharedPreferences prefs()
	{
		// The file name joins two string resources; iBeaconDataList builds the same name, so both
		// classes share one preferences file under different keys.
		String key = context.getString(R.string.pref_key) + "_" + context.getString(R.string.pallet_app_id);
		return context.getSharedPreferences(key, Context.MODE_PRIVATE);
	}

	//未読情報の初期化
	public void init_unread_params()
	{
		UNREAD_NEWS_LIST       = "";
		UNREAD_NEWS_ADDNUM     = 0;
		UNREAD_TIMELINE_LIST   = "";
		UNREAD_TIMELINE_ADDNUM = 0;
		UNREAD_COUPON_LIST     = "";
		UNREAD_COUPON_ADDNUM   = 0;
		UNREAD_STAMP_ADDNUM    = 0;
		unread_news     = new ArrayList<Integer>();
		unread_timeline = new ArrayList<Integer>();
		unread_coupon   = new ArrayList<Integer>();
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
		// Tags outside "users" are ignored entirely.
		if( !element.equals("users") )
		{
			return;
		}
		if( Tag.equals("id") )
		{
			// Goes through the setter so a parsed ID is also written to the device, with one
			// commit per parse.
			setUser_ID(param);
		}
		else if( Tag.equals("TRANSFER_CODE") )
		{
			TRANSFER_CODE = param;
		}
		else if( Tag.equals("USER_IMAGE_ID") )
		{
			USER_IMAGE_ID = AppData.to_int(param.trim());
		}
		else if( Tag.equals("USER_NAME") )
		{
			USER_NAME = param;
		}
		else if( Tag.equals("USER_BIRTHDAY") )
		{
			USER_BIRTH = param;
		}
		else if( Tag.equals("gender") )
		{
			USER_GENDER = param;
		}
		else if( Tag.equals("age") )
		{
			USER_AGE = param;
		}
		else if( Tag.equals("property_param1") )
		{
			USER_ATTR1 = param;
		}
		else if( Tag.equals("property_param2") )
		{
			USER_ATTR2 = param;
		}
		else if( Tag.equals("push_message_on_flag") )
		{
			// Only exactly "1" turns notices on; any other value, including "", turns them off.
			USER_NOTICE = param.equals("1");
		}
		else if( Tag.equals("push_device_id") )
		{
			USER_DEVICE_ID = param;
		}
		else if( Tag.equals("UNREAD_NEWS_LIST") )
		{
			UNREAD_NEWS_LIST = param;
		}
		else if( Tag.equals("UNREAD_NEWS_ADDNUM") )
		{
			UNREAD_NEWS_ADDNUM = AppData.to_int(param.trim());
		}
		else if( Tag.equals("UNREAD_TIMELINE_LIST") )
		{
			UNREAD_TIMELINE_LIST = param;
		}
		else if( Tag.equals("UNREAD_TIMELINE_ADDNUM") )
		{
			UNREAD_TIMELINE_ADDNUM = AppData.to_int(param.trim());
		}
		else if( Tag.equals("UNREAD_COUPON_LIST") )
		{
			UNREAD_COUPON_LIST = param;
		}
		else if( Tag.equals("UNREAD_COUPON_ADDNUM") )
		{
			UNREAD_COUPON_ADDNUM = AppData.to_int(param.trim());
		}
		else if( Tag.equals("UNREAD_STAMP_ADDNUM") )
		{
			UNREAD_STAMP_ADDNUM = AppData.to_int(param.trim());
		}
	}

	//引き継ぎコードの生成(呼ぶたびに新しいコード)
	public void generate_code()
	{
		SecureRandom random = new SecureRandom();
		StringBuilder code = new StringBuilder();
		for( int i = 0; i < CODE_LENGTH; i++ )
		{
			// Draws each character independently and uniformly from CODE_CHARS with SecureRandom.
			code.append( CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())) );
		}
		TRANSFER_CODE = code.toString();
	}

	//--------------------------
	//未読の算出
	//保存済みの未読IDのうち残っているものと、前回より新しいIDを未読とする
	//--------------------------
	private static ArrayList<Integer> unread(String stored, int addnum, List<Integer> ids)
	{
		// Stored IDs are kept only if still displayed, once each and in stored order; displayed
		// IDs above addnum are then appended. E.g. stored "3,7", addnum 8 and ids [3,5,9] give
		// [3,9]: 7 is gone, and 5 is neither stored nor above 8.
		ArrayList<Integer> list = new ArrayList<Integer>();
		// An empty stored string splits into one empty token, which the isEmpty check skips; a
		// non-numeric token makes Integer.valueOf throw NumberFormatException.
		for( String s : stored.split(",") )
		{
			s = s.trim();
			if( !s.isEmpty() && ids.contains(Integer.valueOf(s)) && !list.contains(Integer.valueOf(s)) )
			{
				list.add(Integer.valueOf(s));
			}
		}
		for( Integer id : ids )
		{
			if( id > addnum && !list.contains(id) )
			{
				list.add(id);
			}
		}
		return list;
	}

	private static int addnum(int addnum, List<Integer> ids)
	{
		// Returns the larger of the old mark and every displayed ID; e.g. 8 with [3,5,9] gives 9,
		// and with no IDs the old mark is returned unchanged.
		for( Integer id : ids )
		{
			addnum = Math.max(addnum, id);
		}
		return addnum;
	}

	private static String join(List<Integer> ids)
	{
		StringBuilder s = new StringBuilder();
		for( Integer id : ids )
		{
			// A comma goes before every ID but the first, so [3,9] gives "3,9" and an empty list
			// gives "".
			s.append(s.length() == 0 ? "" : ",").append(id);
		}
		return s.toString();
	}

	//未確認のお知らせ
	public void set_unread_news(ShopNewsDataList news)
	{
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for( ShopNewsDataList.NewsData n : news.getNews_Data_List() )
		{
			ids.add(n.getNews_ID());
		}
		// Depends on UNREAD_NEWS_LIST and UNREAD_NEWS_ADDNUM having been parsed first; until then
		// both are empty or 0, and every displayed ID above 0 counts as unread.
		unread_news = unread(UNREAD_NEWS_LIST, UNREAD_NEWS_ADDNUM, ids);
		news_addnum = addnum(UNREAD_NEWS_ADDNUM, ids);
	}

	//未確認のタイムライン
	public void set_unread_timeline(TimeLineDataList timeline)
	{
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// A null timeline counts as no entries: every stored timeline ID drops out, and the mark
		// stays at the stored value.
		if( timeline != null )
		{
			for( TimeLineDataList.TimeLineData t : timeline.getTimeline_Data() )
			{
				ids.add(t.getTimeline_ID());
			}
		}
		unread_timeline = unread(UNREAD_TIMELINE_LIST, UNREAD_TIMELINE_ADDNUM, ids);
		timeline_addnum = addnum(UNREAD_TIMELINE_ADDNUM, ids);
	}

	//未確認のクーポン
	public void set_unread_coupon(CouponDataList coupons)
	{
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for( CouponDataList.CouponData c : coupons.getCoupon_Data_List() )
		{
			ids.add(c.getCoupon_Id());
		}
		unread_coupon = unread(UNREAD_COUPON_LIST, UNREAD_COUPON_ADDNUM, ids);
		coupon_addnum = addnum(UNREAD_COUPON_ADDNUM, ids);
	}

	//お知らせを既読にした場合の更新パラメータ
	public String update_unread_news(int news_id)
	{
		// Integer.valueOf makes this remove(Object) rather than remove by index; an ID that is not
		// in the list leaves it unchanged.
		unread_news.remove(Integer.valueOf(news_id));
		// E.g. unread [3,9] after reading 3, with news_addnum 9, gives
		// "UNREAD_NEWS_LIST=9&UNREAD_NEWS_ADDNUM=9".
		return "UNREAD_NEWS_LIST=" + join(unread_news) + "&UNREAD_NEWS_ADDNUM=" + news_addnum;
	}

	//クーポンを既読にした場合の更新パラメータ
	public String update_unread_coupon(int coupon_id)
	{
		unread_coupon.remove(Integer.valueOf(coupon_id));
		return "UNREAD_COUPON_LIST=" + join(unread_coupon) + "&UNREAD_COUPON_ADDNUM=" + coupon_addnum;
	}

	//==========================
	//ゲッター・セッター
	//==========================
	public String getUser_ID()
	{
		return USER_ID;
	}

	//ユーザーIDは端末にも保存する
	public void setUser_ID(String id)
	{
		USER_ID = (id != null)? id : "";
		// Null is stored as ""; commit() writes synchronously on the calling thread.
		prefs().edit().putString("USERS_ID", USER_ID).commit();
	}

	public String getTransfer_Code()
	{
		return TRANSFER_CODE;
	}

	public String getUser_Device()
	{
		return USER_DEVICE;
	}

	public void setUser_Device(String device)
	{
		USER_DEVICE = (device != null)? device : "";
	}

	public String getUser_Device_ID()
	{
		return USER_DEVICE_ID;
	}

	public int getUser_Image_ID()
	{
		return USER_IMAGE_ID;
	}

	public void setUser_Image_ID(int id)
	{
		USER_IMAGE_ID = id;
	}

	public String getUser_Name()
	{
		return USER_NAME;
	}

	public void setUser_Name(String name)
	{
		USER_NAME = name;
	}

	public String getUser_Birth()
	{
		return USER_BIRTH;
	}

	public void setUser_Birth(String birth)
	{
		USER_BIRTH = birth;
	}

	public String getUser_Gender()
	{
		return USER_GENDER;
	}

	public void setUser_Gender(String gender)
	{
		USER_GENDER = gender;
	}

	public String getUser_Age()
	{
		return USER_AGE;
	}

	public void setUser_Age(String age)
	{
		USER_AGE = age;
	}

	public String getUser_Attr1()
	{
		return USER_ATTR1;
	}

	public void setUser_Attr1(String attr)
	{
		USER_ATTR1 = attr;
	}

	public String getUser_Attr2()
	{
		return USER_ATTR2;
	}

	public void setUser_Attr2(String attr)
	{
		USER_ATTR2 = attr;
	}

	public boolean getUser_Notice()
	{
		return USER_NOTICE;
	}

	public void setUser_Notice(boolean notice)
	{
		USER_NOTICE = notice;
	}

	public int getUnread_Stamp_Addnum()
	{
		return UNREAD_STAMP_ADDNUM;
	}

	public int getUnread_News_Addnum()
	{
		return news_addnum;
	}

	public int getUnread_Timeline_Addnum()
	{
		return timeline_addnum;
	}

	public ArrayList<Integer> getUnread_News_List()
	{
		return unread_news;
	}

	public ArrayList<Integer> getUnread_Timeline_List()
	{
		return unread_timeline;
	}

	public ArrayList<Integer> getUnread_Coupon_List()
	{
		return unread_coupon;
	}
}
