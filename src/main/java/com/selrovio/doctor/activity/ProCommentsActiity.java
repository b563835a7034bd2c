/*
 * Shows the comments passed in as a MeCommentData extra under four tabs, all, good, common and
 * bad, each labeled with its count. One comments list is shared with the CommentAdapter, so each
 * tab tap clears and refills it from the good, middle or bad sublist and then notifies the
 * adapter. setTab recolors the tabs to mark the chosen one.
 */
package com.selrovio.doctor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovio.doctor.R;
import com.selrovio.doctor.adapter.CommentAdapter;
import com.selrovio.doctor.entity.MeComment;
import com.selrovio.doctor.entity.MeCommentData;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.utils.CommonUtils;

import java.util.ArrayList;

public class ProCommentsActiity extends BaseActivity implements View.OnClickListener {
	private TextView allTv;
	private TextView goodTv;
	private TextView commonTv;
	private TextView badTv;
	private ListView commentLv;

	private ArrayList<TextView> textViews;

	private CommentAdapter commentAdapter;
	private ArrayList<MeComment> comments;

	private MeCommentData commentData;

	private Result result;

	/**
	 * Passed to CommentAdapter as the page type; without a pageType extra the page defaults to
	 * PAGE_TYPE_DOC.
	 */
	public static final int PAGE_TYPE_DOC = 0;
	public static final int PAGE_TYPE_PRO = 1;

	int pageType = PAGE_TYPE_DOC;

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before setContentView and initViews because initViews dereferences commentData at
		// once, so a missing extra fails there.
		commentData = (MeCommentData) getIntent().getSerializableExtra("comment");
		pageType = getIntent().getIntExtra("pageType", PAGE_TYPE_DOC);
		setContentView(R.layout.activity_product_comments);
		initViews();

		// Case 0 rewrites the four counts and appends only the good list to comments; case 1 shows
		// a no-comments toast.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					allTv.setText("全部(" + commentData.getAppCount() + ")");
					goodTv.setText("好评(" + commentData.getAppGood() + ")");
					badTv.setText("差评(" + commentData.getAppBad() + ")");
					commonTv.setText("中评(" + commentData.getAppCommon() + ")");
					comments.addAll(commentData.getgList());
					commentAdapter.notifyDataSetChanged();
					break;
				case 1:
					Toast.makeText(mContext, "没有评论！", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		};

	}

	private void initViews() {
		CommonUtils.initTitle(this, true, false, false, "全部评价", "", -1);

		allTv = findTextViewById(R.id.allTv);
		goodTv = findTextViewById(R.id.goodTv);
		commonTv = findTextViewById(R.id.commonTv);
		badTv = findTextViewById(R.id.badTv);
		commentLv = findListViewById(R.id.commentLv);

		// The all view lists good, then common (mList), then bad comments, the same order onClick
		// rebuilds for allTv.
		comments = new ArrayList<MeComment>();
		comments.addAll(commentData.getgList());
		comments.addAll(commentData.getmList());
		comments.addAll(commentData.getbList());
		commentAdapter = new CommentAdapter(mContext, comments, pageType);
		commentLv.setAdapter(commentAdapter);

		allTv.setOnClickListener(this);
		goodTv.setOnClickListener(this);
		commonTv.setOnClickListener(this);
		badTv.setOnClickListener(this);

		// textViews holds the four tabs in display order so setTab can recolor them by view id.
		textViews = new ArrayList<TextView>();
		textViews.add(allTv);
		textViews.add(goodTv);
		textViews.add(commonTv);
		textViews.add(badTv);
		allTv.setText("全部(" + commentData.getAppCount() + ")");
		goodTv.setText("好评(" + commentData.getAppGood() + ")");
		badTv.setText("差评(" + commentData.getAppBad() + ")");
		commonTv.setText("中评(" + commentData.getAppCommon() + ")");
	}

	@Override
	public void onClick(View v) {
		// The highlight is updated before the list; an id outside the four tabs leaves every tab
		// shown as unselected.
		setTab(v.getId());
		switch (v.getId()) {
		case R.id.allTv:
			comments.clear();
			comments.addAll(commentData.getgList());
			comments.addAll(commentData.getmList());
			comments.addAll(commentData.getbList());
			break;
		case R.id.goodTv:
			comments.clear();
			comments.addAll(commentData.getgList());
			break;
		case R.id.commonTv:
			comments.clear();
			comments.addAll(commentData.getmList());
			break;
		case R.id.badTv:
			comments.clear();
			comments.addAll(commentData.getbList());
			break;
		default:
			break;
		}
		// The adapter holds this same comments list, so notifying it is enough for the ListView to
		// show the refilled items.
		commentAdapter.notifyDataSetChanged();

	}

	/**
	 * The tab whose id matches is drawn gray on the divider color and every other tab orange on
	 * white; tapping goodTv leaves allTv, commonTv and badTv orange.
	 */
	private void setTab(int id) {
		for (int i = 0; i < textViews.size(); i++) {
			TextView textView = textViews.get(i);
			if (id == textView.getId()) {
				textView.setTextColor(getResources().getColor(R.color.doc_details_gray));
				textView.setBackgroundColor(getResources().getColor(R.color.diver_line_color));
			} else {
				textView.setTextColor(getResources().getColor(R.color.orange));
				textView.setBackgroundColor(getResources().getColor(R.color.white));
			}
		}
	}
}
