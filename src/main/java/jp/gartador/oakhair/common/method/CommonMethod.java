package jp.gartador.oakhair.common.method;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ArrayAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.gartador.oakhair.common.custom_layout.CustomSpinner;

//*********************************
//共通処理
//CommonMethod
//*********************************
public class CommonMethod
{
	// 画像素材の密度(xhdpi)
	private static final float ART_DENSITY = 2.0f;

	/**
	 * Ratio between the device density and the density of the art in res/drawable-xhdpi. With
	 * the decoded art's IMAGE_SCALE it turns 640-px design coordinates into device pixels.
	 */
	public static float setScaleSize(Context context)
	{
		return context.getResources().getDisplayMetrics().density / ART_DENSITY;
	}

	// 画像の拡大縮小
	public static Bitmap img_resize(Bitmap bmp, double width, double height)
	{
		int w = Math.max(1, (int)width);
		int h = Math.max(1, (int)height);
		return Bitmap.createScaledBitmap(bmp, w, h, true);
	}

	// 文字列から日付を作成(失敗時はnull)
	public static Date create_date(String value, String pattern)
	{
		try
		{
			return new SimpleDateFormat(pattern).parse(value);
		}
		catch( ParseException e )
		{
			return null;
		}
	}

	// 選択肢からスピナーを作成
	public static CustomSpinner create_spinner(Context context, List<String> items)
	{
		CustomSpinner spinner = new CustomSpinner(context);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		return spinner;
	}

	// pxをdipに変換
	public static float px2dip(Context context, int px)
	{
		return px / context.getResources().getDisplayMetrics().density;
	}
}
