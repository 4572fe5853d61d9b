/*
 * Parses beacon definitions from XML and keeps the raw XML string so it can be saved to
 * SharedPreferences and parsed again later. Parse records the string, then delegates to XMLParser,
 * whose callbacks open an AppBeaconData for each "root" start and fill its ID, UUID, major, minor
 * and BeaconSetting from the child tags. load_param clears the list and re-parses the saved copy.
 * save_param writes whatever string was last passed to Parse.
 */
package jp.gartador.oakhair.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.xml.XMLParser;

//*********************************
//iBeacon情報
//iBeaconDataList
//*********************************
public class iBeaconDataList extends XMLParser
{
	//==========================
	//変数
	//==========================
	private ArrayList<AppBeaconData> BEACON_DATA_LIST = new ArrayList<AppBeaconData>();
	/**
	 * Last string given to Parse, with null kept as "".
	 */
	private String BEACON_XML = "";		//保存用の取得データ

	//==========================
	//関数
	//==========================
	//初期化
	public void init_param()
	{
		BEACON_DATA_LIST = new ArrayList<AppBeaconData>();
		BEACON_XML = "";
	}

	@Override
	public void Parse(String xml) throws XmlPullParserException, IOException
	{
		// Recorded before parsing, so if super.Parse throws, the raw string is still held and can
		// still be saved.
		BEACON_XML = (xml != null)? xml : "";
		super.Parse(xml);
	}

	private static SharedPreferences prefs(Context context)
	{
		// Same file name as UserData's preferences; the IBEACON_DATA key keeps this entry apart
		// from USERS_ID.
		String key = context.getString(R.string.pref_key) + "_" + context.getString(R.string.pallet_app_id);
		return context.getSharedPreferences(key, Context.MODE_PRIVATE);
	}

	//iBeacon情報を端末に保存(再取得時は上書き)
	public void save_param(Context context)
	{
		// Overwrites any earlier copy; commit() writes synchronously.
		prefs(context).edit().putString("IBEACON_DATA", BEACON_XML).commit();
	}

	//端末に保存したiBeacon情報を読み込む
	public void load_param(Context context) throws XmlPullParserException, IOException
	{
		// Clears first so re-loading does not append a second copy of every beacon.
		init_param();
		Parse(prefs(context).getString("IBEACON_DATA", ""));
	}

	@Override
	protected void start_param_set(String element)
	{
		if( element.equals("root") )
		{
			BEACON_DATA_LIST.add( new AppBeaconData() );
		}
	}

	@Override
	protected void end_param_set(String element)
	{
	}

	@Override
	protected void set_param(String element, String Tag, String param)
	{
		if( element.equals("root") && BEACON_DATA_LIST.size() > 0 )
		{
			AppBeaconData beacon = BEACON_DATA_LIST.get( BEACON_DATA_LIST.size() - 1 );
			// Setting tags go into the BeaconSetting of the same, most recently added beacon.
			BeaconSetting setting = beacon.SETTING;
			if( Tag.equals("id") )
			{
				beacon.IBEACON_ID = AppData.to_int(param);
			}
			else if( Tag.equals("uuid") )
			{
				// Stored upper-cased because lookups such as BeaconAdDialogFragment's use
				// case-sensitive equals.
				beacon.IBEACON_UUID = param.toUpperCase();
			}
			else if( Tag.equals("major") )
			{
				beacon.IBEACON_MAJOR = AppData.to_int(param);
			}
			else if( Tag.equals("minor") )
			{
				beacon.IBEACON_MINOR = AppData.to_int(param);
			}
			else if( Tag.equals("type") )
			{
				setting.SETTING_TYPE = param;
			}
			else if( Tag.equals("week") )
			{
				setting.SETTING_WEEK = param;
			}
			else if( Tag.equals("start_time") )
			{
				setting.SETTING_START = param;
			}
			else if( Tag.equals("end_time") )
			{
				setting.SETTING_END = param;
			}
			else if( Tag.equals("display_count") )
			{
				setting.SETTING_COUNT = AppData.to_int(param);
			}
			else if( Tag.equals("message") )
			{
				setting.SETTING_MESSAGE = param;
			}
			else if( Tag.equals("image_files_id") )
			{
				setting.SETTING_IMAGE_ID = AppData.to_int(param);
			}
			else if( Tag.equals("ads_id") )
			{
				setting.SETTING_ADS_ID = AppData.to_int(param);
			}
		}
	}

	//==========================
	//ゲッター
	//==========================
	public ArrayList<AppBeaconData> getApp_Beacon_Datas()
	{
		return BEACON_DATA_LIST;
	}

	//iBeacon
	public class AppBeaconData
	{
		private int    IBEACON_ID;
		private String IBEACON_UUID = "";
		private int    IBEACON_MAJOR;
		private int    IBEACON_MINOR;
		private BeaconSetting SETTING = new BeaconSetting();

		public int getiBeacon_ID()
		{
			return IBEACON_ID;
		}

		public String getiBeacon_Uuid()
		{
			return IBEACON_UUID;
		}

		public int getiBeacon_Major()
		{
			return IBEACON_MAJOR;
		}

		public int getiBeacon_Minor()
		{
			return IBEACON_MINOR;
		}

		public BeaconSetting getiBeacon_Setting()
		{
			return SETTING;
		}
	}

	//iBeaconの設定
	public class BeaconSetting
	{
		private String SETTING_TYPE    = "";			//ad(広告) / stamp(スタンプ)
		/**
		 * Used as is when the XML has no week tag for this beacon.
		 */
		private String SETTING_WEEK    = "1111111";		//表示曜日(日曜から)
		private String SETTING_START   = "";			//表示開始時刻 HH:mm
		private String SETTING_END     = "";			//表示終了時刻 HH:mm
		private int    SETTING_COUNT;					//表示上限(0は上限なし)
		private String SETTING_MESSAGE = "";			//通知文
		private int    SETTING_IMAGE_ID;				//スタンプ画像ID
		private int    SETTING_ADS_ID;					//広告ID

		public String getSetting_Type()
		{
			return SETTING_TYPE;
		}

		public String getSetting_Week()
		{
			return SETTING_WEEK;
		}

		public String getSetting_Start()
		{
			return SETTING_START;
		}

		public String getSetting_End()
		{
			return SETTING_END;
		}

		public int getSetting_Count()
		{
			return SETTING_COUNT;
		}

		public String getSetting_Message()
		{
			return SETTING_MESSAGE;
		}

		public int getSetting_Image_ID()
		{
			return SETTING_IMAGE_ID;
		}

		public int getSetting_Ads_ID()
		{
			return SETTING_ADS_ID;
		}
	}
}
