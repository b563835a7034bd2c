/*
 * Runs the shop side of the app against the seeded server: an order submitted from the cart with
 * address, invoice and freight, and the address book with its province and city wheels. It also
 * covers orders to receive, rate and send, the Me tab entries, feedback with a picture upload, the
 * freight rules, order paging and the payment answer. Screens opened for a result are driven by
 * tapping, opening the next started intent and handing the result back by hand through answer or
 * receiveResult. Outcomes are checked both on screen and in the server's JSON tables, which are
 * read through str so that a missing key gives an empty string.
 */
package com.selrovio.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selrovio.doctor.activity.AddressManagerActivity;
import com.selrovio.doctor.activity.LogisticsActivity;
import com.selrovio.doctor.activity.MainActivity;
import com.selrovio.doctor.activity.OrderListActivity;
import com.selrovio.doctor.activity.OrderPublishCommentActivity;
import com.selrovio.doctor.activity.OrderdetailsActivity;
import com.selrovio.doctor.activity.PayActivity;
import com.selrovio.doctor.activity.ShopCartActivity;
import com.selrovio.doctor.activity.SubmitOrderActivity;
import com.selrovio.doctor.activity.SystemSettingActivity;
import com.selrovio.doctor.activity.TipsActivity;
import com.selrovio.doctor.app.BaseApplication;
import com.selrovio.doctor.entity.Address;
import com.selrovio.doctor.entity.Order;
import com.selrovio.doctor.entity.User;
import com.selrovio.doctor.pay.zfb.PayResult;
import com.selrovio.doctor.widget.SelectDateDialog.wheel.views.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Submitting an order, orders by status, the Me tab, feedback; and the rules they rest on. */
public class OrderTest extends AppTestBase {

	@Test
	public void submitOrderFromCartWithAddressInvoiceAndFreight() throws Exception {
		signIn();
		((BaseApplication) RuntimeEnvironment.getApplication()).address = "广东省广州市天河区";
		ShopCartActivity cart = launch(ShopCartActivity.class);
		ListView cartLv = cart.findViewById(R.id.cartLv);
		waitUntil("the cart", () -> cartLv.getCount() == 2);
		// settle lets the list lay out its rows so that getChildAt(0) exists. Only the first of
		// the two cart rows is checked.
		settle();
		cartLv.getChildAt(0).findViewById(R.id.titleCbx).performClick();
		cart.findViewById(R.id.chekInBtn).performClick();
		Activity submit = openNext();
		// The total of the one checked item, before freight.
		assertEquals("￥25.00", text(submit, R.id.totalPriceTv));
		// Confirming the submit with no address chosen is refused.
		confirm(submit, R.id.submitBtn, "提交");
		assertEquals("请选择收货地址！", toast());
		submit.findViewById(R.id.addressRl).performClick();
		Activity book = openNext();
		ListView addressLv = book.findViewById(R.id.addressLv);
		waitUntil("the address book", () -> addressLv.getCount() == 1);
		// The address book, opened for a result, finishes once a row is picked, and answer passes
		// its result back.
		addressLv.performItemClick(view(addressLv, 0), 0, 0);
		answer(submit, book);
		assertEquals("广东省广州市天河区体育西路103号", text(submit, R.id.addressTv));
		// The chosen address is in the same province as the app's address and the total is under
		// 100, so the freight is 10.
		assertEquals("￥10", text(submit, R.id.freightTv));
		// A save with the box checked but no title is refused. Then a personal title and content
		// list item 1 are chosen, and the save inside invoice sends them back.
		invoice(submit, inv -> {
			inv.findViewById(R.id.needInvoiceCbx).performClick();
			inv.findViewById(R.id.saveBtn).performClick();
			assertEquals("请输入发票抬头!", toast());
			((EditText) inv.findViewById(R.id.personEt)).setText("张三");
			inv.findViewById(R.id.invoiceIdTv).performClick();
			((ListView) inv.findViewById(R.id.listView)).performItemClick(null, 1, 1);
		});
		// The invoice summary reads as type, title and content joined by dashes.
		assertEquals("个人-张三-药品", text(submit, R.id.invoiceTv));
		// reopened with the invoice, unchecking "need invoice" removes it
		invoice(submit, inv -> {
			assertEquals("张三", text(inv, R.id.personEt));
			inv.findViewById(R.id.needInvoiceCbx).performClick();
		});
		assertEquals("不需要发票", text(submit, R.id.invoiceTv));
		// The company type with content list item 2.
		invoice(submit, inv -> {
			inv.findViewById(R.id.needInvoiceCbx).performClick();
			inv.findViewById(R.id.companyCbx).performClick();
			((EditText) inv.findViewById(R.id.companyEt)).setText("某某公司");
			((ListView) inv.findViewById(R.id.listView)).performItemClick(null, 2, 2);
		});
		assertEquals("公司-某某公司-医疗器械", text(submit, R.id.invoiceTv));
		confirm(submit, R.id.submitBtn, "提交");
		// A one-element array lets the lambda keep the intent it found.
		Intent[] next = new Intent[1];
		waitUntil("the unpaid orders", () -> (next[0] = nextIntent()) != null);
		assertEquals(OrderListActivity.class.getName(), next[0].getComponent().getClassName());
		// Status 1 marks the order as unpaid.
		assertEquals(1, next[0].getIntExtra("status", 0));
		// The new order is the fifth row of the table. paySum 25.00 excludes the freight 10,
		// invoiceType 2 is the company choice, and invoiceID 3 comes from list item 2. One of the
		// two cart rows is left.
		JsonObject o = server.table("orders").get(4);
		assertEquals("25.00|10|2|某某公司|3|1", String.join("|", str(o, "paySum"), str(o, "transitPay"), str(o, "invoiceType"),
				str(o, "invoiceTitle"), str(o, "invoiceID"), str(o, "status")));
		assertEquals(1, server.table("carts").size());
	}

	@Test
	public void addressBookCreatesEditsAndDeletesWithProvinceCityWheel() throws Exception {
		meTab().findViewById(R.id.addressRl).performClick();
		// The book is built through its controller so that pause and resume can later make it
		// reload after the create and edit screens finish.
		ActivityController<AddressManagerActivity> book = Robolectric.buildActivity(AddressManagerActivity.class, nextIntent()).setup();
		ListView lv = book.get().findViewById(R.id.addressLv);
		waitUntil("the seeded address", () -> lv.getCount() == 1);
		book.get().findViewById(R.id.createLl).performClick();
		Activity create = openNext();
		assertEquals("新建收货地址", text(create, R.id.headTitleTv));
		((EditText) create.findViewById(R.id.nameEt)).setText("李四");
		((EditText) create.findViewById(R.id.phoneEt)).setText("13900001111");
		create.findViewById(R.id.saveBtn).performClick();
		assertEquals("收货地址不能为空！", toast());
		// Province 5 and city 1 on the wheels give the region shown just below. The detail text is
		// appended to it in the list.
		pickRegion(create, 5, 1);
		assertEquals("江苏苏州", text(create, R.id.addressTv));
		((EditText) create.findViewById(R.id.detailsAddressEt)).setText("工业园区星湖街1号");
		create.findViewById(R.id.saveBtn).performClick();
		waitUntil("the new address saved", create::isFinishing);
		// The count of two that is awaited below appears only after this pause and resume.
		book.pause().resume();
		waitUntil("two addresses", () -> lv.getCount() == 2);
		assertEquals("江苏苏州工业园区星湖街1号", text(view(lv, 1), R.id.addressTv));
		view(lv, 1).findViewById(R.id.edit).performClick();
		Activity edit = openNext();
		assertEquals("编辑收货地址|李四|江苏苏州工业园区星湖街1号", text(edit, R.id.headTitleTv) + "|" + text(edit, R.id.nameEt) + "|"
				+ text(edit, R.id.addressTv));
		pickRegion(edit, 4, 1);
		((EditText) edit.findViewById(R.id.detailsAddressEt)).setText("福田路8号");
		edit.findViewById(R.id.saveBtn).performClick();
		waitUntil("the edited address saved", edit::isFinishing);
		// The edit replaced the second address's text in place on the server.
		assertEquals("广东深圳福田路8号", str(server.table("addresses").get(1), "address"));
		book.pause().resume();
		waitUntil("two addresses, the edited one in place of the old", () -> lv.getCount() == 2);
		// Deleting asks in a dialog, and tap presses its delete button. Only the edited address
		// remains, on screen and on the server.
		view(lv, 0).findViewById(R.id.delete).performClick();
		tap("删除");
		waitUntil("the seeded one deleted", () -> lv.getCount() == 1);
		assertEquals("[广东深圳福田路8号]",
				server.table("addresses").stream().map(a -> str(a, "address")).collect(Collectors.toList()).toString());
		// only the name edited: the address is kept as it was
		view(lv, 0).findViewById(R.id.edit).performClick();
		// With only the name changed, the stored address text must stay the one set by the earlier
		// edit.
		edit = openNext();
		((EditText) edit.findViewById(R.id.nameEt)).setText("李小四");
		edit.findViewById(R.id.saveBtn).performClick();
		waitUntil("the new name saved", edit::isFinishing);
		JsonObject a = server.table("addresses").get(0);
		assertEquals("1|李小四|广东深圳福田路8号", server.table("addresses").size() + "|" + str(a, "name") + "|" + str(a, "address"));
	}

	@Test
	public void ordersToReceiveTrackReturnAndConfirm() throws Exception {
		// A copy of the order to receive, with a new id and no express entry, gives a second row
		// with no parcel to track.
		JsonObject copy = server.table("orders").get(1).deepCopy();
		copy.addProperty("orderID", "20171125142040009");
		copy.remove("express");
		server.table("orders").add(copy);
		meTab().findViewById(R.id.receiveRl).performClick();
		Activity list = openNext();
		ListView lv = list.findViewById(R.id.orderLv);
		waitUntil("two orders to receive", () -> lv.getCount() == 2);
		assertEquals("待收货订单", text(list, R.id.headTitleTv));
		View first = view(lv, 0);
		// Row 0 shows the shipped status and a total that includes the freight of 10.
		assertEquals("卖家已发货|共1件商品 合计：¥98.00（含运费¥10）", text(first, R.id.statusTv) + "|" + text(first, R.id.orderInfoTv));
		first.findViewById(R.id.expressBtn).performClick();
		Activity track = openNext();
		assertTrue(track instanceof LogisticsActivity);
		ListView trackLv = track.findViewById(R.id.listview);
		waitUntil("the parcel track", () -> trackLv.getCount() == 3);
		assertEquals("顺丰速运 SF1012345678901", text(track, R.id.companyTv) + " " + text(track, R.id.expressNumberTv));
		view(lv, 1).findViewById(R.id.expressBtn).performClick();
		openNext();
		// The copy has no express data, so tracking it ends in a toast.
		waitUntil("no track for the copy", () -> "未取到物流信息！".equals(toast()));
		// Confirming receipt removes the row and sets the order's server status to 4. Returning
		// the copy empties the list, and because copy is the very object added to the table, its
		// status of 6 is read from it directly.
		first.findViewById(R.id.receiveBtn).performClick();
		waitUntil("the received order gone", () -> lv.getCount() == 1);
		assertEquals("操作成功！", toast());
		assertEquals("4", str(server.table("orders").get(1), "status"));
		view(lv, 0).findViewById(R.id.returnBtn).performClick();
		waitUntil("the returned order gone", () -> lv.getCount() == 0);
		assertEquals("6", str(copy, "status"));
	}

	@Test
	public void ratingAnOrderPublishesEachMedicineWithDetails() throws Exception {
		meTab().findViewById(R.id.commentRl).performClick();
		Activity list = openNext();
		ListView lv = list.findViewById(R.id.orderLv);
		waitUntil("the order to rate", () -> lv.getCount() == 1);
		View order = view(lv, 0);
		((ListView) order.findViewById(R.id.medchineLv)).performItemClick(null, 1, 1);
		Activity details = openNext();
		assertTrue(details instanceof OrderdetailsActivity);
		waitUntil("the order details", () -> text(details, R.id.nameTv).equals("张三"));
		// The details show a company invoice, a total of 40.50 and 2 medicines.
		assertEquals("公司-广州某某科技有限公司-明细|￥40.50|2", text(details, R.id.invoiceTv) + "|" + text(details, R.id.totalPriceTv) + "|"
				+ ((ListView) details.findViewById(R.id.medicineLv)).getCount());
		order.findViewById(R.id.commentBtn).performClick();
		Activity rate = openNext();
		// settle lets the pager make its pages before page looks for them by name.
		settle();
		View page = page(rate, "感冒灵颗粒");
		page.findViewById(R.id.goodRbtn).performClick();
		settle();
		((ViewGroup) page.findViewById(R.id.commonWordGv)).getChildAt(1).performClick();
		((EditText) page.findViewById(R.id.inputEt)).setText("还可以");
		rate.findViewById(R.id.menuTv).performClick();
		waitUntil("the rating published", () -> "已发表！".equals(toast()));
		// the untouched medicine gets the default rating 1 and no text
		assertEquals("[1|还可以|2|12, 18||1|]", server.table("medicineRatings").stream().filter(r -> str(r, "orderID").equals("20171118101200003"))
				.map(r -> String.join("|", str(r, "medicineID"), str(r, "appContent"), str(r, "appResult"), str(r, "itemID")))
				.collect(Collectors.toList()).toString());
		// Status 5 marks the order as rated.
		assertEquals("5", str(server.table("orders").get(2), "status"));
		// Publishing the same order a second time is refused with a toast.
		rate.findViewById(R.id.menuTv).performClick();
		waitUntil("a second rating refused", () -> "未发表，请稍后重试！".equals(toast()));
		// five medicines: the first page, made again after a visit to the last, still offers its phrases
		JsonObject five = server.table("orders").get(2).deepCopy();
		// Three more copies of medicine 1 give five pages. Jumping to page 4 and back makes the
		// pager build page 0 again, whose phrase grid must again hold 6 phrases.
		for (int i = 0; i < 3; i++) {
			five.getAsJsonArray("medichine").add(five.getAsJsonArray("medichine").get(1));
		}
		Activity big = launch(OrderPublishCommentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				OrderPublishCommentActivity.class).putExtra("order", new Gson().fromJson(five, Order.class)));
		ViewPager pager = big.findViewById(R.id.viewpager);
		pager.setCurrentItem(4, false);
		settle();
		pager.setCurrentItem(0, false);
		settle();
		assertEquals(6, ((GridView) page(big, "感冒灵颗粒").findViewById(R.id.commonWordGv)).getCount());
	}

	@Test
	public void meTabShowsTheUserAndOpensEachEntry() throws Exception {
		// The user comes from the first seeded user. The stored user_name and the small 4x4
		// userPhoto must give way to that user's name and the server's 120px picture.
		BaseApplication.user = new Gson().fromJson(server.table("users").get(0), User.class);
		// left by registering another account and by the login screen before this login
		BaseApplication.editor.putString("user_name", "李四").commit();
		BaseApplication.userPhoto = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		MainActivity main = meTab();
		assertEquals("张三|13800138000", text(main, R.id.nameTv) + "|" + text(main, R.id.phoneTv));
		ImageView photo = main.findViewById(R.id.photoIv);
		waitUntil("the user's own photo (the server's 120px picture)", () -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 120);
		// The eight rows map in order to eight screens. The four order rows carry titles and
		// status 1 to 4, checked together as the title followed by the number.
		int[] rows = {R.id.payRl, R.id.sendRl, R.id.receiveRl, R.id.commentRl, R.id.addressRl, R.id.cartRl, R.id.tipsRl, R.id.settingRl};
		Class<?>[] screens = {OrderListActivity.class, OrderListActivity.class, OrderListActivity.class, OrderListActivity.class,
				AddressManagerActivity.class, ShopCartActivity.class, TipsActivity.class, SystemSettingActivity.class};
		String[] titles = {"待付款订单", "待发货订单", "待收货订单", "待评价订单"};
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			Intent next = nextIntent();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			if (i < 4) {
				assertEquals(titles[i] + (i + 1), next.getStringExtra("title") + next.getIntExtra("status", 0));
			}
		}
		main.findViewById(R.id.sendRl).performClick();
		Activity list = openNext();
		ListView lv = list.findViewById(R.id.orderLv);
		// The list for orders to send holds one seeded order, checked by its id and waiting
		// status.
		waitUntil("the order to send", () -> lv.getCount() == 1);
		assertEquals("20171128093015001 等待卖家发货", text(view(lv, 0), R.id.orderIdTv) + " " + text(view(lv, 0), R.id.statusTv));
	}

	@Test
	public void feedbackWithAPictureUpload() throws Exception {
		meTab().findViewById(R.id.tipsRl).performClick();
		Activity tips = openNext();
		assertEquals(PHONE, text(tips, R.id.phoneEt));
		tips.findViewById(R.id.submitBtn).performClick();
		assertEquals("请输入意见内容！", toast());
		((EditText) tips.findViewById(R.id.tipsEt)).setText("药品能否送货上门？");
		// The counter shows what is left of 500 characters: the text has 9, so 500 - 9 = 491.
		assertEquals("(还可以输入491个字)", text(tips, R.id.leftCountTv));
		ImageView addPic = tips.findViewById(R.id.addPicIv);
		Drawable plus = addPic.getDrawable();
		addPic.performClick();
		// The picker is started for a result. Its answer carries a 16x16 PNG written here, under
		// photo_path.
		Intent pick = shadowOf(tips).getNextStartedActivityForResult().intent;
		File png = File.createTempFile("photo", ".png");
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(tips).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_path", png.getPath()));
		// The image view's drawable changes from the plus icon once the upload is done, and the
		// server then holds one picture whose path ends in .png.
		waitUntil("the picture shown", () -> addPic.getDrawable() != plus);
		assertEquals(1, server.pictures.size());
		String path = server.pictures.keySet().iterator().next();
		assertTrue(path.endsWith(".png"));
		((EditText) tips.findViewById(R.id.phoneEt)).setText("");
		tips.findViewById(R.id.submitBtn).performClick();
		waitUntil("the feedback sent", tips::isFinishing);
		assertEquals("意见已提交！", toast());
		JsonObject f = server.table("feedback").get(0);
		assertEquals("药品能否送货上门？|" + PHONE + "|" + path, str(f, "message") + "|" + str(f, "telephone") + "|" + str(f, "imgUrl"));
	}

	@Test
	public void freightIsFreeFromHundredElseTenInTheProvinceElseFifteen() throws Exception {
		((BaseApplication) RuntimeEnvironment.getApplication()).address = "广东省深圳市福田区";
		// With the user in the same province: a total of 100 ships free anywhere, while 99.99
		// costs 10 within the province and 15 elsewhere.
		assertEquals("￥0", freight(100.0, "北京市朝阳区1号"));
		assertEquals("￥10", freight(99.99, "广东省广州市天河区1号"));
		assertEquals("￥15", freight(99.99, "北京市朝阳区1号"));
	}

	@Test
	public void ordersPageByTenFooterLoadsTheRestAndHeaderStartsAgain() throws Exception {
		signIn();
		// Fifteen unpaid orders with ids ending a to o. The first page stops at 10 and the second
		// brings 5, so the seeded orders add none to this list.
		for (int i = 0; i < 15; i++) {
			JsonObject o = server.table("orders").get(0).deepCopy();
			o.addProperty("orderID", "2017112809301510" + (char) ('a' + i));
			o.addProperty("status", 1);
			server.table("orders").add(o);
		}
		Activity list = launch(OrderListActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class)
				.putExtra("title", "待付款订单").putExtra("status", 1));
		ListView lv = list.findViewById(R.id.orderLv);
		ViewGroup pull = list.findViewById(R.id.main_pull_refresh_view);
		// The footer is the pull view's last child, and it must be hidden after a page ends or
		// fails.
		View footer = pull.getChildAt(pull.getChildCount() - 1);
		waitUntil("the first page", () -> lv.getCount() == 10);
		pullUpWithALayoutBeforeTheReply(pull, lv);
		waitUntil("the last, partial page", () -> lv.getCount() == 15);
		assertEquals(View.GONE, footer.getVisibility());
		pullUp(pull, lv);
		waitUntil("no more orders", () -> "没有更多订单！".equals(toast()));
		assertEquals(15, lv.getCount());
		lv.setSelection(0);
		settle();
		// Dragging down from the top pulls the header, which reloads from page 1 and drops the
		// list back to 10 rows.
		drag(pull, 100, 300);
		waitUntil("page 1 again", () -> lv.getCount() == 10);
		pullUp(pull, lv);
		waitUntil("the last page again", () -> lv.getCount() == 15);
		// a failed page closes the footer and comes on the next pull
		lv.setSelection(0);
		settle();
		drag(pull, 100, 300);
		waitUntil("page 1 once more", () -> lv.getCount() == 10);
		// An empty user_id makes the page request fail. Signing in again lets the next pull load
		// that same page, reaching 15.
		BaseApplication.editor.putString("user_id", "").commit();
		pullUp(pull, lv);
		waitUntil("the failed page", () -> "获取订单失败！".equals(toast()));
		assertEquals(View.GONE, footer.getVisibility());
		signIn();
		pullUp(pull, lv);
		waitUntil("the failed page after all", () -> lv.getCount() == 15);
	}

	@Test
	public void paymentStandInAnswersUnpaidAndResultsParse() throws Exception {
		// PayResult reads key={value} pairs split by ;, whatever their order, and a null string
		// gives an empty status.
		PayResult ok = new PayResult("resultStatus={9000};memo={处理成功};result={success=\"true\"}");
		assertEquals("9000|success=\"true\"", ok.getResultStatus() + "|" + ok.getResult());
		assertEquals("8000", new PayResult("result={};resultStatus={8000};memo={}").getResultStatus());
		assertEquals("", new PayResult(null).getResultStatus());
		signIn();
		JsonObject o = server.table("orders").get(0);
		o.addProperty("status", 1);
		// paySum 10.01 plus transitPay 10 shows as 20.01 on the pay screen.
		o.addProperty("paySum", "10.01");
		o.addProperty("transitPay", 10);
		Activity list = launch(OrderListActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class)
				.putExtra("title", "待付款订单").putExtra("status", 1));
		ListView lv = list.findViewById(R.id.orderLv);
		waitUntil("the unpaid order", () -> lv.getCount() == 1);
		view(lv, 0).findViewById(R.id.payBtn).performClick();
		Activity pay = openNext();
		assertTrue(pay instanceof PayActivity);
		assertEquals("20.01元 20171128093015001", text(pay, R.id.priceTv) + " " + text(pay, R.id.orderIdTv));
		CheckBox zfb = pay.findViewById(R.id.pay_zfb_Cb);
		// The option starts checked, so this click unchecks it and paying is refused. The second
		// click checks it again.
		zfb.performClick();
		pay.findViewById(R.id.bt_pay).performClick();
		assertEquals("请选择支付方式！", toast());
		zfb.performClick();
		pay.findViewById(R.id.bt_pay).performClick();
		// The payment ends as failed: the button is enabled again, the screen stays open and the
		// order stays at status 1.
		waitUntil("the payment answer", () -> "支付失败".equals(toast()));
		assertTrue(pay.findViewById(R.id.bt_pay).isEnabled());
		assertFalse(pay.isFinishing());
		assertEquals("1", str(o, "status"));
	}

	// ---- helpers

	private static String str(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsString() : "";
	}

	private static void confirm(Activity a, int id, String button) {
		a.findViewById(id).performClick();
		tap(button);
	}

	/** Hands the result of a screen opened for a result back to the one that opened it, as the system does when it finishes. */
	private static void answer(Activity from, Activity to) {
		assertTrue(to.isFinishing());
		// The finished screen's own intent is passed as the request, with its result code and
		// data.
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	/**
	 * Opens the invoice screen, runs the given taps, saves, and hands the result back to the
	 * submit screen.
	 */
	private void invoice(Activity submit, Consumer<Activity> taps) throws Exception {
		submit.findViewById(R.id.invoiceRl).performClick();
		Activity inv = openNext();
		taps.accept(inv);
		inv.findViewById(R.id.saveBtn).performClick();
		answer(submit, inv);
	}

	private static void pickRegion(Activity a, int province, int city) {
		a.findViewById(R.id.addressTv).performClick();
		// The wheel opens as the newest dialog, and pressing sure after setting both wheels writes
		// the region into addressTv.
		Dialog wheel = ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.wv_province)).setCurrentItem(province);
		((WheelView) wheel.findViewById(R.id.wv_city)).setCurrentItem(city);
		wheel.findViewById(R.id.btn_sure).performClick();
	}

	/** The freight the order screen shows for this total once this delivery address is chosen. */
	private String freight(double paySum, String address) {
		// The submit screen is launched directly with cart id 1, zero transit pay and the given
		// total. The address result is delivered without opening the book.
		Activity submit = launch(SubmitOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubmitOrderActivity.class)
				.putExtra("cartIDList", "1").putExtra("transitPay", "0").putExtra("paySum", paySum));
		submit.findViewById(R.id.addressRl).performClick();
		shadowOf(submit).receiveResult(nextIntent(), Activity.RESULT_OK, new Intent().putExtra("address", new Address("张三", PHONE, address)));
		return text(submit, R.id.freightTv);
	}

	/** The pager page of the rating screen for this medicine. */
	private static View page(Activity rate, String medicine) {
		ViewGroup pager = rate.findViewById(R.id.viewpager);
		// Only the pager's current children are searched, so the page must be one the pager holds
		// at the time, or the AssertionError is thrown.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (text(pager.getChildAt(i), R.id.nameTv).equals(medicine)) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page for " + medicine);
	}
}
