/*
 * Draws speech-bubble bitmaps, each a rounded rectangle with a triangular arrow on one side and
 * white text lines, and wraps them in ImageViews placed by translation. measureWidth and
 * measureHeight derive the bitmap size, drawBubble paints it, and createBubble and createCopyTip
 * work out where the arrow and the view go. The size and colour fields are instance state read by
 * every measure and draw call.
 */
package com.jalvitro.parent.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 气泡类
 */
public class BubblePopup {

	public enum ArrowSide {
		Left, Top, Right, Bottom
	}

	private Activity activity;
	private int padding, textSize;
	/**
	 * arrowSize is how far the arrow sticks out, arrowSpread is half its base width, and lineGap
	 * is the space between text lines, all in pixels.
	 */
	private int arrowSize, arrowSpread, lineGap;
	/**
	 * createCopyTip overrides this and the sizes while it draws, then restores them, so later
	 * createBubble calls keep the normal style.
	 */
	private int bubbleColor = Color.parseColor("#29baa3");
	private int cornerRadius;

	private AndroidUtil helper = new AndroidUtil();

	public BubblePopup(Activity activity) {
		this.activity = activity;

		padding = helper.dpToPx((Context) activity, 16);
		textSize = helper.dpToPx((Context) activity, 18);
		lineGap = helper.dpToPx((Context) activity, 6);
		arrowSize = helper.dpToPx((Context) activity, 12);
		arrowSpread = helper.dpToPx((Context) activity, 8);
		cornerRadius = helper.dpToPx((Context) activity, 10);

	}

	/**
	 * Treats each character as a textSize square. With textSize 36 px and padding 32 px, the lines
	 * "ab" and "abcd" give 4*36+64 = 208, and Left or Right adds arrowSize. Null lines give 0.
	 */
	private int measureWidth(ArrowSide side, String[] textLines) {
		int width = 0;
		if (textLines == null)
			return width;

		int maxChars = 0;
		for (int line = 0; line < textLines.length; ++line)
			if (textLines[line].length() > maxChars)
				maxChars = textLines[line].length();
		width = maxChars * textSize + padding * 2;

		switch (side) {
		case Left:
		case Right:
			width += arrowSize;
			break;
		default:
			break;
		}

		return width;
	}

	/**
	 * With textSize 36, lineGap 12 and padding 32, three lines give 108+24+64 = 196, and Top or
	 * Bottom adds arrowSize.
	 */
	private int measureHeight(ArrowSide side, String[] textLines) {
		int height = 0;
		if (textLines == null)
			return height;

		height = (textSize * textLines.length) + ((textLines.length - 1) * lineGap);
		height += (padding * 2);

		switch (side) {
		case Top:
		case Bottom:
			height += arrowSize;
			break;
		default:
			break;
		}

		return height;
	}

	/**
	 * 
	 * 函数用途描述:绘制气泡
	 * 参数描述:@param side 气泡的类型
	 * 参数描述:@param arrowTip 第一个位置
	 * 参数描述:@param arrowPos 第二个位置
	 * 参数描述:@param textLines 显示的文本
	 * 参数描述:@return
	 */
	private Bitmap drawBubble(ArrowSide side, int arrowTip, int arrowPos, String[] textLines) {
		if (textLines == null)
			return null;

		RectF bounds = null;
		int textStartX = padding;
		// drawText takes a baseline, so the first line sits one textSize below the top padding.
		int textStartY = padding + textSize;

		int width = measureWidth(side, textLines);
		int height = measureHeight(side, textLines);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setColor(bubbleColor);
		Path p = new Path();

		// arrowTip is the arrow's x for Top and Bottom, and arrowPos is its y for Left and Right.
		// The body rectangle gives up arrowSize on the arrow side, and the text start shifts
		// wherever the body's top or left edge moved.
		switch (side) {
		case Top:
			p.moveTo(arrowTip - arrowSpread, arrowSize);
			p.lineTo(arrowTip, 0);
			p.lineTo(arrowTip + arrowSpread, arrowSize);
			bounds = new RectF(0, arrowSize, width, height);
			textStartY += arrowSize;
			break;
		case Bottom:
			p.moveTo(arrowTip - arrowSpread, height - arrowSize);
			p.lineTo(arrowTip, height);
			p.lineTo(arrowTip + arrowSpread, height - arrowSize);
			bounds = new RectF(0, 0, width, height - arrowSize);
			break;
		case Left:
			p.moveTo(arrowSize, arrowPos - arrowSpread);
			p.lineTo(0, arrowPos);
			p.lineTo(arrowSize, arrowPos + arrowSpread);
			bounds = new RectF(arrowSize, 0, width, height);
			textStartX += arrowSize;
			break;
		case Right:
			p.moveTo(width - arrowSize, arrowPos - arrowSpread);
			p.lineTo(width, arrowPos);
			p.lineTo(width - arrowSize, arrowPos + arrowSpread);
			bounds = new RectF(0, 0, width - arrowSize, height);
		default:
			break;
		}
		p.close();

		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(bm);
		// Arrow and body share one paint colour, so they read as one shape before the colour
		// switches to white for the text.
		c.drawPath(p, paint);
		c.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(textSize);
		for (int i = 0; i < textLines.length; ++i)
			c.drawText(textLines[i], textStartX, textStartY + (i * (lineGap + textSize)), paint);

		return bm;
	}

	public ImageView createCopyTip( int x, int y) {

		int oldColor = bubbleColor, oldSpread = arrowSpread, oldSize = arrowSize, oldPadding = padding, oldTextSize = textSize;
		// 修改操作提示框的样式
		bubbleColor = Color.parseColor("#99000000");
		arrowSpread = helper.dpToPx((Context) activity, 8);
		arrowSize = helper.dpToPx((Context) activity, 10);
		padding = helper.dpToPx((Context) activity, 10);
		textSize = helper.dpToPx((Context) activity, 14);
		final String[] textLines = { "复制" };
		
		ImageView bubble = new ImageView(activity);
		bubble.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		// The arrow sits at half the bubble's width, and the translation puts that point at x. The
		// arrow tip therefore ends 70 px above y.
		bubble.setImageBitmap(drawBubble(ArrowSide.Bottom, measureWidth(ArrowSide.Bottom, textLines)
				/ 2, measureWidth(ArrowSide.Bottom, textLines) / 2, textLines));
		bubble.setTranslationX(x - measureWidth(ArrowSide.Bottom, textLines) / 2);
		bubble.setTranslationY(y - measureHeight(ArrowSide.Bottom, textLines) - 70);
		// Restored only after every measure call above, because those calls must see the copy-tip
		// sizes to match the drawn bitmap.
		bubbleColor = oldColor;
		arrowSpread = oldSpread;
		arrowSize = oldSize;
		padding = oldPadding;
		textSize = oldTextSize;

		return bubble;
	}

	/**
	 * 创建气泡，并设置具体气泡的坐标（不是相对屏幕的坐标）
	 * 
	 * 函数用途描述:
	 * 参数描述:@param side
	 * 参数描述:@param textLines
	 * 参数描述:@param anchorView 位置的view对象
	 * 参数描述:@return
	 */
	public ImageView createBubble(ArrowSide side, String[] textLines,
			View anchorView) {

		int x = activity.getWindowManager().getDefaultDisplay().getWidth(); //屏幕宽度
		int[] location = new int[2]; // 当前view所在屏幕的坐标

		anchorView.getLocationOnScreen(location);

		ImageView bubble = new ImageView(activity);
		bubble.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		int arrowPos;
		int translationX;
		int bubbleWidth = measureWidth(side, textLines); // 气泡的宽
		// Maps the anchor's centre to the same fraction of the bubble width. With screen width
		// 1080, an anchor at 800 that is 80 wide and a 300-wide bubble, arrowPos = 840*300/1080 =
		// 233 and translationX = 840-233 = 607. The bubble then spans 607 to 907 with its arrow
		// over 840.
		arrowPos = (location[0] + anchorView.getWidth() / 2) * bubbleWidth / x;
		// An anchor touching the left or right screen edge pins the bubble to that edge and puts
		// the arrow over the anchor's centre. A horizontally centred anchor centres the bubble.
		if (location[0] == 0) {
			translationX = 0;
			// 箭头的位置应该是center
			arrowPos = anchorView.getWidth() / 2;
		} else if (location[0] + anchorView.getWidth() == x) {
			translationX = x - bubbleWidth;
			// 箭头的位置应该是center
			arrowPos = bubbleWidth - anchorView.getWidth() / 2;

		} else if (location[0] + anchorView.getWidth() / 2 == x / 2) {
			translationX = (x - bubbleWidth) / 2;
		} else {
			translationX = location[0] + anchorView.getWidth() / 2 - arrowPos;
		}
		// For Left and Right, the arrow's y is half the bubble height, so side arrows are
		// vertically centred.
		bubble.setImageBitmap(drawBubble(side, arrowPos, measureHeight(side, textLines) / 2, textLines));
		bubble.setTranslationX(translationX);
		// Top places the bubble 5 dp below the anchor, and Bottom places its lower edge 5 dp above
		// it. Both subtract getStatusBarHeight from the screen y.
		switch (side) {
		case Top:
			bubble.setTranslationY(location[1] + anchorView.getHeight() - helper.getStatusBarHeight(activity)+ helper.dpToPx((Context) activity, 5)
					);
			break;
		case Bottom:
			bubble.setTranslationY(location[1] - measureHeight(side, textLines) - helper.getStatusBarHeight(activity) - helper.dpToPx((Context) activity, 5)
					);
			break;
		case Left:
		case Right:
			// Centred on the anchor's height.
			bubble.setTranslationY(location[1] + anchorView.getHeight() / 2 - measureHeight(side, textLines) / 2 - helper.getStatusBarHeight(activity)
					);
			break;
		default:
			break;
		}

		return bubble;
	}
}
