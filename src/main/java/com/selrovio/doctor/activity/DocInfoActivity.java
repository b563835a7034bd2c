/*
 * Shows a doctor's profile passed in the launching Intent under "doctor", then on each resume
 * fetches extra detail from the server and fills in follow state, service switches, fees, ratings
 * and recent comments. Every network call runs on a new Thread between CustomDialogUtil.showDialog
 * and dismissDialog, and its results reach the views through runOnUiThread. The follow button's
 * label text doubles as the follow state, since onClick reads it to choose between follow and
 * unfollow. Buying an image-text consultation records an order, opens PayActivity for a result,
 * and a successful payment leads into ChatActivity. The doctorDetail and meCommentData fields are
 * written by worker threads and read later by click handlers.
 */
package com.selrovio.doctor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.dialog.CustomDialogUtil;
import com.selrovio.doctor.R;
import com.selrovio.doctor.adapter.CommentAdapter;
import com.selrovio.doctor.app.BaseApplication;
import com.selrovio.doctor.entity.Doctor;
import com.selrovio.doctor.entity.DoctorDetail;
import com.selrovio.doctor.entity.MeCommentData;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.michat.chat.activity.ChatActivity;
import com.selrovio.doctor.pay.util.OrderUtil;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.utils.HttpUtils;
import com.selrovio.doctor.utils.JSONUtils;
import com.selrovio.doctor.utils.UrlConstants;
import com.selrovio.doctor.widget.MyListView;
import com.selrovio.doctor.widget.circleimage.CircularImage;

import java.util.HashMap;

/**
 * 医生信息界面
 */
public class DocInfoActivity extends BaseActivity implements View.OnClickListener {

	private CircularImage ci_docPhoto;
	private TextView tv_docLevel;
	private TextView tv_docName;
	private TextView tv_docDepartment;
	private TextView tv_docHospital;
	private TextView tv_docDeatails;
	private RelativeLayout attentionRl;// 关注btn
	private TextView attentionTv;
	RelativeLayout chatRl;
	RelativeLayout telRl;
	private MyListView commentListView;// 评论
	private CommentAdapter docInfoCommentAdapter;
	private TextView imageTextFeeTv;
	private TextView telephoneFeeTv;
	private RelativeLayout doctorDetailsRl;
	private TextView recommendIndexTv;
	private TextView serviceTv;
	private TextView techniqueTv;
	/**
	 * Read from the launching Intent in onCreate and may be null; then initViews leaves the header
	 * blank, gives the follow button no listener, and onResume skips the detail request.
	 */
	Doctor doctor;// 医生对象
	/**
	 * Filled by getDoctorDetail on a worker thread and null until the first successful response,
	 * so the chat and details taps do nothing before then.
	 */
	private DoctorDetail doctorDetail;// 医生详情对象
	/**
	 * Purchase overlay holding nameTv, priceTv and buyBtn; tapping the layout itself or pressing
	 * back hides it.
	 */
	private RelativeLayout popRl;
	private Button buyBtn;
	private TextView nameTv;
	private TextView priceTv;
	private ImageView textImgIv;
	private ImageView phoneIv;
	private RelativeLayout commentRl;
	private TextView commentCountTv;
	/**
	 * Comment data cached by getDoctorappraise; once set, later taps on commentRl open the comment
	 * page without another request.
	 */
	private MeCommentData meCommentData;
	/**
	 * Starts at -1 and is set to 0 on the worker thread just before the Runnable that checks it is
	 * posted, so that check passes whenever the Runnable runs; nothing here sets it back.
	 */
	private int isSuccess = -1;

	/**
	 * Request code for PayActivity; onActivityResult opens the chat only when this code comes back
	 * with RESULT_OK.
	 */
	public static final int REQUEST_CODE_PAY = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取得传入的医生对象
		doctor = (Doctor) getIntent().getSerializableExtra("doctor");
		setContentView(R.layout.activity_doc_info);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so follow state and fees are reloaded after
		// coming back from the pay, chat or details screens; the request needs a doctor ID, so it
		// is skipped without one.
		if (doctor != null && !TextUtils.isEmpty(doctor.getDoctorID())) {
			getDoctorDetail();
		}
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		CommonUtils.initTitle(this, true, false, false, "医生详情", "", -1);
		ci_docPhoto = (CircularImage) findViewById(R.id.ci_docPhoto);
		tv_docName = findTextViewById(R.id.tv_docName);
		tv_docDepartment = findTextViewById(R.id.tv_docDepartment);
		tv_docLevel = findTextViewById(R.id.tv_docLevel);
		tv_docHospital = findTextViewById(R.id.tv_docHospital);
		tv_docDeatails = findTextViewById(R.id.tv_docDeatails);
		attentionRl = findRelativeLayoutById(R.id.attentionRl);// 关注
		attentionTv = findTextViewById(R.id.attentionTv);
		chatRl = (RelativeLayout) findViewById(R.id.chatRl);
		telRl = (RelativeLayout) findViewById(R.id.telRl);
		commentListView = (MyListView) findViewById(R.id.commentListView);
		imageTextFeeTv = findTextViewById(R.id.imageTextFeeTv);
		telephoneFeeTv = findTextViewById(R.id.telephoneFeeTv);
		doctorDetailsRl = findRelativeLayoutById(R.id.doctorDetailsRl);
		recommendIndexTv = findTextViewById(R.id.recommendIndexTv);
		serviceTv = findTextViewById(R.id.serviceTv);
		techniqueTv = findTextViewById(R.id.techniqueTv);

		popRl = findRelativeLayoutById(R.id.popRl);
		buyBtn = findButtonById(R.id.buyBtn);
		nameTv = findTextViewById(R.id.nameTv);
		priceTv = findTextViewById(R.id.priceTv);
		textImgIv = findImageViewById(R.id.textImgIv);
		phoneIv = findImageViewById(R.id.phoneIv);
		commentRl = findRelativeLayoutById(R.id.commentRl);
		commentCountTv = findTextViewById(R.id.commentCountTv);

		CommonUtils.setListViewHeightBasedOnChildren(commentListView);

		chatRl.setOnClickListener(this);
		telRl.setOnClickListener(this);
		doctorDetailsRl.setOnClickListener(this);
		buyBtn.setOnClickListener(this);
		popRl.setOnClickListener(this);
		commentRl.setOnClickListener(this);

		// Header fields come from the passed-in Doctor alone, so they appear before the detail
		// request finishes; each empty value is shown as an empty string.
		if (doctor != null) {
			// 如果是当前登陆人的信息显示本地头像
			if (BaseApplication.userPhoto != null && doctor.getTelephone().equals(BaseApplication.mSpf.getString("user_telephone", ""))) {
				ci_docPhoto.setImageBitmap(BaseApplication.userPhoto);
			} else {
				ci_docPhoto.setImageUrl(TextUtils.isEmpty(doctor.getPhotoUrl()) ? "" : doctor.getPhotoUrl());
			}
			tv_docName.setText(TextUtils.isEmpty(doctor.getUserName()) ? "" : doctor.getUserName());
			tv_docDepartment.setText(TextUtils.isEmpty(doctor.getDepartmentName()) ? "" : doctor.getDepartmentName());
			tv_docLevel.setText(TextUtils.isEmpty(doctor.getTechnicalTitle()) ? "" : doctor.getTechnicalTitle());
			tv_docHospital.setText(TextUtils.isEmpty(doctor.getHospitalName()) ? "" : doctor.getHospitalName());
			tv_docDeatails.setText(TextUtils.isEmpty(doctor.getSpeciality()) ? "" : doctor.getSpeciality());
			attentionRl.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hides the overlay, makes an order ID with prefix "Z" through OrderUtil, and records it
		// against this doctor before payment starts.
		case R.id.buyBtn:
			popRl.setVisibility(View.GONE);
			String orderID = OrderUtil.getOrderID("Z");
			setTextImgStatus(doctor.getDoctorID(), doctor.getChatQQ(), orderID);
			break;
		case R.id.popRl:
			popRl.setVisibility(View.GONE);
			break;
		case R.id.attentionRl:// 关注or取消关注
			// 如果按钮显示为“取消关注”那就表示 正在关注 点击取消关注；反之 点击关注
			if (attentionTv.getText().toString().equals("取消关注")) {
				cancelInterestedDoctor();
			} else {
				setInterestedDoctor();
			}
			break;
		case R.id.chatRl: // 图文咨询
			if (doctorDetail != null) {
				// iTSwitch 0 shows the not-enabled toast and 1 opens the chat with the doctor's
				// getChatQQ() ID; any other value does nothing.
				if (doctorDetail.getiTSwitch() == 0) {
					Toast.makeText(mContext, "此功能尚未开通！", Toast.LENGTH_LONG).show();
				} else if (doctorDetail.getiTSwitch() == 1) {
					// 跳转聊天页面
					Intent intent = new Intent(mContext, ChatActivity.class);
					intent.putExtra("userId", doctor.getChatQQ());
					mContext.startActivity(intent);
				}
			}
			break;
		case R.id.telRl:
			// Always shows the not-enabled toast whatever tHSwitch holds; tHSwitch only changes
			// phoneIv's icon.
			Toast.makeText(mContext, "此功能尚未开通！", Toast.LENGTH_LONG).show();
			break;
		case R.id.doctorDetailsRl:
			// DoctorDetailsActivity reads both extras without null checks, so it is opened only
			// once doctorDetail has loaded.
			if (doctorDetail != null) {
				Intent intent = new Intent(mContext, DoctorDetailsActivity.class);
				intent.putExtra("doctor", doctor);
				intent.putExtra("details", doctorDetail);
				startActivity(intent);
			}
			break;
		case R.id.commentRl:
			// With no cached data the tap fetches comments, and getDoctorappraise opens the
			// comment page itself on success; later taps reuse meCommentData.
			if (meCommentData != null) {
				Intent commentintent = new Intent(mContext, ProCommentsActiity.class);
				commentintent.putExtra("comment", meCommentData);
				commentintent.putExtra("pageType", ProCommentsActiity.PAGE_TYPE_DOC);
				startActivity(commentintent);
			} else {
				getDoctorappraise();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 设置记录状态，成功后跳转支付页面
	 * 
	 * @param doctorID
	 * @param doctorQQ
	 * @param orderID
	 */
	private void setTextImgStatus(final String doctorID, final String doctorQQ, final String orderID) {
		// The dialog is shown on the UI thread before the worker starts and closed by the worker
		// when the request ends.
		CustomDialogUtil.showDialog(DocInfoActivity.this);
		new Thread() {

			@Override
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				// The current user's ID comes from the stored "chatQQ" value; an empty string is
				// sent when none is stored.
				params.put("patientQQ", BaseApplication.mSpf.getString("chatQQ", ""));
				params.put("doctorID", doctorID);
				params.put("doctorQQ", doctorQQ);
				params.put("orderID", orderID);
				String respond = HttpUtils.jsonStrRequest(UrlConstants.URL_SETRECORDSTATE, params);
				// An empty response or any code other than 0 only closes the dialog, with no
				// message; code 0 alone moves on to payment.
				if (!TextUtils.isEmpty(respond)) {
					Result result = JSONUtils.fromJson(respond, Result.class);
					if (result != null && result.getCode() == 0) {
						isSuccess = 0;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (isSuccess == 0) {
									// 跳转支付页面
									Intent intent = new Intent(mContext, PayActivity.class);
									intent.putExtra("orderID", orderID);
									// The content label is the doctor's name followed by the
									// consultation title, and fee is the image-text fee string
									// from doctorDetail.
									intent.putExtra("content", doctor.getUserName() + "大夫-图文咨询");
									intent.putExtra("fee", doctorDetail.getImageTextFee());
									// Started for a result so onActivityResult can open the chat
									// once payment returns RESULT_OK.
									startActivityForResult(intent, REQUEST_CODE_PAY);
								}
							}
						});
					}
				}
				// Reached on every path that returns normally from run(), so the dialog closes
				// whether or not the request succeeded.
				CustomDialogUtil.dismissDialog();
			}

		}.start();
	}

	/**
	 * 关注医生
	 */
	private void setInterestedDoctor() {
		CustomDialogUtil.showDialog(mContext);
		new Thread() {
			@Override
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("doctorID", doctor.getDoctorID());
				String respond = HttpUtils.jsonStrRequest(UrlConstants.URL_SETINTERESTEDDOCTOR, params);
				if (!TextUtils.isEmpty(respond)) {
					Result result = JSONUtils.fromJson(respond, Result.class);
					// On code 0 the button takes its followed look: gray background, disabled
					// icon, label "取消关注" and gray text, which the next tap reads to choose
					// unfollow; an empty response or any other code leaves the button as it was
					// and toasts a failure.
					if (result != null && result.getCode() == 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								attentionRl.setBackgroundResource(R.drawable.gray2_white_rectangle_shape);
								Drawable drawable = getResources().getDrawable(R.drawable.icon_add_attention_disable);
								// setCompoundDrawables draws using the drawable's own bounds, so
								// they are set to its minimum size first or the icon would not
								// show.
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
								attentionTv.setCompoundDrawables(drawable, null, null, null);
								attentionTv.setText("取消关注");
								attentionTv.setTextColor(Color.parseColor("#dcd9d9"));
							}
						});
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(mContext, "操作失败！", Toast.LENGTH_LONG).show();
							}
						});
					}
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(mContext, "操作失败！", Toast.LENGTH_LONG).show();
						}
					});
				}
				CustomDialogUtil.dismissDialog();
			}
		}.start();
	}

	/**
	 * 取消关注医生
	 */
	private void cancelInterestedDoctor() {
		CustomDialogUtil.showDialog(mContext);
		new Thread() {
			@Override
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("doctorID", doctor.getDoctorID());
				String respond = HttpUtils.jsonStrRequest(UrlConstants.URL_CANCELINTERESTEDDOCTOR, params);
				if (!TextUtils.isEmpty(respond)) {
					Result result = JSONUtils.fromJson(respond, Result.class);
					// Mirrors setInterestedDoctor: yellow background, active icon, the two-space "
					// 关注" label and yellow text, so the next tap follows again.
					if (result != null && result.getCode() == 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								attentionRl.setBackgroundResource(R.drawable.yellow2_white_rectangle_shape);
								Drawable drawable = getResources().getDrawable(R.drawable.icon_add_attention);
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
								attentionTv.setCompoundDrawables(drawable, null, null, null);
								attentionTv.setText("  关注");
								attentionTv.setTextColor(DocInfoActivity.this.getResources().getColor(R.color.yellow));
							}
						});
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(mContext, "操作失败！", Toast.LENGTH_LONG).show();
							}
						});
					}
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(mContext, "操作失败！", Toast.LENGTH_LONG).show();
						}
					});
				}
				CustomDialogUtil.dismissDialog();
			}
		}.start();
	}

	/**
	 * 获取医生详情
	 */
	private void getDoctorDetail() {
		CustomDialogUtil.showDialog(mContext);
		new Thread() {
			@Override
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("doctorID", doctor.getDoctorID());
				String respond = HttpUtils.jsonStrRequest(UrlConstants.URL_GETDOCTORDETAIL, params);
				if (!TextUtils.isEmpty(respond)) {
					Result result = JSONUtils.fromJson(respond, Result.class);
					if (result != null && result.getCode() == 0) {
						// Assigned on the worker thread before the UI Runnable is posted, so the
						// Runnable and later click handlers see the loaded detail.
						doctorDetail = result.getData(DoctorDetail.class);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								int imageId;
								int backgroundResId;
								String tagTx;
								// isBool 0 means not followed and any other value followed; only
								// the followed branch sets a text colour, so the not-followed
								// branch keeps whatever colour the label already has.
								if (doctorDetail.getIsBool() == 0) {// 未关注
									imageId = R.drawable.icon_add_attention;
									backgroundResId = R.drawable.yellow2_white_rectangle_shape;
									tagTx = "  关注";
								} else {// 关注
									imageId = R.drawable.icon_add_attention_disable;
									backgroundResId = R.drawable.gray2_white_rectangle_shape;
									tagTx = "取消关注";
									attentionTv.setTextColor(Color.parseColor("#dcd9d9"));
								}
								attentionRl.setBackgroundResource(backgroundResId);
								Drawable drawable = getResources().getDrawable(imageId);
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
								attentionTv.setCompoundDrawables(drawable, null, null, null);
								attentionTv.setText(tagTx);
								// The message icon is disabled only for iTSwitch 0, while the
								// phone icon is enabled only for tHSwitch exactly 1.
								if (doctorDetail.getiTSwitch() == 0) {
									textImgIv.setImageResource(R.drawable.icon_doc_info_message_disable);
								} else {
									textImgIv.setImageResource(R.drawable.icon_doc_info_message);
								}
								if (doctorDetail.gettHSwitch() == 1) {
									phoneIv.setImageResource(R.drawable.icon_phone);
								} else {
									phoneIv.setImageResource(R.drawable.icon_phone_disable);
								}
								// Fees get a currency prefix and unit suffix, for example a fee
								// "30" shows as "￥30元/次", and the phone fee uses a per-minute
								// unit; empty fees show nothing.
								imageTextFeeTv.setText(TextUtils.isEmpty(doctorDetail.getImageTextFee()) ? "" : "￥" + doctorDetail.getImageTextFee() + "元/次");
								telephoneFeeTv.setText(TextUtils.isEmpty(doctorDetail.getTelephoneFee()) ? "" : "￥" + doctorDetail.getTelephoneFee() + "元/分钟");
								tv_docDeatails.setText(TextUtils.isEmpty(doctorDetail.getSpeciality()) ? "" : doctorDetail.getSpeciality());
								recommendIndexTv.setText(TextUtils.isEmpty(doctorDetail.getRecommendIndex()) ? "" : doctorDetail.getRecommendIndex());
								serviceTv.setText(TextUtils.isEmpty(doctorDetail.getService()) ? "" : doctorDetail.getService());
								techniqueTv.setText(TextUtils.isEmpty(doctorDetail.getTechnique()) ? "" : doctorDetail.getTechnique());
								nameTv.setText(doctor.getUserName());
								// The overlay price falls back to "0" with no unit when the fee is
								// empty, otherwise for example "30元/次".
								priceTv.setText(TextUtils.isEmpty(doctorDetail.getImageTextFee()) ? "0" : doctorDetail.getImageTextFee() + "元/次");
								// 设置评论listview的数据
								docInfoCommentAdapter = new CommentAdapter(mContext, doctorDetail.getgList(), ProCommentsActiity.PAGE_TYPE_DOC);
								commentListView.setAdapter(docInfoCommentAdapter);
								// appCount is shown in parentheses, for example 12 becomes "(12)".
								commentCountTv.setText("(" + doctorDetail.getAppCount() + ")");
							}
						});
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(mContext, "未获取到详情！", Toast.LENGTH_LONG).show();
							}
						});
					}
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(mContext, "未获取到详情！", Toast.LENGTH_LONG).show();
						}
					});
				}
				CustomDialogUtil.dismissDialog();
			}
		}.start();
	}

	/**
	 * 获取医生评论
	 */
	private void getDoctorappraise() {
		CustomDialogUtil.showDialog(mContext);
		new Thread() {
			@Override
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("doctorID", doctor.getDoctorID());
				String respond = HttpUtils.jsonStrRequest(UrlConstants.URL_GETDOCTORAPPRAISE, params);
				if (!TextUtils.isEmpty(respond)) {
					Result result = JSONUtils.fromJson(respond, Result.class);
					// On failure the dialog closes silently and meCommentData stays null, so the
					// next tap on commentRl tries again.
					if (result != null && result.getCode() == 0) {
						meCommentData = result.getData(MeCommentData.class);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Intent commentintent = new Intent(mContext, ProCommentsActiity.class);
								commentintent.putExtra("comment", meCommentData);
								commentintent.putExtra("pageType", ProCommentsActiity.PAGE_TYPE_DOC);
								startActivity(commentintent);
							}
						});
					}
				}
				CustomDialogUtil.dismissDialog();
			}
		}.start();
	}

	@Override
	public void onBackPressed() {
		// Back first hides the purchase overlay if it is showing, and leaves the screen only when
		// the overlay is already hidden.
		if (popRl.getVisibility() == View.VISIBLE) {
			popRl.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from PayActivity opens the chat, with the same chat ID the
		// image-text button uses.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PAY) {
			Intent intent = new Intent(mContext, ChatActivity.class);
			intent.putExtra("userId", doctor.getChatQQ());
			mContext.startActivity(intent);
		}
	}
}
