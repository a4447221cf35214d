/*
 * Scales, center-crops and re-encodes bitmaps. compressImageFile reads only the image bounds,
 * decodes a subsampled bitmap near the target size and passes it to saveCompressedBitmap. That
 * method lowers JPEG quality in steps until the encoded size fits a kilobyte limit, then writes
 * the result to a new file.
 */
package com.jalvitro.parent.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.jalvitro.parent.config.AppPaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageCompressor {

	
	/**
	 * 按比例缩小位图大小，如缓存裁切前的图片
	 * 
	 * @param src
	 *            要被缩小的位图
	 * @param dstWidth
	 *            缩小后位图的宽度
	 * @param dstHeight
	 *            缩小后位图的高度
	 * @return
	 */
	public Bitmap scaleBitmap(Bitmap src, int dstWidth, int dstHeight) {
		if (src == null) {
			return null;
		} else {
			int sW = src.getWidth();
			int sH = src.getHeight();
			Matrix mtx = new Matrix();
			// 缩放
			mtx.postScale((float) dstWidth / sW, (float) dstHeight / sH);
			return Bitmap.createBitmap(src, 0, 0, sW, sH, mtx, true);
		}
	}

	/**
	 * 裁出位图中间与目标同宽高比的部分，再缩放到目标大小，如 400x300 裁成正方形时取中间 300x300
	 */
	public Bitmap cropCenter(Bitmap src, int dstWidth, int dstHeight) {
		if (src == null) {
			return null;
		}
		int sW = src.getWidth();
		int sH = src.getHeight();
		int cropW = sW;
		int cropH = sH;
		// The products are compared as long so that comparing aspect ratios cannot overflow; for a
		// 300x600 source and a 200x100 target, 30000 is not above 120000, so cropH is 300*100/200
		// = 150 and the crop starts at y = 225.
		if ((long) sW * dstHeight > (long) sH * dstWidth) {
			cropW = Math.max(1, sH * dstWidth / dstHeight);
		} else {
			cropH = Math.max(1, sW * dstHeight / dstWidth);
		}
		Bitmap cropped = Bitmap.createBitmap(src, (sW - cropW) / 2, (sH - cropH) / 2, cropW, cropH);
		return scaleBitmap(cropped, dstWidth, dstHeight);
	}

	/**
	 * 压缩图片
	 * 
	 * @param fromPath
	 *            图片所在的路径
	 * @param width
	 *            压缩后的长度
	 * @param height
	 *            压缩后的高度
	 * @param path
	 *            压缩后图片的保存路径
	 */
	public void compressImageFile(String fromPath, int width, int height, String path) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		// With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns no
		// pixels.
		Bitmap bitmap = BitmapFactory.decodeFile(fromPath, options);


		int outWidth = options.outWidth;
		int outHeight = options.outHeight;
		options.inJustDecodeBounds = false;

		// The sample size is the larger integer ratio, so 4000x3000 to 800x600 gives 5; the
		// decoder rounds it down to a power of two, so the bitmap can be larger than the target,
		// and a ratio below 1 becomes 1.
		int simpleSize = outWidth / width >= outHeight / height ? outWidth / width : outHeight / height;
		options.inSampleSize = simpleSize > 0 ? simpleSize : 1;// 默认为1，数值越大，压缩的比例越大，返回的图片尺寸越小

		bitmap = BitmapFactory.decodeFile(fromPath, options);

		saveCompressedBitmap(fromPath, bitmap, path, 150);

	}

	/**
	 * 保存压缩后的图片
	 * @param fromPath 原图片路径，位于缓存目录时不再压缩质量
	 * @param bitmap  不能为null
	 * @param path 压缩后的图片的保存路径
	 * @param maxLen 压缩后的图片最大值(单位:kb)
	 * @return 保存成功返回保存的文件，否则返回null
	 */
	public File saveCompressedBitmap(String fromPath,Bitmap bitmap, String path,int maxLen) {
		OutputStream out = null;
		File file = null;
		if (bitmap == null) {
			LogUtil.log(ImageCompressor.class, " ==> 压缩图片质量：失败 --> bitmap = null");
		} else {

			file = new FileUtils().createFile(path);
			if (file == null) {
				return null;
			}
			
			 int quality = 100; 
			 
			 if (fromPath == null) {
				 fromPath = "";
			 }
			 
			 // Images already under the cache directory skip size reduction and are written at
			 // quality 100.
			 if (!fromPath.contains(AppPaths.CACHE_PATH)) {
				 ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
				 bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
				 // These in-memory encodes only measure size, and the division floors, so 150.9 KB
				 // counts as 150; quality drops by 10 while over the limit and still at least 50,
				 // so it ends no lower than 40.
				 while ( (baos.toByteArray().length / 1024>maxLen) && quality>=50) {  
					 baos.reset();           
					 quality -= 10;
					 bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos); 
				 }  
			 } else {
				 LogUtil.log(ImageCompressor.class, " ==> 缓存图片，不需要压缩");
			 }

		 	
			try {
				out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
				out.flush();
				LogUtil.log(ImageCompressor.class, " ==> 压缩图片质量：成功 ");
			} catch (Exception e) {
				LogUtil.log(ImageCompressor.class, " ==> 压缩图片质量：异常 --> "+e.getMessage());
				return null;
			}
			finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return file;
	}

}
