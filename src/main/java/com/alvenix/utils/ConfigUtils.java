/*
 * Maps settings to media sizes: the project's video resolution setting to a bit rate, and a
 * picture quality level to a pixel size taken from Const.
 */
package com.alvenix.utils;

import com.alvenix.iscore.AppApplication;

public class ConfigUtils {

    public static int getBitRate() {
        // getVIDEORESOLUTION is read again for each branch: 0 gives 4*1024*1024 = 4194304, 1 gives
        // 3145728, and 2 gives 2097152.
        if ( AppApplication.getInstance().projectData.getVIDEORESOLUTION() == 0 ) {

            return 4 * 1024 * 1024;
        } else if ( AppApplication.getInstance().projectData.getVIDEORESOLUTION() == 1 ) {

            return 3 * 1024 * 1024;
        } else if ( AppApplication.getInstance().projectData.getVIDEORESOLUTION() == 2 ) {

            return 2 * 1024 * 1024;
        }
        // Any other setting falls back to 3145728, the same as setting 1.
        return 3 * 1024 * 1024;
    }

    public static int getPicSize(int i) {
        int picSize;
        //i是决定图片尺寸的变量 1为高清 2为标清  3为流畅
        if (i == 1) {
            picSize = Const.PICRESOLUTION_H;
        } else if (i == 2) {
            picSize = Const.PICRESOLUTION_M;

        } else if (i == 3) {
            picSize = Const.PICRESOLUTION_L;
        } else { //默认给一个值
            // Levels outside 1 to 3, such as 0 or -1, get the high size of 900.
            picSize = Const.PICRESOLUTION_H;
        }
        return picSize;
    }
}
