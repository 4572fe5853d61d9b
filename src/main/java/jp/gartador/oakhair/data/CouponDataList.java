/*
 * Parses coupon XML through the XMLParser callbacks into two lists: coupon definitions from
 * coupons elements, and held coupons from root elements. When a root element closes, its held
 * coupon is linked to the definition whose ID matches its coupons_id. The link copies that
 * definition into a fresh CouponBase, derives the coupon's end date from the term and marks the
 * coupon expired if that date has passed. Callers then filter the held list with the remove_
 * methods and adjust it with set_birth_term and do_coupon_sort. A definition must be parsed before
 * the held coupons that refer to it, or those coupons stay unlinked.
 */
package jp.gartador.oakhair.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import jp.gartador.oakhair.common.method.CommonMethod;
import jp.gartador.oakhair.xml.XMLParser;

//*********************************
//クーポンデータ
//CouponDataList
//*********************************
public class CouponDataList extends XMLParser
{
	//==========================
	//変数
	//==========================
	private String 			                    TAG              	   = "CouponDataList";
	/**
	 * One definition per coupons element; set_param always writes to the last entry, so child
	 * values go to the most recently opened definition.
	 */
	private ArrayList<CouponBase>				COUPON_BASE_LIST 	   = new  ArrayList<CouponBase>();
	/**
	 * One held coupon per root element; every remove_ method clears this list and then replaces
	 * the field with a new list.
	 */
	private ArrayList<CouponData>				COUPON_DATA_LIST       = new  ArrayList<CouponData>();
	/**
	 * Set by start_param_set; end_param_set links coupons only while it is 2, and resets it to 0
	 * except when a root closes with no held coupon or no linked definition.
	 */
	private int 								type;								//タイプ：0=何もしない 1=coupons 2=root
	
	//==========================
	//関数　
	//==========================
	//初期化
	public void init_param()
	{
		// Clearing before replacing also empties any list a caller got earlier from
		// getCoupon_Data_List; the definition list is left as it is.
		if( COUPON_DATA_LIST != null && COUPON_DATA_LIST.size() != 0 )
		{
			COUPON_DATA_LIST.clear();
		}
		COUPON_DATA_LIST = new ArrayList<CouponData>();
	}
	
	//クリア
	public void clear_param()
	{
		//基本情報のクリア
		if( COUPON_BASE_LIST != null && COUPON_BASE_LIST.size() != 0 )
		{
			COUPON_BASE_LIST.clear();
			// A list that held entries becomes null here, while an empty one stays allocated;
			// init_param recreates only the held list.
			COUPON_BASE_LIST = null;
		}
		
		//クーポンのクリア
		if( COUPON_DATA_LIST != null && COUPON_DATA_LIST.size() != 0 )
		{
			COUPON_DATA_LIST.clear();
			COUPON_DATA_LIST = null;
		}
	}
	
	//スタートタグの処理
	@Override
	protected void start_param_set(String element)
	{
		// Each coupons element starts a new definition and each root element a new held coupon;
		// any other element leaves type and both lists unchanged.
		if( element.equals("coupons") )
		{
			type = 1;
			COUPON_BASE_LIST.add( new CouponBase() );	
		}
		else if( element.equals("root") )
		{
			type = 2;
			COUPON_DATA_LIST.add( new CouponData() );		
		}
	}
	
	//終了タグの処理(基本は上記と逆)
	@Override
	protected void end_param_set(String element)
	{
		// Only a root that closes while type is still 2 is linked; the last held coupon is the one
		// its child tags filled.
		if( element.equals("root") && type == 2 )
		{
			if( COUPON_DATA_LIST.size() > 0 )
			{
				CouponData coupon  = COUPON_DATA_LIST.get( COUPON_DATA_LIST.size() - 1 );
				
				//クーポン基本情報
				for( CouponBase t: COUPON_BASE_LIST )	// 次のクーポン
				{
					// Matching is by definition ID against coupons_id; the first match wins, and
					// with no match COUPON_BASE stays null.
					if( t.getCoupon_ID() == coupon.getCoupon_Base_Id() )
					{
						// Copies field by field into a new CouponBase, so later changes to
						// COUPON_BASE_LIST, such as remove_not_enabled_coupon, do not reach this
						// coupon; the Date and String values themselves are shared.
						coupon.COUPON_BASE                       = new CouponBase();
						coupon.COUPON_BASE.type 				 = t.type;
						coupon.COUPON_BASE.COUPON_ID 			 = t.COUPON_ID;
						coupon.COUPON_BASE.COUPON_TERM 			 = t.COUPON_TERM;
						coupon.COUPON_BASE.COUPON_PUBLISH_USER   = t.COUPON_PUBLISH_USER;
						coupon.COUPON_BASE.COUPON_TITLE          = t.COUPON_TITLE;
						coupon.COUPON_BASE.COUPON_CONTENT        = t.COUPON_CONTENT;
						coupon.COUPON_BASE.COUPON_REQUIREMENT    = t.COUPON_REQUIREMENT;
						coupon.COUPON_BASE.COUPON_ATTENTION      = t.COUPON_ATTENTION;
						coupon.COUPON_BASE.COUPON_RESERVE_DATE   = t.COUPON_RESERVE_DATE;
						coupon.COUPON_BASE.COUPON_START_DATE     = t.COUPON_START_DATE;
						coupon.COUPON_BASE.COUPON_END_DATE       = t.COUPON_END_DATE;
						break;
					}
				}
				
				//クーポンの有効期限がない場合は、クーポンに記載の期限で有効期限を計算
				if( coupon.COUPON_BASE != null && 
				    coupon.COUPON_BASE.COUPON_TERM != null )
				{
					// The term is a count of months added to the held coupon's created time, e.g.
					// term 3 on a coupon created in month 1 gives an end in month 4. A non-numeric
					// term throws NumberFormatException out of the parse, and an empty term leaves
					// the end date unset.
					if( !coupon.COUPON_BASE.COUPON_TERM.isEmpty() &&
						!coupon.COUPON_BASE.COUPON_TERM.equals("") &&
					    coupon.COUPON_START_DATE != null )
					{
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(coupon.COUPON_START_DATE);
						calendar.add( Calendar.MONTH, Integer.valueOf(coupon.COUPON_BASE.COUPON_TERM) );
						coupon.COUPON_END_DATE = calendar.getTime();
					}
					// Runs for every linked coupon, whether or not a term produced an end date.
					check_term(coupon);
				}
				else
				{
					//基本情報がない場合はタイプを戻さずに終了
					return;
				}
				
			}
			else
			{
				return;
			}
		}
		// Also reached for every other end tag, including the close of a coupons element, so type
		// returns to 0 between elements.
		type = 0;
	}
	
	@Override
	protected void set_param(String element, String Tag, String param)
	{
		// Routes each child value by its enclosing element; values that arrive before any coupons
		// or root element has started are dropped by the size checks.
		if( element.equals("coupons") )
		{
			if( COUPON_BASE_LIST.size() > 0 )
			{
				CouponBase base = COUPON_BASE_LIST.get( COUPON_BASE_LIST.size() - 1 );
				
				if( Tag.equals("category") )//クーポンのカテゴリ
				{
					// Category text maps to COUPON_TYPE; any other text leaves type null, and
					// check_term and remove_illegal_coupon then treat the coupon like a normal or
					// promotion one.
					if( param.equals("normal") ) //通常クーポン
					{
						base.type = COUPON_TYPE.COUPON_NORMAL;
					}
					else if( param.equals("birthday") ) //誕生日クーポン
					{
						base.type = COUPON_TYPE.COUPON_BIRTH;
					}
					else if( param.equals("sales") ) //販促クーポン
					{
						base.type = COUPON_TYPE.COUPON_PROMOTION;
					}
					else if( param.equals("expiry") ) //スタンプクーポン
					{
						base.type = COUPON_TYPE.COUPON_STAMP;
					}
				}
				else if( Tag.equals("id") )//クーポンID
				{
					// Integer.valueOf throws NumberFormatException on non-numeric text; the same
					// holds for the numeric root tags below.
					base.COUPON_ID = Integer.valueOf(param);
				}
				else if( Tag.equals("reserve_date") )//データ更新日
				{
					base.COUPON_RESERVE_DATE = CommonMethod.create_date(param,"yyyy-MM-dd HH:mm:ss");
				}
				else if( Tag.equals("expiration_date_start") )//有効期限_開始
				{
					// An empty start keeps the previous value, which is null for a fresh
					// definition. With a null start, remove_not_enabled_coupon drops the
					// definition, and check_term expires a normal coupon that also has no end.
					if( !param.isEmpty() && !param.equals("") )
					{
						base.COUPON_START_DATE   = CommonMethod.create_date(param,"yyyy-MM-dd HH:mm:ss");
					}
				}
				else if( Tag.equals("expiration_date_end") )//有効期限_終了
				{
					if( !param.isEmpty() && !param.equals("") )
					{
						// Unlike the start, an empty end is stored as null, which check_term reads
						// as no end limit for normal and promotion coupons.
						base.COUPON_END_DATE   = CommonMethod.create_date(param,"yyyy-MM-dd HH:mm:ss");
					}
					else
					{
						base.COUPON_END_DATE = null;
					}
				}
				else if( Tag.equals("expiration_term") )//有効期限_期間
				{
					// Kept as text; end_param_set parses it as a month count when a held coupon is
					// linked.
					base.COUPON_TERM   = param;
				}
				else if( Tag.equals("title") )//タイトル
				{
					base.COUPON_TITLE   = param;
				}
				else if( Tag.equals("content") )//内容
				{
					base.COUPON_CONTENT   = param;
				}
				else if( Tag.equals("requirement") )//必要事項
				{
					base.COUPON_REQUIREMENT   = param;
				}
				else if( Tag.equals("attention") )//注意事項
				{
					base.COUPON_ATTENTION   = param;
				}
			}
		}
		else if( element.equals("root") )
		{
			if( COUPON_DATA_LIST.size() > 0 )
			{
				CouponData coupon = COUPON_DATA_LIST.get( COUPON_DATA_LIST.size() - 1 );
				
				if( Tag.equals("id") )//DBでのID
				{
					// Database row ID, which do_coupon_sort orders in descending order.
					coupon.COUPON_ID = Integer.valueOf(param);
				}
				if( Tag.equals("coupons_id") )//クーポン基本データとの紐付
				{
					coupon.COUPON_BASE_ID = Integer.valueOf(param);
				}
				else if( Tag.equals("created") )//クーポン利用開始日
				{
					// The created time seeds both the usage start, to which end_param_set adds the
					// term, and the raw text that remove_duplicate_coupon compares as it stands.
					coupon.COUPON_START_DATE   = CommonMethod.create_date(param,"yyyy-MM-dd HH:mm:ss");
					coupon.COUPON_CREATED      = CommonMethod.create_date(param,"yyyy-MM-dd HH:mm:ss");
					coupon.DUPLICATE_CREATED   = param;
				}
				else if( Tag.equals("scratched_flag") )//スクラッチフラグ
				{
					// Any nonzero number sets the flag; remove_not_exist_coupon drops used
					// coupons.
					coupon.COUPON_SCRATCH   = (Integer.valueOf(param) == 0)?false:true;
				}
				else if( Tag.equals("used_flag") )//利用済フラグ
				{
					coupon.COUPON_USED   = (Integer.valueOf(param) == 0)?false:true;
				}
			}
		}
	}
	
	//有効期限の開始日がないクーポン基本情報を削除
	public void remove_not_enabled_coupon()
	{
		//基本情報のリストを新しく作成
		ArrayList<CouponBase> tmp = new ArrayList<CouponBase>();
		// Only the definition list is filtered; held coupons already linked keep their own copies,
		// so this affects root elements parsed afterwards and readers of getCoupon_Base_List.
		for( CouponBase base: COUPON_BASE_LIST )
		{
			if( base.COUPON_START_DATE != null )
			{
				tmp.add(base);
			}
		}
		//リストを入れ替え
		COUPON_BASE_LIST.clear();
		COUPON_BASE_LIST = tmp;
	}
	
	//重複クーポンを削除(誕生月とスタンプのみ)
	public void remove_duplicate_coupon()
	{
		ArrayList<CouponData> tmp      = new ArrayList<CouponData>();
		
		String pre_date         = "";
		
		// Each coupon is compared only with the last kept one, and pre_date moves only when a
		// coupon is kept. E.g. normal A, birthday B and stamp C with the same created text keep A
		// and drop B and C, while two normal coupons with the same text are both kept. A coupon
		// with repeated text must be linked, so this belongs after remove_not_exist_coupon.
		for( CouponData coupon: COUPON_DATA_LIST )
		{
			//前のクーポンと作成日時が重複している場合
			if( !pre_date.equals("") && pre_date.equals(coupon.DUPLICATE_CREATED) )
			{
				//誕生月特典　または　スタンプなら一つ目だけ有効にする
				if( coupon.COUPON_BASE.type == COUPON_TYPE.COUPON_BIRTH ||
					coupon.COUPON_BASE.type == COUPON_TYPE.COUPON_STAMP )
				{
					continue;
				}
			}
			
			tmp.add( coupon );
			
			pre_date = coupon.DUPLICATE_CREATED;
		}
		
		//リストを入れ替え
		COUPON_DATA_LIST.clear();
		COUPON_DATA_LIST = tmp;
	}
	
	//クーポン保有リストから条件に満たないクーポンを削除
	public void remove_not_exist_coupon()
	{
		//クーポンデータのリスト
		ArrayList<CouponData> tmp = new ArrayList<CouponData>();
		// Drops unlinked, used and expired coupons; check_term set COUPON_LOSE during parsing, so
		// expiry is judged as of the parse, not now.
		for( CouponData coupon: COUPON_DATA_LIST )
		{
			//クーポンデータの基本情報がなければ対象から外す
			if( coupon.COUPON_BASE == null ||   //クーポン情報が無い
				coupon.COUPON_USED ||           //利用済or削除済
				coupon.COUPON_LOSE )            //期限切れ
			{
				continue;
			}		
			tmp.add( coupon );	
		}
		
		//リストを入れ替え
		COUPON_DATA_LIST.clear();
		COUPON_DATA_LIST = tmp;
	}
	
	//クーポン基本情報のリスト
	public ArrayList<CouponBase> getCoupon_Base_List()
	{
		// Returns the live list, not a copy.
		return COUPON_BASE_LIST;
	}
	
	//クーポンデータのリスト
	public ArrayList<CouponData> getCoupon_Data_List()
	{
		// Returns the live list; the remove_ methods clear it before swapping in a new one, so
		// callers should fetch it again after any filtering.
		return COUPON_DATA_LIST;
	}
	
	//クーポンIDの降順に並べる
	class CouponComparator implements Comparator<CouponData>
	{
		ArrayList<CouponData> base;
		
		public CouponComparator( ArrayList<CouponData> coupons )
		{
			this.base = coupons;
		}
		
		@Override
		public int compare( CouponData p1,CouponData p2 )
		{
			// Descending by COUPON_ID: compare(id 3, id 7) returns 4, so 7 sorts before 3.
			return p2.COUPON_ID - p1.COUPON_ID;
		}
	}
	
	//クーポンIDで並び替え
	public void do_coupon_sort()
	{
		if( this.COUPON_DATA_LIST.size() > 1 )
		{
			CouponComparator comparator = new CouponComparator( this.COUPON_DATA_LIST );
			// Sorts in place, so a reference taken earlier from getCoupon_Data_List sees the new
			// order.
			Collections.sort( this.COUPON_DATA_LIST, comparator );
		}
	}
	
	//利用期限を設定
	public void set_birth_term(String birth)
	{
		// Rebuilds each birthday coupon's window: the year of its created start, the month and day
		// from birth, midnight, then the term added.
		for( CouponData coupon: COUPON_DATA_LIST )
		{
			// Birthday coupons need COUPON_START_DATE and a numeric COUPON_TERM here. Unlinked
			// coupons (no base) are still in the list here and are skipped.
			if( coupon.COUPON_BASE != null && coupon.COUPON_BASE.type == COUPON_TYPE.COUPON_BIRTH )
			{
				long today = coupon.COUPON_START_DATE.getTime();//今日の日付
				// Only parts 1 and 2 are read, as month and day, so birth needs at least three
				// slash-separated parts; the year comes from the coupon's start.
				String tmp[] = birth.split("/");
				
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(today);		
				
				// Calendar months are zero-based, so a month part of 4 is set as 3.
				calendar.set(Calendar.MONTH,Integer.valueOf(tmp[1]) - 1 );
				calendar.set(Calendar.DATE,Integer.valueOf(tmp[2] ) );
				calendar.set(Calendar.HOUR_OF_DAY,0);
				calendar.set(Calendar.MINUTE,0);
				calendar.set(Calendar.SECOND,0);
				
				// Milliseconds are not reset, so they keep the value from the created time.
				coupon.COUPON_START_DATE = calendar.getTime();
				
				// The term in months from the start; past December it runs into the next year, and a
				// day the last month lacks becomes that month's last day (01/31 + 1 is 02/28).
				calendar.add( Calendar.MONTH , Integer.valueOf(coupon.COUPON_BASE.COUPON_TERM) );
				
				// check_term is not called again, so COUPON_LOSE still reflects the end date
				// derived during parsing.
				coupon.COUPON_END_DATE = calendar.getTime();
			}
		}
	}
	
	//期限になっているかどうか確認
	private void check_term(CouponData coupon)
	{
		// Birthday and stamp coupons expire by their own derived end date, and other coupons by
		// the definition's end date; an end equal to the current millisecond does not count as
		// passed. A normal or promotion coupon whose definition has neither an end nor a start is
		// also expired.
		if( coupon.COUPON_BASE.type == COUPON_TYPE.COUPON_BIRTH || 
			coupon.COUPON_BASE.type == COUPON_TYPE.COUPON_STAMP )
		{
			if( coupon.COUPON_END_DATE != null )
			{
				//現在時間
				Date date = new Date();
				long today = date.getTime();
				//期限の終了日時
				long comp = coupon.COUPON_END_DATE.getTime();
				
				//期限を過ぎてる場合
				if( comp < today )
				{
					coupon.COUPON_LOSE =true;
				}
			}
		}
		else if( coupon.COUPON_BASE.COUPON_END_DATE != null )
		{
			//現在時間
			Date date = new Date();
			long today = date.getTime();
			//期限の終了日時
			long comp = coupon.COUPON_BASE.COUPON_END_DATE.getTime();
			
			//期限を過ぎてる場合
			if( comp < today )
			{
				coupon.COUPON_LOSE = true;
			}
		}
		else if( coupon.COUPON_BASE.COUPON_START_DATE == null )
		{
			//開始日時が無い場合
			coupon.COUPON_LOSE = true;
		}
	}
	
	//開始日時のない通常・販促クーポンを削除する
	public void remove_illegal_coupon()
	{
		// Reads COUPON_BASE of every coupon, so it needs remove_not_exist_coupon first; birthday
		// and stamp coupons are always kept, and the rest only with a definition start date.
		ArrayList<CouponData> tmp      = new ArrayList<CouponData>();
		
		for( CouponData coupon: COUPON_DATA_LIST )
		{
			//誕生月とスタンプはそのまま残す
			if( coupon.COUPON_BASE.type == COUPON_TYPE.COUPON_BIRTH ||
				coupon.COUPON_BASE.type == COUPON_TYPE.COUPON_STAMP )
			{
				tmp.add( coupon );
			}
			else
			{
				//それ以外は公開開始の表記がなければおかしいので
				if( coupon.COUPON_BASE.COUPON_START_DATE != null )
				{
					tmp.add( coupon );
				}
			}
		}
		
		//リストを入れ替え
		COUPON_DATA_LIST.clear();
		COUPON_DATA_LIST = tmp;
	}
	
	//クーポン基本情報に関するprint文
	public void printBase()
	{
		// Debug output of every definition; String.valueOf prints a missing date as null.
		for( CouponBase base: COUPON_BASE_LIST )
		{
				//基本情報のリストを表示
			Log.d(TAG,"COUPON_TYPE " + String.valueOf(base.type) );//タイプ
			Log.d(TAG,"COUPON_ID " + String.valueOf(base.COUPON_ID) );//ID
			Log.d(TAG,"COUPON_RESERVE_DATE " + String.valueOf(base.COUPON_RESERVE_DATE) );//最終更新日
			Log.d(TAG,"COUPON_START_DATE " + String.valueOf(base.COUPON_START_DATE) );
			Log.d(TAG,"COUPON_END_DATE " + String.valueOf(base.COUPON_END_DATE) );
			Log.d(TAG,"COUPON_TERM "                  +  base.COUPON_TERM );//有効期限_期間
			Log.d(TAG,"COUPON_PUBLISH_USER "          +  base.COUPON_PUBLISH_USER );//発行者
			Log.d(TAG,"COUPON_TITLE "                 +  base.COUPON_TITLE );//クーポンタイトル
			Log.d(TAG,"COUPON_CONTENT "               +  base.COUPON_CONTENT );//内容
			Log.d(TAG,"COUPON_REQUIREMENT "           +  base.COUPON_REQUIREMENT );//必要事項
			Log.d(TAG,"COUPON_ATTENTION "             +  base.COUPON_ATTENTION );//注意事項
		}
	}
	
	//クーポンデータのprint文
	public void printData()
	{
		// Reads each coupon's definition, so every coupon must be linked, as after
		// remove_not_exist_coupon.
		for( CouponData coupon: COUPON_DATA_LIST )
		{
			Log.d(TAG,"COUPON_ID " + String.valueOf(coupon.COUPON_ID));
			Log.d(TAG,"COUPON_BASE_ID " + String.valueOf(coupon.COUPON_BASE_ID));
			
			CouponBase _base = coupon.getCoupon_Base();
			
			//基本情報のリストを表示
			Log.d(TAG,"COUPON_TYPE " + String.valueOf(_base.type) );//タイプ
			Log.d(TAG,"COUPON_ID " + String.valueOf(_base.COUPON_ID) );//ID
			Log.d(TAG,"COUPON_RESERVE_DATE " + String.valueOf(_base.COUPON_RESERVE_DATE) );//最終更新日
			Log.d(TAG,"COUPON_START_DATE " + String.valueOf(_base.COUPON_START_DATE) );
			Log.d(TAG,"COUPON_END_DATE " + String.valueOf(_base.COUPON_END_DATE) );
			Log.d(TAG,"COUPON_TERM "                  +  _base.COUPON_TERM );//有効期限_期間
			Log.d(TAG,"COUPON_PUBLISH_USER "          +  _base.COUPON_PUBLISH_USER );//発行者
			Log.d(TAG,"COUPON_TITLE "                 +  _base.COUPON_TITLE );//クーポンタイトル
			Log.d(TAG,"COUPON_CONTENT "               +  _base.COUPON_CONTENT );//内容
			Log.d(TAG,"COUPON_REQUIREMENT "           +  _base.COUPON_REQUIREMENT );//必要事項
			Log.d(TAG,"COUPON_ATTENTION "             +  _base.COUPON_ATTENTION );//注意事項
			
			Log.d(TAG,"COUPON_START_DATE " + String.valueOf(coupon.COUPON_START_DATE));
			Log.d(TAG,"COUPON_END_DATE " + String.valueOf(coupon.COUPON_END_DATE));
			Log.d(TAG,"COUPON_SCRATCH " + String.valueOf(coupon.COUPON_SCRATCH));
			Log.d(TAG,"COUPON_USED " + String.valueOf(coupon.COUPON_USED));
		}
	}
	
	//============================================================
	//
	//クーポンクラス
	//CouponData         <-- 持ってるクーポン
	//CouponBase(inner)  <-- 基本情報
	//
	//============================================================
	//クーポンタイプ
	public enum COUPON_TYPE
	{
		/**
		 * Set from the category tag: normal, sales, birthday and expiry map to these in that
		 * order.
		 */
		COUPON_NORMAL        ,//!<通常クーポン
		COUPON_PROMOTION     ,//!<販促
		COUPON_BIRTH         ,//!<誕生日
		COUPON_STAMP         ,//!<スタンプ有効期限クーポン
	}
	
	//クーポン基本情報
	public class CouponBase
	{
		/**
		 * Inner, non-static class: each instance needs an enclosing CouponDataList, and the outer
		 * class writes these private fields directly.
		 */
		private COUPON_TYPE type;
		private int COUPON_ID;                  //!< クーポンID</br>
		private Date COUPON_RESERVE_DATE;       //!< 更新日時</br>
		private Date COUPON_START_DATE;         //!< 有効期限_開始</br>
		private Date COUPON_END_DATE;           //!< 有効期限_終了</br>
		/**
		 * String fields start empty rather than null, so end_param_set's null check on the term
		 * passes unless something sets it to null.
		 */
		private String COUPON_TERM              = "";//!< 有効期限_期間</br>
		private String COUPON_PUBLISH_USER      = "";//!< 発行者</br>
		private String COUPON_TITLE             = "";//!< クーポンタイトル</br>
		private String COUPON_CONTENT           = "";//!< 内容</br>
		private String COUPON_REQUIREMENT       = "";//!< 必要事項</br>
		private String COUPON_ATTENTION         = "";//!< 注意事項</br>
		
		//タイプの取得
		public COUPON_TYPE getCoupon_Type()
		{
			return this.type;
		}
		//クーポンIDの取得
		public int getCoupon_ID()
		{
			return this.COUPON_ID;
		}
		//クーポン更新日時の取得
		public Date getCoupon_Reserve_Date()
		{
			return this.COUPON_RESERVE_DATE;
		}
		//クーポン開始日時の取得
		public Date getCoupon_Start_Date()
		{
			return this.COUPON_START_DATE;
		}
		//クーポン終了日時の取得
		public Date getCoupon_End_Date()
		{
			return this.COUPON_END_DATE;
		}
		//クーポン有効期限
		public String getCoupon_Term()
		{
			return this.COUPON_TERM;
		}
		//クーポン発行者
		public String getCoupon_Publish_User()
		{
			return this.COUPON_PUBLISH_USER;
		}
		//クーポンタイトル
		public String getCoupon_Title()
		{
			return this.COUPON_TITLE;
		}
		//クーポン詳細
		public String getCoupon_Content()
		{
			return this.COUPON_CONTENT;
		}
		//クーポン必要条件
		public String getCoupon_Requirement()
		{
			return this.COUPON_REQUIREMENT;
		}
		//クーポン注意事項
		public String getCoupon_Attention()
		{
			return this.COUPON_ATTENTION;
		}
	}
	
	//クーポン情報
	public class CouponData
	{
		private int COUPON_ID;               //!< クーポンID</br>
		private int COUPON_BASE_ID;          //!< クーポン基本ID</br>
		/**
		 * Null until end_param_set links a definition, and then a fresh copy rather than an
		 * element of COUPON_BASE_LIST.
		 */
		private CouponBase COUPON_BASE;      //!< クーポン基本（一つしかない）</br>
		private Date COUPON_START_DATE;      //!< 利用開始日時</br>
		private Date COUPON_END_DATE;        //!< 利用終了日時</br>
		private Date COUPON_CREATED;         //!< 追加日時</br>
		/**
		 * The created tag text kept as it came, so remove_duplicate_coupon compares strings rather
		 * than dates.
		 */
		private String DUPLICATE_CREATED;    //!< 重複の確認用</br>
		private boolean COUPON_SCRATCH;      //!< スクラッチフラグ</br>
		private boolean COUPON_USED;         //!< 使用状態</br>
		/**
		 * Set only by check_term, during parsing.
		 */
		private boolean COUPON_LOSE;         //!< 期限切れ状態</br>
		
		//クーポンIDの取得
		public int getCoupon_Id()
		{
			return this.COUPON_ID;
		}
		//基本クーポンIDの取得
		public int getCoupon_Base_Id()
		{
			return this.COUPON_BASE_ID;
		}
		//クーポン情報の取得
		public CouponBase getCoupon_Base()
		{
			return this.COUPON_BASE;
		}
		//クーポン開始日時の取得
		public Date getCoupon_Start_Date()
		{
			return this.COUPON_START_DATE;
		}
		//クーポン終了日時の取得
		public Date getCoupon_End_Date()
		{
			return this.COUPON_END_DATE;
		}
		//クーポン作成日時
		public Date getCoupon_Created()
		{
			return this.COUPON_CREATED;
		}
		//クーポンスクラッチ状態
		public boolean getCoupon_Scratch()
		{
			return this.COUPON_SCRATCH;
		}
		//クーポン使用状態
		public boolean getCoupon_Used()
		{
			return this.COUPON_USED;
		}
		//ロスト状態
		public boolean getCoupon_Lose()
		{
			return this.COUPON_LOSE;
		}
	}
}
