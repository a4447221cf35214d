/*
 * Builds the rows of a score table as TableRow views of centered text cells of one fixed size and
 * appends each row to the given TableLayout. Rows appear in the order they are added, so the
 * header row has to be added before the data rows.
 */
package com.jalvitro.parent.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalvitro.parent.R;

/**
 * 成绩表：表头一行，每个科目一行，每格宽 colWidth、高 rowHeight
 */
public class TableBuilder {

	private final Context context;

	public TableBuilder(Context context) {
		this.context = context;
	}

	/** 表头（加粗，浅灰底） */
	public void addHeaderRow(TableLayout table, String[] headers, int colWidth, int rowHeight) {
		TableRow row = new TableRow(context);
		for (String header : headers) {
			// Header cells take the same width and height as data cells, so the columns line up.
			TextView cell = cell(header, colWidth, rowHeight);
			cell.setTypeface(Typeface.DEFAULT_BOLD);
			cell.setBackgroundColor(context.getResources().getColor(R.color.background_phonenumber));
			row.addView(cell);
		}
		table.addView(row);
	}

	/** 一行数据：第一格为 name，其后依次为 texts */
	public void addDataRow(TableLayout table, String name, String[] texts, int colWidth, int rowHeight) {
		TableRow row = new TableRow(context);
		// The name fills the first column, so for the columns to match the header, texts needs one
		// entry fewer than headers.
		row.addView(cell(name, colWidth, rowHeight));
		for (String text : texts) {
			row.addView(cell(text, colWidth, rowHeight));
		}
		table.addView(row);
	}

	private TextView cell(String text, int colWidth, int rowHeight) {
		TextView cell = new TextView(context);
		// Every cell is exactly colWidth by rowHeight pixels, whatever the length of its text.
		cell.setLayoutParams(new TableRow.LayoutParams(colWidth, rowHeight));
		cell.setGravity(Gravity.CENTER);
		cell.setTextColor(context.getResources().getColor(R.color.color_text_home_default));
		cell.setText(text);
		return cell;
	}
}
