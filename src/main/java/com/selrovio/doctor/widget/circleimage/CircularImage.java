/*
 * ImageView that paints its drawable as a centre-cropped circle inside the padded area instead of
 * the usual image drawing. The drawable set after inflation is kept as a fallback, so setImageUrl
 * with an empty path restores it, while a non-empty path hands loading to
 * CommonUtils.displayNetworkImage. onDraw turns whatever drawable is current into a bitmap and
 * scales it so its shorter side fills the circle's diameter. It then centres the bitmap and draws
 * a circle filled through a bitmap shader.
 */
package com.selrovio.doctor.widget.circleimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selrovio.doctor.utils.CommonUtils;

/**
 * 圆形显示图片的ImageView
 */
public class CircularImage extends ImageView {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix mMatrix = new Matrix();
	/** 布局里设置的默认图片 */
	private Drawable mDefaultDrawable;

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The superclass constructor has already applied the drawable from the layout attributes,
		// so this captures the layout's placeholder, which may be null.
		mDefaultDrawable = getDrawable();
	}

	/**
	 * 加载服务器图片(相对路径，前面加PICURL)；为空时显示默认图片
	 */
	public void setImageUrl(String path) {
		// Covers both null and "", restoring the layout placeholder when there is one.
		if (TextUtils.isEmpty(path)) {
			if (mDefaultDrawable != null) {
				setImageDrawable(mDefaultDrawable);
			}
			return;
		}
		CommonUtils.displayNetworkImage(path, this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// onDraw never calls super, so only the circle is painted. When there is no bitmap or no
		// room, nothing is drawn at all.
		Bitmap bitmap = getBitmap(getDrawable());
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0 || w <= 0 || h <= 0) {
			return;
		}
		// The diameter is the smaller side of the padded area, so the circle always fits.
		float size = Math.min(w, h);
		// 按centerCrop缩放到圆内
		float scale = size / Math.min(bitmap.getWidth(), bitmap.getHeight());
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		mMatrix.setScale(scale, scale);
		// Moves the scaled bitmap's centre onto the circle's centre. In the example above, with cx
		// = 40, the x shift is 40 - 160/2 = -40.
		mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		// CLAMP only matters at the edges; the scaling above already makes the bitmap cover the
		// whole circle. A new shader is built on every draw.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mMatrix);
		mPaint.setShader(shader);
		canvas.drawCircle(cx, cy, size / 2f, mPaint);
	}

	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			// The bitmap is used directly; a BitmapDrawable without one yields null, and the draw
			// is skipped.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Other drawables are rasterised at their intrinsic size. When they report none (-1), the
		// view's size is used instead. If the view is also unsized, no bitmap is made.
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			w = getWidth();
			h = getHeight();
		}
		if (w <= 0 || h <= 0) {
			return null;
		}
		// A new bitmap is allocated on every draw for non-bitmap drawables.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
