/*
 * Shows one conversation with the peer named by the userId extra and lets the user send text. Each
 * refresh marks the conversation read, reloads the message list from EMChatManager and scrolls to
 * the last row. Refresh runs on resume, after each send, and when a new message from that peer
 * arrives. The new-message listener is registered only between onResume and onPause.
 * MessageAdapter reads the activity's messages field directly, so replacing that list in refresh
 * is enough for the next redraw. isReceived decides whether a row sits on the left or the right,
 * and whether a file row can be tapped.
 */
package com.selrovio.doctor.michat.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.selrovio.doctor.R;
import com.selrovio.doctor.app.BaseApplication;
import com.selrovio.doctor.michat.chat.utils.SmileUtils;
import com.selrovio.doctor.michat.chat.utils.UserUtils;
import com.selrovio.doctor.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页面，extra "userId" 为对方的聊天id（"10000" 为客服）
 */
public class ChatActivity extends BaseActivity implements EMEventListener {
	private String toChatUsername;
	private ListView listView;
	private EditText et_sendmessage;
	/**
	 * Refresh replaces this list as a whole; the adapter and the click listener read this field
	 * each time, never a copy of it.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		toChatUsername = getIntent().getStringExtra("userId");
		// Any peer other than 10000, including a missing extra, gets the doctor-consultation
		// title.
		CommonUtils.initTitle(this, true, false, false, "10000".equals(toChatUsername) ? "客服" : "咨询医生", "", -1);

		listView = (ListView) findViewById(R.id.listView);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		// 点击收到的文件消息：下载并打开
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the current list, which matches the adapter rows because
				// both read the same field.
				EMMessage message = messages.get(position);
				// Only files sent by the peer open; tapping a text row or a file you sent does
				// nothing.
				if (message.getType() == EMMessage.Type.FILE && isReceived(message)) {
					Intent intent = new Intent(ChatActivity.this, ShowNormalFileActivity.class);
					intent.putExtra("msgbody", message.getFileBody());
					startActivity(intent);
				}
			}
		});
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed first, so input made only of spaces counts as empty and is
				// not sent.
				sendText(et_sendmessage.getText().toString().trim());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is active only while resumed; messages that arrive while paused are picked
		// up by the refresh just below.
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
		refresh();
	}

	@Override
	protected void onPause() {
		EMChatManager.getInstance().unregisterEventListener(this);
		super.onPause();
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		// Events for messages from anyone other than the current peer are ignored; refresh touches
		// views, so it is posted to the UI thread.
		if (isReceived((EMMessage) event.getData())) {
			runOnUiThread(new Runnable() {
				public void run() {
					refresh();
				}
			});
		}
	}

	private void sendText(String content) {
		if (content.length() == 0) {
			return;
		}
		// A null current user means there is no chat login, so the send is abandoned and the typed
		// text is kept.
		String me = EMChatManager.getInstance().getCurrentUser();
		if (me == null) {
			Toast.makeText(this, "未登录聊天服务器", Toast.LENGTH_SHORT).show();
			return;
		}
		EMChatManager.getInstance().sendMessage(EMMessage.createTxtMessage(me, toChatUsername, content));
		// The input is cleared and the list reloaded so the message just sent shows at the bottom.
		et_sendmessage.setText("");
		refresh();
	}

	/** 重新读取会话并标为已读 */
	private void refresh() {
		EMChatManager.getInstance().markConversationRead(toChatUsername);
		messages = EMChatManager.getInstance().getMessages(toChatUsername);
		adapter.notifyDataSetChanged();
		// Selecting size minus one scrolls to the newest message.
		listView.setSelection(messages.size() - 1);
	}

	private boolean isReceived(EMMessage message) {
		// A message counts as received only when its sender equals the peer id; a null sender
		// counts as sent.
		return message.getFrom() != null && message.getFrom().equals(toChatUsername);
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every visibility, gravity and text below is set on each call,
			// not only when the row is inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.chat_row_item, parent, false);
			}
			EMMessage message = messages.get(position);
			boolean received = isReceived(message);
			ImageView leftIv = (ImageView) convertView.findViewById(R.id.iv_left_avatar);
			ImageView rightIv = (ImageView) convertView.findViewById(R.id.iv_right_avatar);
			LinearLayout contentLl = (LinearLayout) convertView.findViewById(R.id.contentLl);
			TextView contentTv = (TextView) convertView.findViewById(R.id.tv_chatcontent);

			// 收到的消息头像在左，发出的在右
			leftIv.setVisibility(received ? View.VISIBLE : View.INVISIBLE);
			rightIv.setVisibility(received ? View.INVISIBLE : View.VISIBLE);
			// 自己的头像按登录用户的用户名取
			UserUtils.setUserAvatar(ChatActivity.this, received ? message.getFrom() : BaseApplication.user.getUserName(),
					received ? leftIv : rightIv);
			contentLl.setGravity(received ? Gravity.LEFT : Gravity.RIGHT);
			// Text passes through SmileUtils so that emoticon codes become images; any other type
			// is shown as a file name, with the tap hint only on received rows.
			if (message.getType() == EMMessage.Type.TXT) {
				contentTv.setText(SmileUtils.getSmiledText(ChatActivity.this, message.getText()), TextView.BufferType.SPANNABLE);
			} else {
				contentTv.setText("[文件] " + message.getFileBody().getFileName() + (received ? "（点击打开）" : ""));
			}
			return convertView;
		}
	}
}
