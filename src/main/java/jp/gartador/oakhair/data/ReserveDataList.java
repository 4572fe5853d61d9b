/*
 * Builds a list of reservations from the root elements of a parsed response, then orders and
 * deduplicates them. Each root start appends a blank ReserveData and set_param fills the newest
 * one from its tags; do_reserve_sort orders by the start instant that getReserve_Date derives, and
 * remove_duplicate keeps the first of any entries sharing that instant, end time and content.
 */
package jp.gartador.oakhair.data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import jp.gartador.oakhair.xml.XMLParser;

//*********************************
//予約情報
//ReserveDataList
//*********************************
public class ReserveDataList extends XMLParser
{
	//==========================
	//変数
	//==========================
	private ArrayList<ReserveData> RESERVE_DATA_LIST = new ArrayList<ReserveData>();

	//==========================
	//関数
	//==========================
	//初期化
	public void init_param()
	{
		RESERVE_DATA_LIST = new ArrayList<ReserveData>();
	}

	@Override
	protected void start_param_set(String element)
	{
		if( element.equals("root") )
		{
			RESERVE_DATA_LIST.add( new ReserveData() );
		}
	}

	@Override
	protected void end_param_set(String element)
	{
	}

	@Override
	protected void set_param(String element, String Tag, String param)
	{
		// The size check skips tags that arrive before any root element has started.
		if( element.equals("root") && RESERVE_DATA_LIST.size() > 0 )
		{
			ReserveData reserve = RESERVE_DATA_LIST.get( RESERVE_DATA_LIST.size() - 1 );
			if( Tag.equals("id") )
			{
				reserve.RESERVE_ID = AppData.to_int(param);
			}
			else if( Tag.equals("year") )
			{
				reserve.RESERVE_YEAR = AppData.to_int(param);
			}
			else if( Tag.equals("month") )
			{
				reserve.RESERVE_MONTH = AppData.to_int(param);
			}
			else if( Tag.equals("date") )
			{
				reserve.RESERVE_DAY = AppData.to_int(param);
			}
			else if( Tag.equals("start") )
			{
				reserve.RESERVE_START = param;
			}
			else if( Tag.equals("end") )
			{
				reserve.RESERVE_END = param;
			}
			else if( Tag.equals("content") )
			{
				reserve.RESERVE_CONTENT = param;
			}
		}
	}

	//予約日時で並べる
	public void do_reserve_sort()
	{
		Collections.sort(RESERVE_DATA_LIST, new Comparator<ReserveData>()
		{
			@Override
			public int compare(ReserveData p1, ReserveData p2)
			{
				// Collections.sort is stable, so reservations at the same instant keep their parse
				// order.
				return p1.getReserve_Date().compareTo(p2.getReserve_Date());
			}
		});
	}

	//同じ日時・内容の予約を一つにする
	public void remove_duplicate()
	{
		ArrayList<ReserveData> tmp = new ArrayList<ReserveData>();
		for( ReserveData reserve : RESERVE_DATA_LIST )
		{
			boolean isDuplicate = false;
			for( ReserveData t : tmp )
			{
				// RESERVE_ID is not compared, so two reservations with different IDs but the same
				// times and content collapse into one.
				if( t.getReserve_Date().equals(reserve.getReserve_Date()) &&
					t.RESERVE_END.equals(reserve.RESERVE_END) &&
					t.RESERVE_CONTENT.equals(reserve.RESERVE_CONTENT) )
				{
					isDuplicate = true;
					break;
				}
			}
			if( !isDuplicate )
			{
				tmp.add(reserve);
			}
		}
		// Kept entries retain their original relative order.
		RESERVE_DATA_LIST = tmp;
	}

	//==========================
	//ゲッター
	//==========================
	public ArrayList<ReserveData> getReserve_Data_List()
	{
		return RESERVE_DATA_LIST;
	}

	//予約
	public class ReserveData
	{
		private int    RESERVE_ID;
		private int    RESERVE_YEAR;
		private int    RESERVE_MONTH;
		private int    RESERVE_DAY;
		private String RESERVE_START   = "";	//HH:mm
		private String RESERVE_END     = "";	//HH:mm
		private String RESERVE_CONTENT = "";

		public int getReserve_ID()
		{
			return RESERVE_ID;
		}

		//予約日(yyyy/MM/dd)
		public String getReserve_Day()
		{
			return String.format("%1$04d/%2$02d/%3$02d", RESERVE_YEAR, RESERVE_MONTH, RESERVE_DAY);
		}

		public String getReserve_Start()
		{
			return RESERVE_START;
		}

		public String getReserve_End()
		{
			return RESERVE_END;
		}

		public String getReserve_Content()
		{
			return RESERVE_CONTENT;
		}

		//予約日時(開始時刻がない場合はその日の0時)
		public Date getReserve_Date()
		{
			Calendar cal = Calendar.getInstance();
			// clear zeroes every field, seconds and milliseconds included, so equal year, month,
			// day and start give equal Dates; without it the current time would leak into the
			// result.
			cal.clear();
			// Calendar months start at 0, so month 3 from the data becomes 2.
			cal.set(RESERVE_YEAR, RESERVE_MONTH - 1, RESERVE_DAY);
			String[] time = RESERVE_START.split(":");
			// A start of "10:30" sets 10 hours and 30 minutes; "", "10" or "10:30:00" does not
			// split into exactly two parts, so the time stays at midnight.
			if( time.length == 2 )
			{
				cal.set(Calendar.HOUR_OF_DAY, AppData.to_int(time[0].trim()));
				cal.set(Calendar.MINUTE, AppData.to_int(time[1].trim()));
			}
			return cal.getTime();
		}
	}
}
