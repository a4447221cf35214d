/*
 * Appends styled runs of text to a TextView, each run coloured and sized from its own Text object.
 */
package com.jalvitro.parent.util;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.jalvitro.parent.bean.Text;

public class TextStyler {
    /**
     * 为文本赋予指定的样式（字体颜色与字体大小）
     *
     * @param clear 为true时先清空原有文本
     */
    public void appendStyledTexts(TextView textView, boolean clear, Text... texts) {
        if (clear) {
            textView.setText("");
        }
        for (int i = 0; i < texts.length; i++) {
            Text text = texts[i];
            // Null texts and blank content are skipped; non-blank content is appended untrimmed.
            if (text != null && text.content != null && !text.content.trim().equals("")) {
                SpannableString spannableString = new SpannableString(text.content);
                // Color.parseColor needs a form such as "#FF0000" and throws
                // IllegalArgumentException for an unknown colour, which stops the remaining texts
                // from being appended.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(text.color)), 0, spannableString .length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The true flag makes text.size a dip value, so a size of 14 looks the same
                // physical size at every screen density.
                spannableString.setSpan(new AbsoluteSizeSpan(text.size, true), 0, spannableString .length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.append(spannableString);
            }
        }
    }
}
