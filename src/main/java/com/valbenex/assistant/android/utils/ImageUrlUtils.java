/*
 * Appends a "!w<width>" suffix to an image URL. The width is the screen width times an S
 * percentage, rounded up to the next entry of WIDTH_PARAMS; a 1080 px screen with M gives 432 and
 * "!w540".
 */
package com.valbenex.assistant.android.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.valbenex.assistant.android.Configs;

public class ImageUrlUtils {

    /**
     * Must stay ascending, since nearBySearch treats consecutive entries as intervals.
     */
    private static final int[] WIDTH_PARAMS = new int[]{60, 90, 100, 240, 360, 540, 700, 750, 900, 1000, 1080};

    /**
     * 屏幕宽度百分比
     */
    public enum S {
        XXH(1),
        XH(0.8f),
        H(0.6f),
        M(0.4f),
        S(0.2f),
        XS(0.15f);

        private float percent;

        S(float percent) {
            this.percent = percent;
        }

        public float getPercent() {
            return percent;
        }
    }

    /**
     * 根据屏幕大小加载相应图片
     */
    public static Uri clipPic(String url, S size) {
        Uri uri;
        // An empty or null url yields a null Uri.
        if (TextUtils.isEmpty(url)) {
            uri = null;
        } else {
            StringBuilder builder = new StringBuilder(url);
            float percent = size.getPercent();
            int width = (int) (Configs.SCREEN_WIDTH * percent);
            builder.append("!w")
                    .append(nearBySearch(width));
            uri = Uri.parse(builder.toString());
        }
        return uri;
    }

    /**
     * 找到相应的参数
     */
    private static int nearBySearch(int width) {
        // Widths up to 60 give 60 and widths above 1080 give 1080. Anything between returns the
        // upper end of the first interval containing it, so an exact entry such as 360 returns
        // itself.
        if (width <= WIDTH_PARAMS[0]) {
            return WIDTH_PARAMS[0];
        } else if (width <= WIDTH_PARAMS[WIDTH_PARAMS.length - 1]) {
            for (int i = 0; i < WIDTH_PARAMS.length - 1; i++) {
                int startS = width - WIDTH_PARAMS[i];
                int endS = WIDTH_PARAMS[i + 1] - width;
                if (startS >= 0 && endS >= 0) {
                    return WIDTH_PARAMS[i + 1];
                }
            }
            return -1;
        } else {
            return WIDTH_PARAMS[WIDTH_PARAMS.length - 1];
        }
    }
}
