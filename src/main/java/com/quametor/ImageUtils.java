/*
 * Image helpers for a picked photo: getImagePath turns a content URI into a file path.
 * cacheCompressedImage downsamples that file through decodeSampled and calcSampleSize and writes
 * it as a JPEG in the app's files directory. Decode and query failures return null, false or an
 * empty string instead of throwing.
 */
package com.quametor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageUtils {
	
	/**
	 * Integer divisor that brings the longer side near maxef: a 3000 by 2000 image with maxef 1024
	 * gives 2999/1024 = 2. Images no longer than maxef give 0, which BitmapFactory treats like 1,
	 * meaning full size.
	 */
	public static int calcSampleSize(int imgwidth, int imgheight, int maxef){
		int sampleSize = imgwidth > imgheight 
				? (imgwidth - 1) / maxef 
				: (imgheight - 1) / maxef;	
		
		return sampleSize;
	}
	
	public static Bitmap decodeSampled(String path, final int size) {
		// First decode with inJustDecodeBounds=true to check dimensions

		Bitmap result = null;
		try {

			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);

			// Calculate inSampleSize
			options.inJustDecodeBounds = false;
			options.inSampleSize = calcSampleSize(options.outWidth,
					options.outHeight, size);
			// Decode bitmap with inSampleSize set
			result = BitmapFactory.decodeFile(path, options);

		} catch (Exception e) {
		}
		return result;
	
	}
	
	/**
	 * The third argument is only a threshold: above 700 the target longest side is 1024, otherwise
	 * 512. The output always has the same name, so each call replaces the last cached image. A
	 * missing source returns false and leaves the old file untouched.
	 */
	public static Boolean cacheCompressedImage(Context context, String imgFilePath, int sampleSize){
		boolean cacheSuccess = false;
		
		String cacheDir = context.getFilesDir().getPath();	
		File file = new File(imgFilePath);		
		File newfile = new File(cacheDir + "/" + "xxoo_p0.jpg");
		
		int maxef = (sampleSize > 700) ? 1024 : 512;
		if(file.exists()){
			if(newfile.exists()){
				newfile.delete();
			}
			cacheSuccess = compressToFile(imgFilePath, newfile, maxef);
		}
		
		return cacheSuccess;
	}
	
	/**
	 * Here sampleSize is the target longest side passed on to decodeSampled, not a BitmapFactory
	 * sample size.
	 */
	public static Boolean compressToFile(String srcfile, File copyfile, int sampleSize){	
		boolean cacheSuccess = false;
		
		Bitmap decodingimg = ImageUtils.decodeSampled(srcfile, sampleSize);
		FileOutputStream out = null;
		
		try{			
			if(copyfile.exists()){
				copyfile.delete();
			}
			out = new FileOutputStream(copyfile);
			if(decodingimg != null){
				 if (decodingimg.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				        cacheSuccess = true;
				}
				        
				decodingimg.recycle();
			}
			out.close();
			// A decode or compression failure leaves no partial file behind.
			if(!cacheSuccess){
				copyfile.delete();
			}
		}catch(FileNotFoundException e){
			copyfile.delete();
			e.printStackTrace();
		}catch (IOException e) {
			copyfile.delete();
			e.printStackTrace();
		}	
		
		return cacheSuccess;
	}
	
	@SuppressLint("NewApi")
	public static String getImagePath(Context context, Uri uri){
		String path = "";
		int currentapiVersion = Build.VERSION.SDK_INT;
		// From API 19, document URIs carry an id such as "image:42"; the part after the colon
		// ("42") is looked up by _ID in the external images table.
		if (currentapiVersion > 18) {
			
			if (DocumentsContract.isDocumentUri(context, uri)) {
				try {
					String wholeID = DocumentsContract.getDocumentId(uri);
					String id = wholeID.split(":")[1];

					String[] column = { MediaStore.Images.Media.DATA };
					String sel = MediaStore.Images.Media._ID + "=?";

					Cursor cursor = context.getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							column, sel, new String[] { id }, null);
					int columnIndex = cursor.getColumnIndex(column[0]);

					if (cursor.moveToFirst()) {
						path = cursor.getString(columnIndex);
					}
					cursor.close();
				} catch (Exception e) {
				}

			} else {
				// Other URIs are queried directly for their DATA column, and any failure,
				// including a null or empty cursor, yields "".
				try {
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = context.getContentResolver().query(uri,
							proj, null, null, null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					path = cursor.getString(column_index);
					cursor.close();
				} catch (Exception e) {
					path = "";
				}
			}

		} else {
			
			try {
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = context.getContentResolver().query(uri,
						proj, null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);
				cursor.close();
			} catch (Exception e) {
				path = "";
			}
		}
		
		return path;
	}
}
