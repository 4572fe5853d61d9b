/*
 * Parses stamp card settings from the apps element and one stamp per root element, exposing the
 * count and per-index details. Each root start appends a blank StampDataClass that set_param fills
 * with its issuer and a stamp date reformatted to month and day. init_param clears only the
 * stamps, so type and explanation persist until the next apps element sets them.
 */
package jp.gartador.oakhair.data;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.gartador.oakhair.common.method.CommonMethod;
import jp.gartador.oakhair.xml.XMLParser;

//*********************************
//スタンプ情報
//StampData
//*********************************
public class StampData extends XMLParser
{
	//==========================
	//変数
	//==========================
	private String STAMP_TYPE    = "";		//スタンプカードの種類(アプリ設定)
	private String STAMP_EXPLAIN = "";		//スタンプカードの説明(アプリ設定)
	private ArrayList<StampDataClass> STAMP_DATA_LIST = new ArrayList<StampDataClass>();	//未使用のスタンプ

	//==========================
	//関数
	//==========================
	//初期化(スタンプのみ。カード設定はアプリ設定から)
	public void init_param()
	{
		STAMP_DATA_LIST = new ArrayList<StampDataClass>();
	}

	@Override
	protected void start_param_set(String element)
	{
		if( element.equals("root") )
		{
			STAMP_DATA_LIST.add( new StampDataClass() );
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
			if( Tag.equals("stamp_type") )
			{
				STAMP_TYPE = param;
			}
			else if( Tag.equals("stamp_explain") )
			{
				STAMP_EXPLAIN = param;
			}
		}
		else if( element.equals("root") && STAMP_DATA_LIST.size() > 0 )
		{
			// The size check drops stamp tags that come before any root element has started.
			StampDataClass stamp = STAMP_DATA_LIST.get( STAMP_DATA_LIST.size() - 1 );
			if( Tag.equals("author") )//スタンプの発行元
			{
				stamp.STAMP_AUTHOR = param;
			}
			else if( Tag.equals("created") )//押印日時
			{
				Date date = CommonMethod.create_date(param, "yyyy-MM-dd HH:mm:ss");
				// When create_date returns null the stamp shows an empty date; otherwise the year
				// and time are dropped, formatted with the default locale and time zone.
				stamp.STAMP_CREATED = (date != null)? new SimpleDateFormat("MM/dd").format(date) : "";
			}
		}
	}

	//==========================
	//ゲッター
	//==========================
	public int getStamp_Dat_Size()
	{
		return STAMP_DATA_LIST.size();
	}

	public String getStamp_Type()
	{
		return STAMP_TYPE;
	}

	public String getStamp_Explain()
	{
		return STAMP_EXPLAIN;
	}

	//スタンプの発行元(install/introduce/beacon.ID/その他)
	public String getStamp_Dat_List(int idx)
	{
		// idx must lie from 0 to getStamp_Dat_Size() minus 1; ArrayList.get throws
		// IndexOutOfBoundsException otherwise, as it does in getStamp_Data.
		return STAMP_DATA_LIST.get(idx).STAMP_AUTHOR;
	}

	public StampDataClass getStamp_Data(int idx)
	{
		return STAMP_DATA_LIST.get(idx);
	}

	//スタンプ
	public class StampDataClass
	{
		private String STAMP_AUTHOR  = "";
		private String STAMP_CREATED = "";	//MM/dd

		public String getStamp_Created()
		{
			return STAMP_CREATED;
		}
	}
}
