/*
 * Drives one chat session from start to end. It opens a recommended doctor from the find-a-doctor
 * tab and tries to send before and after the EMChatManager login, then feeds incoming text and
 * file messages through receiveMessage. It opens the received file, and then opens a
 * customer-service room from the shop tab. Both rooms use the same chat manager singleton, so the
 * doctor's conversation is checked at the end to still hold its own messages after the service
 * room received one.
 */
package com.selrovio.doctor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.selrovio.doctor.activity.MainActivity;
import com.selrovio.doctor.utils.UrlConstants;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Chat with a doctor or with customer service, and opening a file received in chat. */
public class ChatTest extends AppTestBase {

	@Test
	public void chatWithDoctorAndServiceAndOpenAReceivedFile() throws Exception {
		EMChatManager chat = EMChatManager.getInstance();
		// Logging out first makes the first send fail with the not-logged-in toast, whatever chat
		// session an earlier test may have left behind.
		chat.logout(null);
		MainActivity main = main();
		GridView grid = tab(main, "physicianFragment").findViewById(R.id.gv_recommend);
		waitUntil("the recommended doctors", () -> count(grid) == 4);
		grid.performItemClick(null, 0, 0);
		Activity info = openNext();
		waitUntil("the doctor's details", () -> text(info, R.id.imageTextFeeTv).length() > 0);
		info.findViewById(R.id.chatRl).performClick();
		Activity room = openNext();
		assertEquals("咨询医生", text(room, R.id.headTitleTv));
		((EditText) room.findViewById(R.id.et_sendmessage)).setText("李医生您好");
		room.findViewById(R.id.btn_send).performClick();
		assertEquals("未登录聊天服务器", toast());
		// The chat account is the phone number with 1 appended, as signIn stores it under chatQQ.
		// The callbacks are empty because the send just after does not wait on them.
		chat.login(PHONE + "1", PASSWORD, new EMCallBack() {
			public void onSuccess() {
			}

			public void onProgress(int progress, String status) {
			}

			public void onError(int code, String message) {
			}
		});
		room.findViewById(R.id.btn_send).performClick();
		// An emptied input box is the sign that the second send went through.
		assertEquals("", text(room, R.id.et_sendmessage));
		File local = new File(room.getFilesDir(), "chat/检查报告.png");
		chat.receiveMessage(EMMessage.createTxtMessage("doctor1", PHONE + "1", "您好，请把检查报告发我"));
		chat.receiveMessage(EMMessage.createFileMessage("doctor1", PHONE + "1",
				new FileMessageBody("检查报告.png", UrlConstants.URL + "upload/doctor/1.png", local.getPath(), null)));
		ListView list = room.findViewById(R.id.listView);
		// The three rows are the sent text, the received text and the file row, in arrival order,
		// and no unread count is left while the room is open.
		assertEquals(3, count(list));
		assertEquals("李医生您好", row(list, 0, R.id.tv_chatcontent));
		assertEquals("您好，请把检查报告发我", row(list, 1, R.id.tv_chatcontent));
		assertEquals("[文件] 检查报告.png（点击打开）", row(list, 2, R.id.tv_chatcontent));
		assertEquals(0, chat.getUnreadMsgsCount());
		// Tapping the file row starts a screen that finishes itself and starts an ACTION_VIEW
		// intent on the local file. A length over 100 bytes shows that the file's content arrived
		// from the server's upload path.
		list.performItemClick(null, 2, 2);
		Activity file = openNext();
		waitUntil("the file to open", file::isFinishing);
		Intent open = nextIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(local), open.getData());
		assertTrue(local.length() > 100);
		main.findViewById(R.id.rbt_shop).performClick();
		tab(main, "shopFragment").findViewById(R.id.menuIv).performClick();
		Activity products = openNext();
		products.findViewById(R.id.serviceIv).performClick();
		products.findViewById(R.id.customerserviceLl1).performClick();
		Activity service = openNext();
		assertEquals("客服", text(service, R.id.headTitleTv));
		chat.receiveMessage(EMMessage.createTxtMessage("10000", PHONE + "1", "您好，有什么可以帮您？"));
		ListView serviceList = service.findViewById(R.id.listView);
		assertEquals(1, count(serviceList));
		assertEquals("您好，有什么可以帮您？", row(serviceList, 0, R.id.tv_chatcontent));
		// The doctor conversation still holds its three messages after the service conversation,
		// keyed by sender 10000, received one.
		assertEquals(3, chat.getMessages("doctor1").size());
	}
}
