package jp.gartador.oakhair.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

//*********************************
//XML解析の基底クラス
//XMLParser
//*********************************
public abstract class XMLParser
{
	//==========================
	//関数
	//==========================
	/**
	 * Walks the document. An element with child elements is a record: start_param_set is called
	 * at its start tag and end_param_set at its end tag. A leaf element (text only) is reported
	 * with set_param(enclosing element, leaf name, trimmed text), "" when it is empty.
	 */
	public void Parse(String xml) throws XmlPullParserException, IOException
	{
		if( xml == null || xml.length() == 0 )
		{
			return;
		}
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));

		ArrayList<String> names = new ArrayList<String>();		//開いている要素
		ArrayList<Boolean> started = new ArrayList<Boolean>();	//start_param_set済みか
		String text = "";

		for( int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next() )
		{
			if( event == XmlPullParser.START_TAG )
			{
				//子要素を持つことが分かった親はレコードとして開始
				int parent = names.size() - 1;
				if( parent >= 0 && !started.get(parent) )
				{
					started.set(parent, true);
					start_param_set(names.get(parent));
				}
				names.add(parser.getName());
				started.add(false);
				text = "";
			}
			else if( event == XmlPullParser.TEXT )
			{
				text = text + parser.getText();
			}
			else if( event == XmlPullParser.END_TAG )
			{
				int last = names.size() - 1;
				if( started.get(last) )
				{
					end_param_set(names.get(last));
				}
				else
				{
					String element = (last > 0)? names.get(last - 1) : "";
					set_param(element, names.get(last), text.trim());
				}
				names.remove(last);
				started.remove(last);
				text = "";
			}
		}
	}

	//スタートタグの処理
	protected abstract void start_param_set(String element);

	//終了タグの処理
	protected abstract void end_param_set(String element);

	//値の処理
	protected abstract void set_param(String element, String Tag, String param);
}
