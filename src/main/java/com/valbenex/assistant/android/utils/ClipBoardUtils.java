package com.valbenex.assistant.android.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipBoardUtils {
    public static void copy(String content, Context context) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is null; only the text is used.
        cmb.setPrimaryClip(ClipData.newPlainText(null, content));
    }

    public static String paste(Context context){
        ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Leading and trailing whitespace is trimmed from the pasted text; an empty clipboard or one
        // without text gives "".
        CharSequence text = cmb.getText();
        return text == null ? "" : text.toString().trim();
    }
}
