/*
 * Converts dp to pixels with a density that stays 1.0 until setContext loads the display's value.
 */
package com.taldario.androidegret;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils
{
    //屏幕密度因子
    static float density = 1.0f;

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(float dpValue)
    {
        // Adding 0.5 before truncating rounds positive values, e.g. 5 dp at density 2.75 gives
        // 14.25, so 14 px.
        return (int) (dpValue * density + 0.5f);
    }


    //根据上下文初始化屏幕密度因子
    public static void setContext(Context context)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
    }

}
