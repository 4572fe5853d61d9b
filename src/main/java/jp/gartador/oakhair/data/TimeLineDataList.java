/*
 * Collects timeline entries from XML through the XMLParser callbacks: each "root" start appends a
 * new TimeLineData, and set_param fills the last one appended from its child tags. After parsing,
 * callers can sort the entries newest first and drop repeated IDs. getTimeline_Data hands out the
 * live list. Without init_param, a second parse appends to the entries left by the first.
 */
package jp.gartador.oakhair.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.gartador.oakhair.xml.XMLParser;

//*********************************
//タイムライン情報
//TimeLineDataList
//*********************************
public class TimeLineDataList extends XMLParser
{
	//==========================
	//変数
	//==========================
	private ArrayList<TimeLineData> TIMELINE_DATA_LIST = new ArrayList<TimeLineData>();
	/**
	 * Only stored and returned here so screens can share the choice; nothing in this class reads
	 * it.
	 */
	private TimeLineData SELECT_TIMELINE;		//履歴画面で選択したタイムライン

	//==========================
	//関数
	//==========================
	//呼び出し元はContextを渡す(解析には使わない)
	public TimeLineDataList(Context context)
	{
	}

	//初期化
	public void init_param()
	{
		TIMELINE_DATA_LIST = new ArrayList<TimeLineData>();
	}

	@Override
	protected void start_param_set(String element)
	{
		if( element.equals("root") )
		{
			// Opens the entry that the following set_param calls write into.
			TIMELINE_DATA_LIST.add( new TimeLineData() );
		}
	}

	@Override
	protected void end_param_set(String element)
	{
	}

	@Override
	protected void set_param(String element, String Tag, String param)
	{
		// Tags that arrive before any root start are ignored, because there is no entry to fill
		// yet.
		if( element.equals("root") && TIMELINE_DATA_LIST.size() > 0 )
		{
			TimeLineData timeline = TIMELINE_DATA_LIST.get( TIMELINE_DATA_LIST.size() - 1 );
			if( Tag.equals("id") )
			{
				timeline.TIMELINE_ID = AppData.to_int(param);
			}
			else if( Tag.equals("year") )
			{
				timeline.TIMELINE_YEAR = AppData.to_int(param);
			}
			else if( Tag.equals("month") )
			{
				timeline.TIMELINE_MONTH = AppData.to_int(param);
			}
			else if( Tag.equals("date") )
			{
				timeline.TIMELINE_DAY = AppData.to_int(param);
			}
			else if( Tag.equals("content") )
			{
				timeline.TIMELINE_CONTENT = param;
			}
			else if( Tag.equals("image_files_id") && !param.isEmpty() )
			{
				// Blank image IDs are skipped, so an empty tag adds no entry to the image list.
				timeline.TIMELINE_IMAGES.add( AppData.to_int(param) );
			}
		}
	}

	//日付の新しい順に並べる(同じ日付はIDの新しい順)
	public void do_timeline_sort()
	{
		Collections.sort(TIMELINE_DATA_LIST, new Comparator<TimeLineData>()
		{
			@Override
			public int compare(TimeLineData p1, TimeLineData p2)
			{
				// Arguments are reversed so later dates come first; e.g. p1 "2019/12/01" and p2
				// "2019/03/05" give a negative result, so p1 sorts ahead.
				int c = p2.getTimeline_Day().compareTo(p1.getTimeline_Day());
				// On the same date the higher ID comes first.
				return (c != 0)? c : p2.TIMELINE_ID - p1.TIMELINE_ID;
			}
		});
	}

	//同じIDのタイムラインを一つにする
	public void remove_timeline()
	{
		ArrayList<TimeLineData> tmp = new ArrayList<TimeLineData>();
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for( TimeLineData timeline : TIMELINE_DATA_LIST )
		{
			// Keeps the first entry seen for each ID and preserves list order, so after
			// do_timeline_sort the surviving copy is the newest-dated one.
			if( !ids.contains(timeline.TIMELINE_ID) )
			{
				ids.add(timeline.TIMELINE_ID);
				tmp.add(timeline);
			}
		}
		TIMELINE_DATA_LIST = tmp;
	}

	//==========================
	//ゲッター・セッター
	//==========================
	public ArrayList<TimeLineData> getTimeline_Data()
	{
		return TIMELINE_DATA_LIST;
	}

	public void setSelect_Timeline(TimeLineData timeline)
	{
		SELECT_TIMELINE = timeline;
	}

	public TimeLineData getSelect_Timeline()
	{
		return SELECT_TIMELINE;
	}

	//タイムライン
	public class TimeLineData
	{
		private int    TIMELINE_ID;
		private int    TIMELINE_YEAR;
		private int    TIMELINE_MONTH;
		private int    TIMELINE_DAY;
		private String TIMELINE_CONTENT = "";
		private ArrayList<Integer> TIMELINE_IMAGES = new ArrayList<Integer>();	//写真の画像ID

		public int getTimeline_ID()
		{
			return TIMELINE_ID;
		}

		//日付(yyyy/MM/dd)
		public String getTimeline_Day()
		{
			// Zero padding makes string order equal date order, which the sort relies on; e.g.
			// 2019, 3, 5 gives "2019/03/05".
			return String.format("%1$04d/%2$02d/%3$02d", TIMELINE_YEAR, TIMELINE_MONTH, TIMELINE_DAY);
		}

		public String getTimeline_Content()
		{
			return TIMELINE_CONTENT;
		}

		public ArrayList<Integer> getTimeline_Images()
		{
			return TIMELINE_IMAGES;
		}
	}
}
