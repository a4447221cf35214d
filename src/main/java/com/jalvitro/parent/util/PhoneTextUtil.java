/*
 * Validates and formats 11-digit mobile numbers, passwords, e-mail addresses and bracketed emoji
 * tags. Phone numbers are shown in 3-4-4 groups separated by spaces, either rewritten live inside
 * an EditText or returned as a string. formatPhone and maskPhone first strip "+86" and spaces, and
 * they show a toast when the result is not 11 characters. getContactPhone picks a number from the
 * contacts provider, and buildEmojiText turns known emoji tags into inline images.
 */
package com.jalvitro.parent.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneTextUtil {

    /**
     * 验证输入的手机号码格式是否正确
     */
    public static boolean isPhoneNumber(String phoneStr) {
        // Only exactly 11 ASCII digits match, so spaces or a +86 prefix make it fail, and a null
        // string throws.
        Pattern p = Pattern.compile("^\\d{11}$");
        Matcher m = p.matcher(phoneStr);
        if (m.matches()) {
            return true;
        }
        return false;
    }

    /**
     * 按光标格式化手机号码，删除光标前面的字符
     */
    public static void formatPhoneAtCursor(int cursorIndex, String s, EditText editText) {
        if (s != null) {
            int index = editText.getSelectionEnd();
            // When the character at cursorIndex is a space, only that space is removed and the
            // caret moves back one; e.g. "138 1234" with cursorIndex 3 becomes "1381234".
            // cursorIndex must be below s.length(), or substring throws.
            if (s.toString().substring(cursorIndex, cursorIndex + 1).equals(" ")) {// 删除 模式
                s = "" + s.subSequence(0, cursorIndex) + s.subSequence(cursorIndex + 1, s.length());
                editText.setText(s);
                editText.setSelection(index - 1);
            } else { // 插入模式
                // Every space is dropped and the digits are regrouped: 8 or more become 3-4-rest
                // ("13812345678" → "138 1234 5678"), 4 to 7 become 3-rest ("13812" → "138 12"),
                // and fewer than 4 are left as typed.
                String temp = s.replaceAll(" ", "");// 这里的s就是改变之后的整个字符串
                if (temp.length() >= 8) {
                    s = temp.subSequence(0, 3) + " " + temp.subSequence(3, 7) + " "
                            + temp.subSequence(7, temp.length());
                    editText.setText(s);
                } else if (temp.length() >= 4) {
                    s = temp.subSequence(0, 3) + " " + temp.subSequence(3, temp.length());
                    editText.setText(s);
                }
                // An index of 4 or 9 is where the caret sits right after typing the digit that
                // forces a new space (e.g. "1381", caret 4, becomes "138 1"), so it moves one
                // further to stay behind that digit; index was read before setText reset the
                // selection.
                if (index == 4 || index == 9) {
                    editText.setSelection(index + 1);
                } else {// 设置的位置等于光标位之前的位置就可以了
                    editText.setSelection(index);
                }
            }

        }
    }

    /**
     * 格式化手机号码，编辑框
     *
     * @param s         手机号码
     * @param editText  编辑框
     */
    public static void formatPhoneText(String s, EditText editText) {
        if (s != null) {
            int index = editText.getSelectionEnd();
            String temp = s.replaceAll(" ", "");// 这里的s就是改变之后的整个字符串
            if (temp.length() >= 8) {
                s = temp.subSequence(0, 3) + " " + temp.subSequence(3, 7) + " "
                        + temp.subSequence(7, temp.length());
                editText.setText(s);
            } else if (temp.length() >= 4) {
                s = temp.subSequence(0, 3) + " " + temp.subSequence(3, temp.length());
                editText.setText(s);
            }
            // Unlike formatPhoneAtCursor, caret positions 4 and 9 move one to the left here, and
            // every other position is restored unchanged.
            if (index == 4 || index == 9) {
                editText.setSelection(index - 1);
            } else {// 设置的位置等于光标位之前的位置就可以了
                editText.setSelection(index);
            }
        }
    }

    /**
     * 格式化手机号码
     */
    public static String formatPhone(Context context, String phone) {
        String returnStr = "";
        // Null or empty input returns "" without a toast; anything else must reduce to 11
        // characters that do not start with 0.
        if (phone != null && !phone.equals("")) {
            if (phone.startsWith("+86")) {
                // replace removes every "+86" in the string, not only the leading one, and trim
                // then drops the surrounding whitespace; e.g. "+86 138 1234 5678" → "13812345678"
                // → "138 1234 5678".
                phone = phone.replace("+86", "");
                phone = phone.trim();
            }
            if (phone.contains(" ")) {
                phone = phone.replaceAll(" ", "");
            }
            // Only the length and the first character are checked, so non-digits pass too; on
            // failure a toast is shown and "" is returned.
            if (phone.length() == 11 && !phone.startsWith("0")) {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(phone.substring(0, 3)).append(" ").append(phone.substring(3, 7)).append(" ")
                        .append(phone.substring(7, 11));
                returnStr = stringBuffer.toString();
            } else {
                Toast.makeText(context, "请输入正确的11位手机号码", Toast.LENGTH_SHORT).show();
                return "";
            }

        }
        return returnStr;
    }

    /**
     * 脱敏手机号码
     */
    public static String maskPhone(Context context, String phone) {
        String returnStr = "";
        if (phone != null && !phone.equals("")) {
            if (phone.startsWith("+86")) {
                phone = phone.replace("+86", "");
                phone = phone.trim();
            }
            if (phone.contains(" ")) {
                phone = phone.replaceAll(" ", "");
            }
            if (phone.length() == 11 && !phone.startsWith("0")) {
                StringBuffer stringBuffer = new StringBuffer();
                // Keeps the first three and the last four characters and replaces the middle four
                // with asterisks: "13812345678" → "138 **** 5678".
                stringBuffer.append(phone.substring(0, 3)).append(" ").append("****")
                        .append(" ").append(phone.substring(7, 11));
                returnStr = stringBuffer.toString();
            } else {
                Toast.makeText(context, "请输入正确的11位手机号码", Toast.LENGTH_SHORT).show();
                return "";
            }

        }
        return returnStr;
    }

    /**
     * 读取联系人手机号码
     */
    public static String getContactPhone(Activity activity, Cursor c) {
        // c must already be positioned on a contacts row that has HAS_PHONE_NUMBER and _ID
        // columns; it is only read here, never moved or closed.
        int indexPhoneNumber = c.getInt(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
        if (indexPhoneNumber > 0) {
            String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
            if (cursor.moveToFirst()) {
                String contactContent = "";
                // Walks the phone rows until one holds exactly 11 digits; if none does,
                // contactContent is left holding the last row's number, which is returned as it
                // is. E.g. rows "010-1234" and "13812345678" give "13812345678", while "010-1234"
                // alone gives "010-1234".
                while (!cursor.isAfterLast()) {
                    contactContent = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if (isPhoneNumber(contactContent)) {
                        break;
                    }
                    cursor.moveToNext();
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                return contactContent;
            }
            cursor.close();
        }
        // Reached when the contact has no phone number or the phone query returns no rows.
        return "";
    }

    public static boolean isValidPassword(String passwordtr) {
        // Accepts 6 to 18 ASCII letters or digits; any symbol, space or non-ASCII character fails,
        // and null throws.
        Pattern p = Pattern.compile("^[0-9A-Za-z]{6,18}$");
        Matcher m = p.matcher(passwordtr);
        if (m.matches()) {
            return true;
        }
        return false;
    }

    public static boolean isEmail(String email) {
        // name@domain with at least one dot in the domain, e.g. "a.b@mail.example". A null input
        // throws.
        Pattern p = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
        Matcher m = p.matcher(email);
        return m.matches();
    }

    public static boolean isEmojiTag(String passwordtr) {
        // A whole string of one to three characters in square brackets, such as "[ab]", counts as
        // a tag; buildEmojiText uses the same pattern to find tags inside longer text.
        Pattern p = Pattern.compile("^\\[.{1,3}\\]$");
        Matcher m = p.matcher(passwordtr);
        if (m.matches()) {
            return true;
        }
        return false;
    }

    public static SpannableString buildEmojiText(Context context, String msg, Map<String, Integer> emojiMap) {
        SpannableString spannableString;
        String regexEmojiTag = "\\[.{1,3}\\]";
        if (context != null && msg != null && emojiMap != null) {
            spannableString = new SpannableString(msg);
            Pattern patternEmotion = Pattern.compile(regexEmojiTag);
            Matcher matcherEmotion = patternEmotion.matcher(msg);
            // Each bracketed tag found in msg is looked up in emojiMap; tags with no entry stay as
            // plain text, and known ones get an image span covering exactly the tag's characters.
            while (matcherEmotion.find()) {
                if (emojiMap.get(matcherEmotion.group()) != null) {
                    int resId = emojiMap.get(matcherEmotion.group());
                    Drawable drawable = context.getResources().getDrawable(resId);
                    // The image is drawn at half its intrinsic size, e.g. a 64×64 drawable shows
                    // as 32×32.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2);
                    ImageSpan span = new ImageSpan(drawable);
                    spannableString.setSpan(span, matcherEmotion.start(), matcherEmotion.end(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        } else {
            // Without a context or a map, no spans are added and msg comes back as plain spannable
            // text.
            spannableString = new SpannableString(msg);
        }
        return spannableString;
    }
}
