// Stand-in for material-dialogs' MaterialDialog (the served release lacks rightColorRes): the Builder members the app
// calls, shown as a platform AlertDialog whose right (positive) button calls ButtonCallback.onPositive and whose
// negative button, when given, calls ButtonCallback.onNegative.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Extends the platform AlertDialog so Robolectric's ShadowAlertDialog can find it and read its
 * message and buttons. The library's MaterialDialog is instead a Dialog subclass with its own
 * layout.
 */
public class MaterialDialog extends AlertDialog {
    protected MaterialDialog(Context context) {
        super(context);
    }

    /**
     * Only onPositive and onNegative exist in this stub, while the library's ButtonCallback also
     * has onNeutral and onAny.
     */
    public abstract static class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }
    }

    public static class Builder {
        private final Context context;
        private CharSequence title, content, positiveText, negativeText;
        private int titleColor, contentColor, rightColor;
        private ButtonCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) { this.title = title; return this; }
        public Builder content(CharSequence content) { this.content = content; return this; }
        public Builder positiveText(CharSequence text) { this.positiveText = text; return this; }
        public Builder negativeText(CharSequence text) { this.negativeText = text; return this; }
        public Builder titleColorRes(int colorRes) { titleColor = context.getColor(colorRes); return this; }
        public Builder contentColorRes(int colorRes) { contentColor = context.getColor(colorRes); return this; }
        public Builder rightColorRes(int colorRes) { rightColor = context.getColor(colorRes); return this; }
        public Builder callback(ButtonCallback callback) { this.callback = callback; return this; }

        public MaterialDialog show() {
            final MaterialDialog dialog = new MaterialDialog(context);
            dialog.setTitle(colored(title, titleColor));
            dialog.setMessage(colored(content, contentColor));
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, colored(positiveText, rightColor), (DialogInterface d, int which) -> {
                    if (callback != null) {
                        callback.onPositive(dialog);
                    }
                });
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, (DialogInterface d, int which) -> {
                    if (callback != null) {
                        callback.onNegative(dialog);
                    }
                });
            }
            dialog.show();
            return dialog;
        }

        private static CharSequence colored(CharSequence text, int color) {
            if (text == null || color == 0) {
                return text;
            }
            SpannableString s = new SpannableString(text);
            s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return s;
        }
    }
}
