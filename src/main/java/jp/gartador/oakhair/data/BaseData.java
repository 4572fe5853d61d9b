/*
 * Collects two ID-to-name tables from parsed XML, one for themes and one for button themes, and
 * looks names up by ID. Each element start resets the pending id and name, set_param fills them
 * from id and name tags, and the element end files the pair into the table that matches the
 * element.
 */
package jp.gartador.oakhair.data;

import java.util.HashMap;

import jp.gartador.oakhair.xml.XMLParser;

//*********************************
//基本情報(テーマ名・ボタンテーマ名)
//BaseData
//*********************************
public class BaseData extends XMLParser
{
	//==========================
	//変数
	//==========================
	private HashMap<Integer, String> THEMA_LIST        = new HashMap<Integer, String>();	//テーマID→テーマ名
	private HashMap<Integer, String> BUTTON_THEMA_LIST = new HashMap<Integer, String>();	//ボタンID→ボタンテーマ名
	private int    id;		//解析中のID
	private String name;	//解析中の名前

	//==========================
	//関数
	//==========================
	//初期化
	public void init_param()
	{
		THEMA_LIST.clear();
		BUTTON_THEMA_LIST.clear();
	}

	@Override
	protected void start_param_set(String element)
	{
		// Reset at every element start, so a record without an id tag is stored under 0 and one
		// without a name under the empty string; a repeated id replaces the earlier name.
		id   = 0;
		name = "";
	}

	@Override
	protected void end_param_set(String element)
	{
		if( element.equals("themas") )
		{
			THEMA_LIST.put(id, name);
		}
		else if( element.equals("button_themas") )
		{
			BUTTON_THEMA_LIST.put(id, name);
		}
	}

	@Override
	protected void set_param(String element, String Tag, String param)
	{
		if( element.equals("themas") || element.equals("button_themas") )
		{
			if( Tag.equals("id") )
			{
				// Integer.valueOf throws NumberFormatException on non-numeric text.
				id = Integer.valueOf(param);
			}
			else if( Tag.equals("name") )
			{
				name = param;
			}
		}
	}

	//==========================
	//ゲッター
	//==========================
	//テーマ名(ない場合は空)
	public String getThema_Name(int id)
	{
		String name = THEMA_LIST.get(id);
		return (name != null)? name : "";
	}

	//ボタンテーマ名(ない場合は空)
	public String getButton_Thema_Name(int id)
	{
		String name = BUTTON_THEMA_LIST.get(id);
		return (name != null)? name : "";
	}
}
