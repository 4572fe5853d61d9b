/*
 * Loads question-and-answer items from an XML file in the app's assets and keeps them in parse
 * order. load reads the whole file as one string and hands it to Parse; each root element start
 * appends a blank item, and set_param fills the newest item from its id, title and text tags.
 * getItem then returns the first item whose id matches.
 */
package jp.gartador.oakhair.data;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import jp.gartador.oakhair.xml.XMLParser;

//*********************************
//よくあるご質問(アプリ同梱のデータファイル assets/faq.xml)
//FaqData
//*********************************
public class FaqData extends XMLParser
{
	//==========================
	//変数
	//==========================
	private final String FILE_NAME;
	private ArrayList<FaqItem> ITEM_LIST = new ArrayList<FaqItem>();

	//==========================
	//関数
	//==========================
	public FaqData()
	{
		this("faq.xml");
	}

	protected FaqData(String file_name)
	{
		FILE_NAME = file_name;
	}

	//データファイルの読み込み(初回のみ)
	public void load(Context context)
	{
		// A non-empty list marks the file as loaded, so a file that produced no items is read
		// again on the next call.
		if( ITEM_LIST.size() > 0 )
		{
			return;
		}
		try
		{
			InputStream in = context.getAssets().open(FILE_NAME);
			// The \A delimiter makes the whole stream one token; an empty file has no token and
			// yields "".
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			String xml = scanner.hasNext() ? scanner.next() : "";
			in.close();
			Parse(xml);
		}
		catch( Exception e )
		{
			// On any exception the error is only printed, and items added before the failure stay
			// in the list.
			e.printStackTrace();
		}
	}

	@Override
	protected void start_param_set(String element)
	{
		if( element.equals("root") )
		{
			ITEM_LIST.add( new FaqItem() );
		}
	}

	@Override
	protected void end_param_set(String element)
	{
	}

	@Override
	protected void set_param(String element, String Tag, String param)
	{
		if( element.equals("root") && ITEM_LIST.size() > 0 )
		{
			// The size check skips tags that arrive before any root element has started.
			FaqItem item = ITEM_LIST.get( ITEM_LIST.size() - 1 );
			if( Tag.equals("id") )
			{
				item.ID = param;
			}
			else if( Tag.equals("title") )
			{
				item.TITLE = param;
			}
			else if( Tag.equals("text") )
			{
				item.TEXT = param;
			}
		}
	}

	//==========================
	//ゲッター
	//==========================
	public ArrayList<FaqItem> getItem_List()
	{
		return ITEM_LIST;
	}

	//IDで項目を取得(該当なしはnull)
	public FaqItem getItem(String id)
	{
		for( FaqItem item : ITEM_LIST )
		{
			if( item.ID.equals(id) )
			{
				return item;
			}
		}
		return null;
	}

	//項目
	public class FaqItem
	{
		private String ID    = "";
		private String TITLE = "";
		private String TEXT  = "";

		public String getTitle()
		{
			return TITLE;
		}

		public String getText()
		{
			return TEXT;
		}
	}
}
