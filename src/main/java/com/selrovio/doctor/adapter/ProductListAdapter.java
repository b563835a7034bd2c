/*
 * Shows a list of products, each row with a photo, name, price, comment count, spec and a tag for
 * off-sale items, and lets the user add a product to the cart from its row. getView reuses row
 * views through a ViewHolder kept as the view's tag, and bindView fills the row again on every
 * call. Tapping the cart icon calls newShoppingCart, which sends an add request on a worker thread
 * and returns to the UI thread to animate the row's addTv or show a failure toast. The context
 * must be an Activity, and must be a SearchProductActivity when isSearchPage is true.
 */
package com.selrovio.doctor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.dialog.CustomDialogUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selrovio.doctor.R;
import com.selrovio.doctor.activity.SearchProductActivity;
import com.selrovio.doctor.entity.Medichine;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.utils.HttpUtils;
import com.selrovio.doctor.utils.ImageLoaderUtil;
import com.selrovio.doctor.utils.JSONUtils;
import com.selrovio.doctor.utils.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @描述: 处方列表适配器
 */
public class ProductListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Kept as passed in and read directly by getCount, getItem and the cart request thread, so
	 * changes to this list show up on the next refresh.
	 */
	private ArrayList<Medichine> medichines;
	/**
	 * When true, a successful add also raises the cart count on the hosting SearchProductActivity,
	 * so the context must be of that type.
	 */
	private boolean isSearchPage = false;

	public ProductListAdapter(Context context, ArrayList<Medichine> medichines, boolean isSearchPage) {
		this.mContext = context;
		this.medichines = medichines;
		this.isSearchPage = isSearchPage;
	}

	@Override
	public int getCount() {
		return medichines.size();
	}

	@Override
	public Medichine getItem(int position) {
		return medichines.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every row, so item ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means the list has no row to reuse: a new one is inflated, and its
		// children are looked up once and cached in a ViewHolder stored as the tag, so reused rows
		// skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.product_list_item, null);

			viewHolder.productIv = (ImageView) convertView.findViewById(R.id.productIv);
			viewHolder.productNameTv = (TextView) convertView.findViewById(R.id.productNameTv);
			viewHolder.productPriceTv = (TextView) convertView.findViewById(R.id.productPriceTv);
			viewHolder.productCommentTv = (TextView) convertView.findViewById(R.id.productCommentTv);
			viewHolder.cartIv = (ImageView) convertView.findViewById(R.id.cartIv);

			viewHolder.proTagIv = (ImageView) convertView.findViewById(R.id.proTagIv);// 限购商品
			viewHolder.addTv = (TextView) convertView.findViewById(R.id.addTv);
			viewHolder.specTv = (TextView) convertView.findViewById(R.id.specTv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Runs for both new and reused rows, so bindView must set every field; anything it skips
		// would keep the previous product's value.
		bindView(position, viewHolder);
		return convertView;
	}

	/**
	 * ListView加载数据
	 * 
	 * */
	private void bindView(final int position, final ViewHolder viewHolder) {
		Medichine model = getItem(position);

		// With an empty URL no image request is made, and the ImageView is cleared along with any
		// load still pending for the product this row showed before.
		if (!TextUtils.isEmpty(model.getPhotoUrl())) {
			CommonUtils.displayNetworkImageByListener(model.getPhotoUrl(), viewHolder.productIv, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// A failed load shows the failure image instead of leaving the row's old
					// picture.
					viewHolder.productIv.setImageResource(R.drawable.image_load_failure);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		} else {
			ImageLoaderUtil.getImageLoaderInstance().cancelDisplayTask(viewHolder.productIv);
			viewHolder.productIv.setImageDrawable(null);
		}

		viewHolder.productNameTv.setText(TextUtils.isEmpty(model.getMedicineName()) ? "" : model.getMedicineName());
		// The price's string form follows the currency sign, and the quantity is shown with the
		// comment suffix; for example, a quantity of 8 shows "8条评论".
		viewHolder.productPriceTv.setText("￥" + model.getPrice());
		viewHolder.productCommentTv.setText(model.getQuantity() + "条评论");
		viewHolder.specTv.setText(TextUtils.isEmpty(model.getSpec()) ? "" : model.getSpec());

		// The tag is shown only when getIsValid() is 0.
		viewHolder.proTagIv.setVisibility(model.getIsValid() == CartMedichineAdapter.PRODUCT_OFF_SALE ? View.VISIBLE : View.GONE);

		// The listener is replaced on each bind, so a reused row's icon acts on its current
		// position and addTv.
		viewHolder.cartIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newShoppingCart(position, viewHolder.addTv);
			}
		});
	}

	private void newShoppingCart(final int position, final View tagView) {
		// The progress dialog opens on the UI thread before the request and is dismissed at the
		// end of the worker, whether the add worked, failed or got an empty response.
		CustomDialogUtil.showDialog(mContext);
		new Thread() {
			@Override
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				// The product id is read when the icon is tapped, using the position captured at
				// bind time, and quantity is always 1.
				params.put("medicineID", "" + medichines.get(position).getId());
				params.put("quantity", "1");
				// A blocking request, so it runs off the UI thread; an empty response skips both
				// outcomes below, so the user sees no toast.
				String respond = HttpUtils.jsonStrRequest(UrlConstants.URL_NEWSHOPINGCART, params);
				if (!TextUtils.isEmpty(respond)) {
					Result result = JSONUtils.fromJson(respond, Result.class);
					// Only code 0 counts as success; a null parse result or any other code shows
					// the failure toast.
					if (result != null && result.getCode() == 0) {
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Plays the grow-and-fade on addTv and then hides it.
								ProductListAdapter.showView(tagView, false);
								if (isSearchPage) {
									((SearchProductActivity) mContext).addCartCountTv();
								}
							}
						});
					} else {
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, "操作失败!", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
				CustomDialogUtil.dismissDialog();
			}
		}.start();
	}

	/**
	 * 带动画的显示：放大到两倍并淡出，动画结束后若isVisisable为false则隐藏。
	 * 
	 * @param view 要做动画的视图
	 * @param isVisisable 动画结束后是否保持可见
	 */
	public static void showView(final View view, final boolean isVisisable) {
		// The view is made visible first because an earlier run may have left it GONE.
		view.setVisibility(View.VISIBLE);
		AnimationSet animationSet = new AnimationSet(true);
		// The set's duration covers both child animations, and the true flag makes them share one
		// interpolator.
		animationSet.setDuration(300);
		// 透明
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
		// 以自身中心从正常大小放大到两倍
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(scaleAnimation);

		// Without fillAfter the view draws at normal size and full opacity once the animation
		// ends, so hiding it is what keeps it gone when isVisisable is false.
		view.startAnimation(animationSet);

		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!isVisisable) {
					view.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	/**
	 * One holder per inflated row, stored as that row's tag and holding its looked-up child views.
	 */
	class ViewHolder {
		private ImageView productIv;
		private TextView productNameTv, addTv, specTv;
		private TextView productPriceTv;
		private TextView productCommentTv;
		private ImageView cartIv;
		private ImageView proTagIv;
	}
}
