package com.jalvitro.parent.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvitro.parent.bean.Advertisement;
import com.jalvitro.parent.bean.Label;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the containers of the ad and resource screens with views built from the server's texts:
 * tags, highlight lines, titled paragraphs and a one-choice label row. Each call first empties the
 * container; null or blank texts are skipped.
 */
public class ContentFiller {

	private static final String COLOR_TAG = "#26C972";
	private static final String COLOR_TEXT = "#4c4c4c";
	private static final String COLOR_TITLE = "#333333";

	public interface LabelSelectListener {
		public void onLabelSelected(String label);
	}

	/**
	 * One row of small tags, such as an ad's course highlights in a list row.
	 */
	public static void fill(Activity activity, LinearLayout container, String[] labels) {
		container.removeAllViews();
		container.setOrientation(LinearLayout.HORIZONTAL);
		if (labels == null) {
			return;
		}
		for (String label : labels) {
			if (!isBlank(label)) {
				container.addView(createTag(activity, label, false));
			}
		}
	}

	/**
	 * Tags that wrap onto as many rows as they need. A row is as wide as the screen less
	 * reservedWidth pixels (the margins around the container). With a listener, a tap on a tag
	 * reports its text.
	 */
	public static void fillLabels(Activity activity, LinearLayout container, List<String> labels, int reservedWidth,
			final LabelSelectListener listener) {
		container.removeAllViews();
		container.setOrientation(LinearLayout.VERTICAL);
		int rowWidth = activity.getResources().getDisplayMetrics().widthPixels - reservedWidth;
		LinearLayout row = null;
		int usedWidth = 0;
		for (final String label : labels) {
			if (isBlank(label)) {
				continue;
			}
			TextView tag = createTag(activity, label, false);
			tag.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			int tagWidth = tag.getMeasuredWidth() + ((LinearLayout.LayoutParams) tag.getLayoutParams()).rightMargin;
			// A tag wider than a whole row still gets a row of its own.
			if (row == null || (usedWidth > 0 && usedWidth + tagWidth > rowWidth)) {
				row = new LinearLayout(activity);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setPadding(0, 0, 0, dp(activity, 8));
				container.addView(row);
				usedWidth = 0;
			}
			if (listener != null) {
				tag.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onLabelSelected(label);
					}
				});
			}
			row.addView(tag);
			usedWidth += tagWidth;
		}
	}

	/**
	 * One line per highlight, each after a dot.
	 */
	public static void fillHighlights(Activity activity, LinearLayout container, String[] highlights) {
		container.removeAllViews();
		container.setOrientation(LinearLayout.VERTICAL);
		if (highlights == null) {
			return;
		}
		for (String highlight : highlights) {
			if (!isBlank(highlight)) {
				container.addView(createText(activity, "• " + highlight, COLOR_TEXT, 14, false));
			}
		}
	}

	/**
	 * The title of each detail in bold, with its text below it.
	 */
	public static void fillDetails(Activity activity, LinearLayout container, ArrayList<Advertisement.AdDetail> details) {
		container.removeAllViews();
		container.setOrientation(LinearLayout.VERTICAL);
		if (details == null) {
			return;
		}
		for (Advertisement.AdDetail detail : details) {
			if (!isBlank(detail.title)) {
				TextView title = createText(activity, detail.title, COLOR_TITLE, 15, true);
				title.setPadding(0, dp(activity, 8), 0, dp(activity, 4));
				container.addView(title);
			}
			if (!isBlank(detail.content)) {
				container.addView(createText(activity, detail.content, COLOR_TEXT, 14, false));
			}
		}
	}

	/**
	 * A scrolling row of labels, of which the one marked isSelected shows as chosen. A tap chooses
	 * that label (and no other), scrolls it toward the middle and reports its name.
	 */
	public static void fillLabelSelector(Activity activity, final HorizontalScrollView scroll, final LinearLayout container,
			final ArrayList<Label> labels, final LabelSelectListener listener) {
		container.removeAllViews();
		container.setOrientation(LinearLayout.HORIZONTAL);
		for (final Label label : labels) {
			final TextView tag = createTag(activity, label.labelName, label.isSelected);
			tag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < labels.size(); i++) {
						labels.get(i).isSelected = labels.get(i) == label;
						setTagStyle((TextView) container.getChildAt(i), labels.get(i).isSelected);
					}
					scroll.smoothScrollTo(tag.getLeft() - (scroll.getWidth() - tag.getWidth()) / 2, 0);
					listener.onLabelSelected(label.labelName);
				}
			});
			container.addView(tag);
		}
	}

	private static TextView createTag(Context context, String text, boolean selected) {
		TextView tag = new TextView(context);
		tag.setText(text);
		tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tag.setSingleLine(true);
		tag.setPadding(dp(context, 8), dp(context, 3), dp(context, 8), dp(context, 3));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = dp(context, 8);
		tag.setLayoutParams(params);
		setTagStyle(tag, selected);
		return tag;
	}

	/**
	 * A chosen tag is filled green with white text, the others are outlined green on white.
	 */
	private static void setTagStyle(TextView tag, boolean selected) {
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(dp(tag.getContext(), 3));
		background.setStroke(dp(tag.getContext(), 1), Color.parseColor(COLOR_TAG));
		background.setColor(selected ? Color.parseColor(COLOR_TAG) : Color.WHITE);
		tag.setBackgroundDrawable(background);
		tag.setTextColor(selected ? Color.WHITE : Color.parseColor(COLOR_TAG));
	}

	private static TextView createText(Context context, String text, String color, int sizeSp, boolean bold) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.parseColor(color));
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
		if (bold) {
			view.setTypeface(Typeface.DEFAULT_BOLD);
		}
		view.setLineSpacing(dp(context, 3), 1.0f);
		return view;
	}

	private static boolean isBlank(String text) {
		return text == null || text.trim().equals("");
	}

	private static int dp(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
