/*
 * Stores bitmaps as PNG files named <key>.png in an "images" folder under the app cache directory
 * and reads them back. The key must be a valid file name.
 */
package jp.gartador.oakhair.common.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

//*********************************
//画像のディスクキャッシュ(キャッシュ領域)
//DiskCache
//*********************************
public class DiskCache
{
	private final File dir;

	public DiskCache(Context context)
	{
		dir = new File(context.getCacheDir(), "images");
		dir.mkdirs();
	}

	public Bitmap get(String key)
	{
		File file = new File(dir, key + ".png");
		// Returns null when no file exists for the key. decodeFile also returns null for a file it
		// cannot decode.
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void put(String key, Bitmap bmp)
	{
		try
		{
			FileOutputStream out = new FileOutputStream(new File(dir, key + ".png"));
			// PNG is lossless, so the quality value 100 has no effect. Failures are only printed.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	// 全削除
	public void clearCache()
	{
		File[] files = dir.listFiles();
		if( files != null )
		{
			for( File f : files )
			{
				// Removes only the folder's direct entries.
				f.delete();
			}
		}
	}
}
