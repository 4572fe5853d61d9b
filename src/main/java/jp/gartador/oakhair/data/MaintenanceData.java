/*
 * Reads the maintenance state from the status and maintenance_text tags of a response element.
 * Values persist across parses until init_param resets them.
 */
package jp.gartador.oakhair.data;

import jp.gartador.oakhair.xml.XMLParser;

//*********************************
//メンテナンス情報(全レスポンス共通)
//MaintenanceData
//*********************************
public class MaintenanceData extends XMLParser
{
	//==========================
	//変数
	//==========================
	private boolean MAINTENANCE_FLG  = false;	//メンテナンス中
	private String  MAINTENANCE_TEXT = "";		//メンテナンス文言

	//==========================
	//関数
	//==========================
	//初期化
	public void init_param()
	{
		MAINTENANCE_FLG  = false;
		MAINTENANCE_TEXT = "";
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
		if( element.equals("response") )
		{
			if( Tag.equals("status") )//ステータス
			{
				// Only the exact status "maintenance" sets the flag; any other status, including
				// an empty one, clears it, while a response with no status tag leaves it
				// unchanged.
				MAINTENANCE_FLG = param.equals("maintenance");
			}
			else if( Tag.equals("maintenance_text") )//メンテナンス文言
			{
				MAINTENANCE_TEXT = param;
			}
		}
	}

	//==========================
	//ゲッター
	//==========================
	public boolean getMaintenance_flg()
	{
		return MAINTENANCE_FLG;
	}

	public String getMaintenance_text()
	{
		return MAINTENANCE_TEXT;
	}
}
