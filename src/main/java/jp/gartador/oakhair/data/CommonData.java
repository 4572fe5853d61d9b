/*
 * Captures a generic server response: the result string from the response element, plus user IDs
 * and values from root elements, each keyed by the most recently seen record id. Nothing here
 * resets the fields, so a reused instance keeps entries from earlier parses.
 */
package jp.gartador.oakhair.data;

import java.util.LinkedHashMap;

import jp.gartador.oakhair.xml.XMLParser;

//*********************************
//汎用レスポンス(結果・ID・ユーザー検索結果)
//CommonData
//*********************************
public class CommonData extends XMLParser
{
	//==========================
	//変数
	//==========================
	private String RESULT = "";											//処理結果
	private String ID     = "";											//最後のレコードのID
	private LinkedHashMap<String, String> VALUE_MAP = new LinkedHashMap<String, String>();	//レコードID→値
	private LinkedHashMap<String, String> VALUE_USERS = new LinkedHashMap<String, String>();	//レコードID→ユーザーID

	//==========================
	//関数
	//==========================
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
		if( element.equals("response") && Tag.equals("result") )
		{
			RESULT = param;
		}
		else if( element.equals("root") )
		{
			if( Tag.equals("id") )
			{
				ID = param;
			}
			else if( Tag.equals("users_id") )
			{
				// Keyed by the id read so far, so a users_id or value tag that comes before its id
				// lands under the previous record's id, or under "" for the first record.
				VALUE_USERS.put(ID, param);
			}
			else if( Tag.equals("value") )
			{
				VALUE_MAP.put(ID, param);
			}
		}
	}

	//==========================
	//ゲッター
	//==========================
	public LinkedHashMap<String, String> getValue_Map()
	{
		return VALUE_MAP;
	}

	public LinkedHashMap<String, String> getValue_Users()
	{
		return VALUE_USERS;
	}

	public String getID()
	{
		return ID;
	}

	public String getResult()
	{
		return RESULT;
	}
}
