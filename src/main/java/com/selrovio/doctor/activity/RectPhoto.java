/*
 * Static width and height shared across classes; both stay zero until something assigns them.
 */
package com.selrovio.doctor.activity;

/**
 * 裁剪框的可用区域大小（像素），由 widget.photoview.DrawImageView 读取。
 */
public class RectPhoto {

	public static int width;
	public static int height;
}
