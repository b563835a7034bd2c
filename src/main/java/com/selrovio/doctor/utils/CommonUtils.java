/*
 * Static helpers shared by screens. Both initTitle variants fill a title bar through fillTitle and
 * then show an optional right image or left text. The popup helpers build a PopupWindow from a
 * content view that may be reused. The image helpers send network URLs to the shared image loader,
 * completing relative paths first. Also here are dp conversion, list height measuring, formatted
 * text, version lookup, and saving a serializable object as Base64 text in SharedPreferences.
 */
package com.selrovio.doctor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selrovio.doctor.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * 通用工具：标题栏、弹窗、尺寸、网络图片等
 */
public class CommonUtils {

	/**
	 * 填充 Activity 布局中的标题栏。rightImgRes 为 -1 时不设图片。
	 */
	public static void initTitle(Activity activity, boolean showBack, boolean showRightText,
			boolean showRightImg, String title, String rightText, int rightImgRes) {
		// The decor view holds the whole window, so the title bar ids are found wherever the
		// layout places them.
		View root = activity.getWindow().getDecorView();
		fillTitle(activity, root, showBack, showRightText, title, rightText);
		if (showRightImg) {
			// For activities only menuIv is made visible; the fragment variant shows its container
			// menuLl instead.
			ImageView menuIv = (ImageView) root.findViewById(R.id.menuIv);
			menuIv.setVisibility(View.VISIBLE);
			if (rightImgRes != -1) {
				menuIv.setImageResource(rightImgRes);
			}
		}
	}

	/**
	 * 填充 Fragment 布局 root 中的标题栏，右侧图片放在 menuLl 中，左侧文字为 leftMenuTv。
	 */
	public static void initTitle(Activity activity, View root, boolean showBack, boolean showRightText,
			boolean showRightImg, boolean showLeftText, String title, String rightText, String leftText,
			int rightImgRes) {
		fillTitle(activity, root, showBack, showRightText, title, rightText);
		if (showRightImg) {
			root.findViewById(R.id.menuLl).setVisibility(View.VISIBLE);
			if (rightImgRes != -1) {
				((ImageView) root.findViewById(R.id.menuIv)).setImageResource(rightImgRes);
			}
		}
		if (showLeftText) {
			// The left text lives in leftMenuTv inside leftMenuRl; the container is shown and then
			// the text is set.
			root.findViewById(R.id.leftMenuRl).setVisibility(View.VISIBLE);
			((TextView) root.findViewById(R.id.leftMenuTv)).setText(leftText);
		}
	}

	private static void fillTitle(final Activity activity, View root, boolean showBack,
			boolean showRightText, String title, String rightText) {
		((TextView) root.findViewById(R.id.headTitleTv)).setText(title);
		if (showBack) {
			View backIv = root.findViewById(R.id.backIv);
			backIv.setVisibility(View.VISIBLE);
			// Back closes the activity passed in, which for the fragment variant is the hosting
			// activity.
			backIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
		if (showRightText) {
			TextView menuTv = (TextView) root.findViewById(R.id.menuTv);
			menuTv.setVisibility(View.VISIBLE);
			menuTv.setText(rightText);
		}
	}

	public static String getVersion(Context context) {
		try {
			// Returns the manifest versionName, or an empty string if the package lookup fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 让嵌在 ScrollView 中的 ListView 显示全部行
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each freshly built row reports its
			// natural height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: three rows of 40 px with a 2 px divider give 120 + 2 × 2
		// = 124, and an empty adapter gives 0.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	/**
	 * 在 anchor 所在窗口中按 gravity 显示 content
	 */
	public static PopupWindow showPopWithGravity(Context context, View anchor, View content, int width,
			int height, int gravity) {
		PopupWindow popupWindow = createPop(content, width, height);
		// Both offsets are zero, so gravity alone places the popup in the anchor's window.
		popupWindow.showAtLocation(anchor, gravity, 0, 0);
		return popupWindow;
	}

	/**
	 * 在 anchor 下方显示 content，点外部或返回键关闭
	 */
	public static PopupWindow showAsDropDownPop(Context context, View anchor, View content, int width,
			int height) {
		PopupWindow popupWindow = createPop(content, width, height);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.showAsDropDown(anchor);
		return popupWindow;
	}

	private static PopupWindow createPop(View content, int width, int height) {
		// 同一个 content 可被多次弹出，先从上一个弹窗中取下
		if (content.getParent() instanceof ViewGroup) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		return new PopupWindow(content, width, height);
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// and adding 0.5 gives 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 显示网络图片，相对路径拼在 UrlConstants.PICURL 之后；url 为空时不改动 imageView
	 */
	public static void displayNetworkImage(String url, ImageView imageView) {
		if (!TextUtils.isEmpty(url)) {
			ImageLoaderUtil.getImageLoaderInstance().displayImage(fullUrl(url), imageView);
		}
	}

	public static void displayNetworkImageByListener(String url, ImageView imageView,
			ImageLoadingListener listener) {
		// Works like displayNetworkImage, with the listener receiving the loader's callbacks.
		if (!TextUtils.isEmpty(url)) {
			ImageLoaderUtil.getImageLoaderInstance().displayImage(fullUrl(url), imageView, listener);
		}
	}

	private static String fullUrl(String url) {
		// Any url starting with http, including https, is used as is; a relative a/b.jpg becomes
		// PICURL followed by a/b.jpg.
		return url.startsWith("http") ? url : UrlConstants.PICURL + url;
	}

	public static void setText(TextView textView, String format, Object... args) {
		// The arguments follow String.format rules; if they don't match the format, it throws
		// before the text changes.
		textView.setText(String.format(format, args));
	}

	/**
	 * 把对象序列化后以 Base64 存入私有 SharedPreferences
	 */
	public static void saveObject(Context context, String key, Object object) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// The object must be Serializable; otherwise writeObject throws an IOException, which
			// is caught, and nothing is stored.
			oos.writeObject(object);
			oos.close();
			// The value goes into the objects preferences file under key and is written
			// synchronously by commit; Base64 turns the bytes into storable text.
			context.getSharedPreferences("objects", Context.MODE_PRIVATE).edit()
					.putString(key, Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)).commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
