/*
 * Draws speech-bubble bitmaps, each a rounded box with a triangular arrow and white lines of text,
 * and wraps them in ImageViews placed by translation. createTip and createCopyTip get the bubble
 * size from measureWidth and measureHeight, pass an arrow position to createBubbleBitmap, then
 * move the ImageView so the arrow points at a view or a screen point. All three helpers read the
 * same size and colour fields, so a change to those fields affects every bubble drawn after it;
 * createCopyTip swaps them in and out around its own drawing.
 */
package com.jalvitro.parent.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvitro.parent.R;

public class BubbleTipUtil {
	/**
	 * Names the side that carries the arrow: Bottom puts it under the box, Top above, Left and
	 * Right at the sides.
	 */
	public enum Orientation {
		Left, Top, Right, Bottom
	}

	// 内容水平 / 竖直 padding
	private int paddingHorizontal;
	// 字体大小
	private int textSize;
	// 两行之间的行间距
	private int lineSpacing;

	// 圆角半径
	private int cornerRadius;
	// 三角形宽度
	private int arrowSize;
	// 三角形高度的一半
	private int arrowHalfWidth;

	// 背景颜色
	private int bubbleColor;
	private AndroidUtil displayUtil;
	private Activity activity;

	/**
	 * All sizes are converted from dp to px once here. createCopyTip overrides several of these
	 * fields while it draws, then restores them.
	 */
	public BubbleTipUtil(Activity context) {
		displayUtil = new AndroidUtil();
		bubbleColor = Color.parseColor("#29baa3");
		this.activity = context;
		paddingHorizontal = displayUtil.dip2px(context, 16);
		textSize = displayUtil.dip2px(context, 18);
		lineSpacing = displayUtil.dip2px(context, 6);
		arrowSize = displayUtil.dip2px(context, 12);
		arrowHalfWidth = displayUtil.dip2px(context, 8);
		cornerRadius = displayUtil.dip2px(context, 10);
	}

	/**
	 * 返回一个气泡图（带有文字）
	 * 
	 * @param orientation
	 *            朝向
	 * @param arrowX
	 *            三角形的X位置
	 * @param arrowY
	 *            三角形的Y位置
	 */
	private Bitmap createBubbleBitmap(Orientation orientation, int arrowX, int arrowY, String[] messagerIntermediary) {
		// A null array yields a null bitmap, which createTip and createCopyTip pass straight to
		// setImageBitmap.
		if (messagerIntermediary == null) {
			return null;
		}

		// 画布的 width / height
		final int width = measureWidth(orientation, messagerIntermediary);
		final int height = measureHeight(orientation, messagerIntermediary);
		// x y 表示矩形的位置
		int x = paddingHorizontal;
		// y is a text baseline, so the first line sits one text size below the top padding; with
		// padding 16 and text size 18 px the first baseline is 34.
		int y = textSize + paddingHorizontal;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setColor(bubbleColor);
		// 准备画三角形
		Path p = new Path();
		// 准备画矩形 , 考虑到圆角矩形...= =# 牛角矩形?...
		RectF rectF;

		// Each case puts the triangle's apex on the bubble's outer edge with its base arrowSize
		// inside, then shrinks the rectangle by that strip so the two shapes meet; any other value
		// falls into Bottom.
		switch (orientation) {
		case Bottom:
		default:
			p.moveTo(arrowX - arrowHalfWidth, height - arrowSize);
			p.lineTo(arrowX, height);
			p.lineTo(arrowX + arrowHalfWidth, height - arrowSize);
			rectF = new RectF(0, 0, width, height - arrowSize);
			break;
		case Left:
			// arrowY sets the apex height here; the box starts at arrowSize, so the text x moves
			// right by the same amount.
			p.moveTo(arrowSize, arrowY - arrowHalfWidth);
			p.lineTo(0, arrowY);
			p.lineTo(arrowSize, arrowY + arrowHalfWidth);
			rectF = new RectF(arrowSize, 0, width, height);
			x += arrowSize;
			break;

		case Right:
			p.moveTo(width - arrowSize, arrowY - arrowHalfWidth);
			p.lineTo(width, arrowY);
			p.lineTo(width - arrowSize, arrowY + arrowHalfWidth);
			rectF = new RectF(0, 0, width - arrowSize, height);
			break;
		// The box starts arrowSize down, so the text baseline moves down by that much.
		case Top:
			p.moveTo(arrowX - arrowHalfWidth, arrowSize);
			p.lineTo(arrowX, 0);
			p.lineTo(arrowX + arrowHalfWidth, arrowSize);
			rectF = new RectF(0, arrowSize, width, height);
			y += arrowSize;
			break;
		}
		p.close();

		Bitmap bubble = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bubble);
		canvas.drawPath(p, paint);
		canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(textSize);
		for (int i = 0; i < messagerIntermediary.length; i++) {
			// Each next line is textSize + lineSpacing lower; with 18 and 6 px the baselines run
			// 34, 58, 82.
			canvas.drawText(messagerIntermediary[i], x, y + (textSize + lineSpacing) * i, paint);
		}
		return bubble;
	}

	private int measureHeight(Orientation orientation, String[] messagerIntermediary) {
		int height = 0;
		if (messagerIntermediary != null) {
			// Three lines with padding 16, text 18 and spacing 6 px give 32 + 54 + 12 = 98, plus
			// arrowSize for Top or Bottom; an empty array gives 2 * padding - lineSpacing.
			height = paddingHorizontal * 2 + textSize * messagerIntermediary.length
					+ lineSpacing * (messagerIntermediary.length - 1);

			switch (orientation) {
			case Bottom:
			case Top:
				height += arrowSize;
			default:
				break;
			}
		}
		return height;
	}

	private int measureWidth(Orientation orientation, String[] messagerIntermediary) {
		int width = 0;
		if (messagerIntermediary != null) {
			int countMax = 0;
			for (int i = 0; i < messagerIntermediary.length; i++) {
				if (messagerIntermediary[i].length() > countMax) {
					countMax = messagerIntermediary[i].length();
				}
			}
			// Width comes from the longest line's character count, not measured glyphs: a "zh"
			// locale gets a full text size per character, others 0.6 of it, so 5 characters at 18
			// px with padding 16 give 122 or 86.
			if (AndroidUtil.getLanguage(activity).startsWith("zh")) {
				width = paddingHorizontal * 2 + textSize * countMax;
			} else {
				width = (int) (paddingHorizontal * 2 + textSize * countMax * 0.6);
			}

			switch (orientation) {
			case Left:
			case Right:
				width += arrowSize;
			default:
				break;
			}
		}
		return width;
	}

	/**
	 * 显示extra文案气泡
	 */
	public ImageView createCopyTip(int currentXPosition, int currentYPosition) {
		// Saves the five fields overridden below and restores them at the end, so later createTip
		// calls draw with the constructor sizes; lineSpacing is left alone because one line never
		// uses it.
		int oldColor = bubbleColor, oldHalfWidth = arrowHalfWidth, oldSize = arrowSize, oldPadding = paddingHorizontal, oldTextSize = textSize;
		bubbleColor = Color.parseColor("#99000000");
		arrowHalfWidth = displayUtil.dip2px(activity, 8);
		arrowSize = displayUtil.dip2px(activity, 10);
		paddingHorizontal = displayUtil.dip2px(activity, 10);
		textSize = displayUtil.dip2px(activity, 14);
		ImageView textGuide = new ImageView(activity);
		textGuide.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		Orientation orientation = Orientation.Bottom;
		// Half the bubble width serves as arrowX, centring the arrow, and is taken off
		// currentXPosition so that centre lands on the given x.
		int width = measureWidth(orientation,
				new String[] { activity.getResources().getString(R.string.copy) }) / 2;
		Bitmap bitmap = createBubbleBitmap(orientation, width, width,
				new String[] { activity.getResources().getString(R.string.copy) });
		textGuide.setImageBitmap(bitmap);
		textGuide.setTranslationX(currentXPosition - width);
		// Puts the arrow tip 70 px above currentYPosition; this measure has to run before the
		// fields are restored.
		textGuide.setTranslationY(currentYPosition - measureHeight(orientation,
				new String[] { activity.getResources().getString(R.string.copy) }) - 70);
		bubbleColor = oldColor;
		arrowHalfWidth = oldHalfWidth;
		arrowSize = oldSize;
		paddingHorizontal = oldPadding;
		textSize = oldTextSize;

		return textGuide;
	}

	/**
	 * 显示提示气泡，根据控件在屏幕上的位置（最左边、中间、最右边）调整气泡的位置
	 */
	public ImageView createTip(Orientation orientation, String[] s, View view) {
		final int sWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		int[] location = new int[2];
		view.getLocationOnScreen(location); // 获取控件的位置
		int left = 0;
		int arrowX = 0;
		ImageView textGuide = new ImageView(activity);
		textGuide.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		int width = measureWidth(orientation, s);
		// Maps the view's centre onto the bubble width, so the arrow sits at the same fraction of
		// the bubble as the view does of the screen: screen 1080, bubble 200, centre 270 give
		// arrowX 50 and left 220, putting the apex at 270.
		arrowX = (location[0] + view.getWidth() / 2) * width / sWidth;
		if (location[0] == 0) {// 在屏幕的最左边
			left = 0;
			arrowX = view.getWidth() / 2;
		} else if (location[0] + view.getWidth() == sWidth) {// 在屏幕的最右边
			left = sWidth - width;
			arrowX = width - view.getWidth() / 2;
		} else {
			// 在屏幕的中间
			if (location[0] + view.getWidth() / 2 == sWidth / 2) {
				left = (sWidth - width) / 2;
			} else {// 正常情况
				// Shifts the bubble so the arrow apex lines up with the view's centre.
				left = location[0] + view.getWidth() / 2 - arrowX;
			}
		}
		Bitmap bitmap = createBubbleBitmap(orientation, arrowX, measureHeight(orientation, s) / 2, s);
		textGuide.setImageBitmap(bitmap);
		textGuide.setTranslationX(left);
		// Top and Bottom set a vertical offset, with 5dp separating the bubble from the view. Left
		// and Right centre the bubble on the view's height. The status bar height is taken off the
		// on-screen y.
		switch (orientation) {
		case Bottom:
			// 调整气泡，靠近view
			textGuide.setTranslationY(location[1] - measureHeight(orientation, s) - displayUtil.getStatusBarHeight(activity)
					- displayUtil.dip2px(activity, 5));
			break;
		case Top:
			textGuide.setTranslationY(location[1] + view.getHeight() - displayUtil.getStatusBarHeight(activity)
					+ displayUtil.dip2px(activity, 5));
			break;
		case Left:
		case Right:
			textGuide.setTranslationY(location[1] + view.getHeight() / 2 - measureHeight(orientation, s) / 2
					- displayUtil.getStatusBarHeight(activity));
			break;
		}
		return textGuide;
	}

}
