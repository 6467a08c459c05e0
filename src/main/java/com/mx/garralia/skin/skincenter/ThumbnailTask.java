/*
 * Takes a picture file path in the background and, when the file is larger than a screen-based
 * limit, shrinks it in place. It then writes a scaled thumbnail beside the file and records both
 * paths in SkinDatabase. The owning DiySkinPage supplies the activity for the screen size, the
 * thumbnail dimensions, and the handler that tells the UI a picture was added and the grid should
 * refresh.
 */
package com.mx.garralia.skin.skincenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.mx.garralia.util.BackgroundHelper;
import com.mx.garralia.utils.BitmapUtils;
import com.mx.util.DebugLog;

// 生成缩略图的
final class ThumbnailTask extends AsyncTask {
    final DiySkinPage owner;

    ThumbnailTask(DiySkinPage page) {
        super();
        owner = page;
    }

    @Override
    protected final Object doInBackground(Object... objectParams) {
    	
        // Only the first parameter is used, and it must arrive as a String array, as
        // DiySkinPage.downloadSkin passes it.
        String diyPicPath = ((String[])objectParams)[0].trim();
        BitmapFactory.Options diyPicOpenOptions = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight; no pixels are allocated.
        diyPicOpenOptions.inJustDecodeBounds = true;
        diyPicOpenOptions.inSampleSize = 1;
        
        // 解析图片尺寸
        BitmapFactory.decodeFile(diyPicPath, diyPicOpenOptions);
        int screenWidth = BackgroundHelper.getScreenWidth(owner.activity);
        int screenHeight = BackgroundHelper.getScreenHeight(owner.activity);
        String skinPicInfo = "outwidth: " + diyPicOpenOptions.outWidth + " outheight; " + diyPicOpenOptions.outHeight + " width: " + screenWidth + " height: " + screenHeight;  
        DebugLog.debug();
        
        // The last argument is screen width times height times four.
        int inSampleSize = BitmapUtils.calculateSampleSize(diyPicOpenOptions.outWidth, diyPicOpenOptions.outHeight, screenWidth, screenHeight*screenWidth*2*2);
        String inSampleSizeInfo = "sample: " + inSampleSize;  
        DebugLog.debug();
        
        try {
	        diyPicOpenOptions.inJustDecodeBounds = false;
	        diyPicOpenOptions.inSampleSize = inSampleSize;
	        Bitmap background = BitmapFactory.decodeFile(diyPicPath, diyPicOpenOptions);
	        // When sampling was needed, the original file is overwritten with the smaller bitmap,
	        // so the decode below and the stored path both refer to the reduced image.
	        if (inSampleSize > 1) {	            
	            BackgroundHelper.saveBitmap(background, diyPicPath);
	        }
        } catch (Exception ex) {
        	ex.printStackTrace();
        	// The bitmap from this retry is not kept, and the file stays as it was.
        	diyPicOpenOptions.inSampleSize = 2;	
        	BitmapFactory.decodeFile(diyPicPath, diyPicOpenOptions);
        }
        
        // 创建缩略图名称
        DiySkinPage skinCenter = owner;
        // For a path like /x/diy/a.jpg, the thumbnail path becomes /x/diy/thumbnail_a.jpg; with no
        // slash, pathIndex is -1 and the result is thumbnail_ followed by the whole path.
        int pathIndex = diyPicPath.lastIndexOf("/");
        StringBuffer thumbnailPath = new StringBuffer();
        thumbnailPath.append(diyPicPath.substring(0, pathIndex + 1));
        thumbnailPath.append("thumbnail_");
        thumbnailPath.append(diyPicPath.subSequence(pathIndex + 1, diyPicPath.length()));
        DebugLog.trace();
        String thumbnailUrl = thumbnailPath.toString();

        // 生成缩略图
        String name = diyPicPath.substring(diyPicPath.lastIndexOf("/") + 1, diyPicPath.length());
        DebugLog.trace();
        
        Bitmap bgBitmap;
        Bitmap newBgBitmap = null;
        // Decoded at full size with no options, after any in-place shrink above.
        bgBitmap = BitmapFactory.decodeFile(diyPicPath);
        // If decoding fails, no thumbnail is saved and no row is added.
        if (bgBitmap != null) {
            Bitmap scaledBitmap = BitmapUtils.scale(bgBitmap, skinCenter.thumbWidth, skinCenter.thumbHeight);
            newBgBitmap = BitmapUtils.apply(scaledBitmap);
            // Both source bitmaps are recycled once the filtered thumbnail exists.
            bgBitmap.recycle();
            scaledBitmap.recycle();
        } else {
            return null;
        }
        
        BackgroundHelper.saveBitmap(newBgBitmap, thumbnailUrl);
        
        
        //将生成的缩略图路径存入表中
        SkinDatabase.open();
        SkinDatabase.insert(name, diyPicPath, thumbnailUrl, null, null, 2, true, 0);
        // The runnable and the refresh message both run on the handler's thread, in the order they
        // were queued.
        skinCenter.handler.post(new ThumbnailAddedRunnable(this, diyPicPath));
        skinCenter.handler.sendMessage(skinCenter.handler.obtainMessage());
        
        return null;
    }
}
