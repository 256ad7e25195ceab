/*
 * Declares four native methods implemented in the "demoire" library. The static initializer loads
 * that library when the class is first initialised, before any of the methods can be called.
 */
package com.telsavel.demoire;

import android.content.Context;
import android.graphics.Bitmap;

class FilterAlgo {
    public native boolean m0(int gpu, Context context, AppLogger appLogger);

    public native int m1(Bitmap styledImage, Bitmap rawImage, Context context, AppLogger appLogger);

    public native int m3(Bitmap bitmap, Context context, AppLogger appLogger);

    public native int[] m2();

    /** 加载 Native 库 */
    static {
        System.loadLibrary("demoire");
    }
}
