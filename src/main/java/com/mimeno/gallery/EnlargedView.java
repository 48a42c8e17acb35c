/*
 * Draws one gallery image, scaled up by a factor and placed on screen. The constructor picks the
 * image by wrapping the gallery position through getImageposition, then computes a destination
 * rectangle into static fields. onDraw stretches the bitmap into that rectangle. Because bitmap
 * and rect are static, every instance draws what the most recently constructed one set.
 */
package com.mimeno.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.mimeno.entity.TempData;
import com.mimeno.utils.Config;

/**
 * 
 * 放大浏览图片View
 * 
 */
public class EnlargedView extends View {
	// 图片及图片的宽高和所要显示的矩形
	public static int bitmapWidth, bitmapHeight;
	public static Bitmap bitmap;
	// 放大所要显示的矩形
	public static Rect rect;

	public static int rectWidth;

	public static int rectHeight;

	// 网上图片URL
	private String[] myImageURL;

	// 所要显示的图片
	private int imageposition;

	// 从布局文件创建时使用的构造器
	public EnlargedView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public EnlargedView(Context context, String[] myImageList, int position,
			int count) {
		super(context);
		// Must be assigned before getImageposition runs, because that method reads the array
		// length.
		this.myImageURL = myImageList;
		// 取得所要显示的图片
		bitmap = GalleryUtils.getBitmapMap(context, position, myImageList)
				.get(getImageposition(position));
		// Falls back to the cache map. If both lookups give null, the getWidth call below throws
		// NullPointerException.
		if (bitmap == null) {
			bitmap = GalleryUtils.getCachMap()
					.get(getImageposition(position));
		}
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		// 按屏幕宽度的倍数计算矩形的宽高
		rectWidth = TempData.screenWidth * count;
		// The height keeps the bitmap's aspect ratio at the scaled width. With screenWidth 480,
		// count 2 and a 400x300 bitmap, the width is 960 and the height is 300*2*480/400 = 720.
		rectHeight = bitmapHeight * count * TempData.screenWidth / bitmapWidth;

		// The rectangle below is centered horizontally, with the leftover height split one third
		// above and two thirds below. Screen height 800 and rect height 720 give top 26 and bottom
		// 746.
		Config.Log("chenchaozheng", "EnlargedView width " + TempData.screenHeight + " height " + bitmapWidth);
		// 构建显示图片的矩形
		rect = new Rect((GalleryUtils.getScreenWidth() - rectWidth) / 2,// 左边
				(GalleryUtils.getScreenHeight() - rectHeight) / 3,// 顶部
				(GalleryUtils.getScreenWidth() + rectWidth) / 2,// 右边
				(GalleryUtils.getScreenHeight() + rectHeight * 2) / 3);// 底边

	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			// drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint)
			// 将bitmap的src部分画在canvas上的dst，src=null表示整张图片
			canvas.drawBitmap(bitmap, null, rect, null);
			// 用于页面刷新
			postInvalidate();
		}
	}

	// 要显示的图片设定
	public int getImageposition(int position) {
		
		// A sum past the end wraps back by one array length, a negative one forward; index 4,
		// position 2 and length 5 give 1.
		if (GalleryUtils.index+position >= 0  && GalleryUtils.index+position < myImageURL.length) {
			imageposition = GalleryUtils.index + position;
		} else if (GalleryUtils.index + position < 0) {
			imageposition = GalleryUtils.index + position + myImageURL.length;
		} else {
			imageposition = GalleryUtils.index + position - myImageURL.length;
		}
		return imageposition;
	}
}
