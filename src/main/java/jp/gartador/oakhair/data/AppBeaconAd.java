/*
 * Holds one ad whose values arrive as text. Setters convert IDs and flags from strings, and
 * getters expose the results.
 */
package jp.gartador.oakhair.data;

//*********************************
//広告(ダイアログ・iBeacon)
//AppBeaconAd
//*********************************
public class AppBeaconAd
{
	private int     AD_ID;
	/**
	 * Text fields start empty, so getters return null only if a setter was given null.
	 */
	private String  AD_NAME       = "";
	private String  AD_TITLE      = "";
	private String  AD_CONTENT    = "";
	private String  AD_LINK_TITLE = "";
	private String  AD_LINK_URL   = "";
	private int     AD_IMAGE_ID;
	private boolean AD_DISPLAY_FLG;		//起動時に表示する
	private boolean AD_MESSAGE_FLG;		//通知文を使う
	private String  AD_MESSAGE    = "";

	public void setAd_ID(String id)
	{
		// AppData.to_int gives 0 for an empty string and throws on text that is not numeric.
		AD_ID = AppData.to_int(id);
	}

	public void setAd_Name(String name)
	{
		AD_NAME = name;
	}

	public void setAd_Title(String title)
	{
		AD_TITLE = title;
	}

	public void setAd_Content(String content)
	{
		AD_CONTENT = content;
	}

	public void setAd_Link_Title(String title)
	{
		AD_LINK_TITLE = title;
	}

	public void setAd_Link_Url(String url)
	{
		AD_LINK_URL = url;
	}

	public void setAd_Image_ID(String id)
	{
		AD_IMAGE_ID = AppData.to_int(id);
	}

	public void setAd_Display_Flg(String flg)
	{
		// Only exactly "1" counts as true. A null argument throws NullPointerException.
		AD_DISPLAY_FLG = flg.equals("1");
	}

	public void setAd_Message_Flg(String flg)
	{
		AD_MESSAGE_FLG = flg.equals("1");
	}

	public void setAd_Message(String message)
	{
		AD_MESSAGE = message;
	}

	public int getAd_ID()
	{
		return AD_ID;
	}

	public String getAd_Title()
	{
		return AD_TITLE;
	}

	public String getAd_Content()
	{
		return AD_CONTENT;
	}

	public String getAd_Link_Title()
	{
		return AD_LINK_TITLE;
	}

	public String getAd_Link_Url()
	{
		return AD_LINK_URL;
	}

	public int getAd_Image_ID()
	{
		return AD_IMAGE_ID;
	}

	public boolean getAd_Display_Flg()
	{
		return AD_DISPLAY_FLG;
	}

}
