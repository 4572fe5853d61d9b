/*
 * Saves and loads bitmaps as PNG files named <key>.png in a "data" folder under the app files
 * directory.
 */
package jp.gartador.oakhair.common.data.accessor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

//*********************************
//アプリ領域への画像保存(キャッシュ消去後も残る)
//DataFileAccessor
//*********************************
public class DataFileAccessor
{
	private static File file(Context context, String key)
	{
		// Created on each call, so both load and save can rely on the folder existing.
		File dir = new File(context.getFilesDir(), "data");
		dir.mkdirs();
		return new File(dir, key + ".png");
	}

	// 画像読み込み(ない場合はnull)
	public static Bitmap onImageLoad(Context context, String key)
	{
		File f = file(context, key);
		// Gives null when no file exists or when the file cannot be decoded.
		return f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;
	}

	// 画像保存
	public static void onImageSave(Context context, String key, Bitmap bmp)
	{
		try
		{
			FileOutputStream out = new FileOutputStream(file(context, key));
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			// Failures, including a bad key or a full disk, are only printed.
			out.close();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
}
