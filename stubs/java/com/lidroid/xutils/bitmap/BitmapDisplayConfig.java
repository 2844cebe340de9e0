/*
 * Stand-in for com.lidroid.xutils.bitmap.BitmapDisplayConfig of xUtils 2: the display settings a load
 * ran with, handed to BitmapLoadCallBack.onLoadCompleted. No caller reads or sets any of them, so
 * the stand-in carries none.
 */
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
