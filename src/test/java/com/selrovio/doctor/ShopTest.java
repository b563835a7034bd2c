/*
 * Drives the shop screens of the app end to end under Robolectric against the test base's server,
 * whose tables are seeded or edited before the screens load and read back afterwards through
 * inCart. openShop signs in and opens the shop tab, and openType builds on it to open one type's
 * product list, so each test starts from the same first module with three types. The tests then
 * walk the type list, search, product details and cart, and they check badges, totals and server
 * rows, whose values follow from the seeded data.
 */
package com.selrovio.doctor;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.dialog.CustomDialogUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selrovio.doctor.activity.MainActivity;
import com.selrovio.doctor.activity.SearchPageActivity;
import com.selrovio.doctor.activity.SearchProductActivity;
import com.selrovio.doctor.app.BaseApplication;
import com.selrovio.doctor.entity.MeComment;
import com.selrovio.doctor.entity.Medichine;
import com.selrovio.doctor.entity.MedichineType;
import com.selrovio.doctor.entity.ShopCart;
import com.selrovio.doctor.utils.UrlConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Shop tab, product search, product details and cart, with the rules they rest on. */
public class ShopTest extends AppTestBase {

	/** Signs in, opens the shop tab of the main screen and waits for the first module's types. */
	protected View openShop() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.rbt_shop).performClick();
		// A one-element array lets the lambda hand the found tab back out, since a local variable
		// it captures must be effectively final.
		View[] shop = new View[1];
		// The wait ends only when the tab exists and its grid holds the first module's three
		// types, so callers can click any of those positions at once.
		waitUntil("the shop tab", () -> (shop[0] = tab(main, "shopFragment")) != null
				&& ((GridView) shop[0].findViewById(R.id.productGv)).getCount() == 3);
		return shop[0];
	}

	/** Opens the product list of the first module's type at position and waits for its first page. */
	protected Activity openType(int position) throws Exception {
		((GridView) openShop().findViewById(R.id.productGv)).performItemClick(null, position, 0);
		// The wait keeps callers from reading an empty list while the first page is still loading.
		Activity list = openNext();
		waitUntil("the products", () -> ((ListView) list.findViewById(R.id.productLv)).getCount() > 0);
		return list;
	}

	/**
	 * Returns the quantity of the first carts row whose id matches, or 0 when no row does, so a
	 * deleted line and a refused add both read as 0.
	 */
	protected int inCart(int id) {
		for (JsonObject c : server.table("carts")) {
			if (c.get("id").getAsInt() == id) {
				return c.get("quantity").getAsInt();
			}
		}
		return 0;
	}

	// A reused row hides the off-sale tag for a product on sale.
	@Test
	public void shopTabListsTypesPagesProductsAndAddsToCart() throws Exception {
		View shop = openShop();
		ListView kinds = shop.findViewById(R.id.leftKindLv);
		GridView types = shop.findViewById(R.id.productGv);
		assertEquals(3, kinds.getCount());
		kinds.performItemClick(null, 1, 1);
		waitUntil("the second module's types", () -> types.getCount() == 2);
		assertEquals("维生素钙", ((MedichineType) types.getItemAtPosition(0)).getTypeName());
		kinds.performItemClick(null, 0, 0);
		waitUntil("the first module's types", () -> types.getCount() == 3);
		types.performItemClick(null, 1, 0);
		Activity list = openNext();
		ListView products = list.findViewById(R.id.productLv);
		// The first page holds 10 products, and the badge shows the 3 items the server already has
		// in the cart.
		waitUntil("the first page and the cart badge", () -> products.getCount() == 10 && text(list, R.id.cartCountTv).equals("3"));
		pullUpWithALayoutBeforeTheReply(list.findViewById(R.id.main_pull_refresh_view), products);
		// The second page adds 2, giving 12, so the third pull below has nothing left and shows
		// the end-of-list toast.
		waitUntil("the second page", () -> products.getCount() == 12);
		pullUp(list.findViewById(R.id.main_pull_refresh_view), products);
		waitUntil("the end of the list", () -> "没有更多数据！".equals(toast()));
		Adapter adapter = products.getAdapter();
		// The row at position 6 is built fresh and shows the off-sale tag, and the add it allows
		// is refused by the server.
		View row = adapter.getView(6, null, products);
		assertEquals(View.VISIBLE, row.findViewById(R.id.proTagIv).getVisibility());
		row.findViewById(R.id.cartIv).performClick();
		waitUntil("the refusal of an off-sale product", () -> "操作失败!".equals(toast()));
		// Rebinding the same row to position 5 checks that the tag is hidden again, and adding
		// from it raises the badge from 3 to 4.
		row = adapter.getView(5, row, products);
		assertEquals(View.GONE, row.findViewById(R.id.proTagIv).getVisibility());
		row.findViewById(R.id.cartIv).performClick();
		waitUntil("the badge", () -> text(list, R.id.cartCountTv).equals("4"));
		// Only id 10 was added, with quantity 1, while the refused id 11 is still absent from the
		// cart.
		assertEquals(1, inCart(10));
		assertEquals(0, inCart(11));
		// a page whose load failed comes on the next pull
		types.performItemClick(null, 1, 0);
		Activity again = openNext();
		ListView more = again.findViewById(R.id.productLv);
		waitUntil("the first page again", () -> more.getCount() == 10);
		// The offline pull fails, and the next pull must load that same second page, giving 12
		// rather than skipping it.
		pullUpOffline(again.findViewById(R.id.main_pull_refresh_view), more);
		pullUp(again.findViewById(R.id.main_pull_refresh_view), more);
		waitUntil("the second page after all", () -> more.getCount() == 12);
		// a failed type request closes its dialog, and a reply after the user left the shop no longer crashes
		UrlConstants.URL = "http://127.0.0.1:1/";
		kinds.performItemClick(null, 2, 2);
		waitUntil("the dialog closed after a failed request", () -> !CustomDialogUtil.mInstance.isShowing());
		// Restores the base URL to PICURL so the requests that follow reach the server again.
		UrlConstants.URL = UrlConstants.PICURL;
		ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
		left.get().findViewById(R.id.rbt_shop).performClick();
		View[] shopAgain = new View[1];
		waitUntil("a second shop tab", () -> (shopAgain[0] = tab(left.get(), "shopFragment")) != null
				&& count(shopAgain[0].findViewById(R.id.productGv)) == 3);
		// The click and the teardown run in one block synchronized on server, so any server code
		// that locks the same object waits until the activity is destroyed, and the reply arrives
		// only after leaving.
		synchronized (server) {
			((ListView) shopAgain[0].findViewById(R.id.leftKindLv)).performItemClick(null, 1, 1);
			left.pause().stop().destroy();
		}
		// Two types for the second module show that the late reply was still bound, without a
		// crash.
		waitUntil("the types that came after leaving", () -> ((GridView) shopAgain[0].findViewById(R.id.productGv)).getAdapter().getCount() == 2);
		// a reused row of a product without a photo drops the previous product's photo
		server.table("medicines").get(16).addProperty("photoUrl", "");
		Activity two = launch(SearchProductActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchProductActivity.class)
				.putExtra("typeId", "3"));
		ListView twoLv = two.findViewById(R.id.productLv);
		waitUntil("two products", () -> twoLv.getCount() == 2);
		// A fresh row for position 1 loads that product's photo first, so reusing it for the
		// photo-less product can show whether the old picture stays.
		View reused = twoLv.getAdapter().getView(1, null, twoLv);
		ImageView photo = reused.findViewById(R.id.productIv);
		waitUntil("the second product's photo", () -> photo.getDrawable() != null);
		twoLv.getAdapter().getView(0, reused, twoLv);
		assertNull(photo.getDrawable());
	}

	// New suggestions replace the old, and at 20 history entries the oldest is dropped.
	@Test
	public void searchSuggestsKeywordsKeepsHistoryAndShowsResults() throws Exception {
		StringBuilder history = new StringBuilder();
		for (int i = 0; i < 20; i++) {
			history.append("2,旧词").append(i).append(';');
		}
		View shop = openShop();
		// Twenty seeded entries fill the history to its limit, each holding 2 before the comma, so
		// one new search must drop the oldest.
		BaseApplication.editor.putString("keywords", history.toString()).commit();
		shop.findViewById(R.id.menuIv).performClick();
		openNext().findViewById(R.id.searchRl).performClick();
		// The page is built from the started intent through a controller, so it can be paused and
		// resumed later to reload the history.
		ActivityController<SearchPageActivity> page = Robolectric.buildActivity(SearchPageActivity.class, nextIntent()).setup();
		SearchPageActivity s = page.get();
		GridView words = s.findViewById(R.id.searchWordsGv);
		ListView hints = s.findViewById(R.id.keywordLv);
		assertEquals(20, words.getCount());
		s.findViewById(R.id.search_ll).performClick();
		// An empty keyword shows a toast and sends no request.
		assertEquals("关键字不能为空!", toast());
		((EditText) s.findViewById(R.id.search_et)).setText("胶囊");
		s.findViewById(R.id.search_ll).performClick();
		waitUntil("the suggestions", () -> hints.getVisibility() == View.VISIBLE && hints.getCount() > 0);
		assertEquals(7, hints.getCount());
		((EditText) s.findViewById(R.id.search_et)).setText("颗粒");
		s.findViewById(R.id.search_ll).performClick();
		// Waiting for a count other than 7 ensures the second reply has replaced the first list
		// rather than reading the old suggestions.
		waitUntil("the new suggestions", () -> hints.getCount() != 7);
		assertEquals(2, hints.getCount());
		assertEquals("感冒", hints.getItemAtPosition(0));
		hints.performItemClick(null, 0, 0);
		Activity results = openNext();
		ListView found = results.findViewById(R.id.productLv);
		waitUntil("the results", () -> found.getCount() > 0);
		assertEquals(2, found.getCount());
		assertEquals("感冒灵颗粒", ((Medichine) found.getItemAtPosition(0)).getMedicineName());
		// Resuming rereads the history: the new keyword now heads it, the old entries shift down
		// by one, and the entry at index 19 is gone.
		page.pause().resume();
		assertEquals(20, words.getCount());
		assertEquals("感冒", words.getItemAtPosition(0));
		assertEquals("旧词0", words.getItemAtPosition(1));
		assertEquals("旧词18", words.getItemAtPosition(19));
		words.performItemClick(null, 0, 0);
		// The seeded entries hold 2 in the field before the comma, while the entry added by the
		// hint click yields queryID 1.
		assertEquals("1", nextIntent().getStringExtra("queryID"));
	}

	// The badge shows the fetched count, the left arrow wraps to the last of all 5 pages, a second add shows
	// fetched + both quantities.
	@Test
	public void productDetailsShowPicturesCommentsSpecsAndAddToCart() throws Exception {
		JsonArray pictures = new JsonArray();
		for (String p : new String[] {"6_1", "6_2", "1_1", "1_2", "2_1"}) {
			pictures.add("upload/medicine/" + p + ".png");
		}
		// Five pictures on the medicine row at index 5 give the pager five pages for the
		// wrap-around checks.
		server.table("medicines").get(5).add("images", pictures);
		Activity list = openType(1);
		ListView products = list.findViewById(R.id.productLv);
		products.performItemClick(null, 1, 0);
		Activity d = openNext();
		ViewPager pager = d.findViewById(R.id.adGuidePages);
		// A width above zero means the pager's pages are laid out, which the getLeft division
		// below needs.
		waitUntil("pictures, comments and cart", () -> pager.getChildCount() > 0 && pager.getChildAt(0).getWidth() > 0
				&& text(d, R.id.cartCountTv).equals("3") && text(d, R.id.totalCommentTv).length() > 0);
		assertEquals(View.VISIBLE, d.findViewById(R.id.cartCountTv).getVisibility());
		assertEquals("塞来昔布胶囊", text(d, R.id.titleTv));
		// Two reviews, one of them good, give the 50% shown, and the details list shows only one
		// of them.
		assertEquals("累计评价（2）", text(d, R.id.totalCommentTv));
		assertEquals("50%好评", text(d, R.id.goodCommentTv));
		assertEquals(1, ((ListView) d.findViewById(R.id.commentsLv)).getCount());
		View picture = pager.getChildAt(0);
		picture.performClick();
		Activity viewer = openNext();
		assertEquals(5, ((ViewPager) viewer.findViewById(R.id.viewpager)).getAdapter().getCount());
		// Dividing the clicked page's left edge by the pager width gives its page index, so the
		// viewer must open at that same picture.
		assertEquals(picture.getLeft() / pager.getWidth(), ((Gallery) viewer.findViewById(R.id.gallery)).getSelectedItemPosition());
		pager.setCurrentItem(0, false);
		// From page 0 the left arrow wraps to page 4, the last of the 5, and the right arrow wraps
		// back to 0.
		d.findViewById(R.id.leftBtn).performClick();
		assertEquals(4, pager.getCurrentItem());
		d.findViewById(R.id.rightBtn).performClick();
		assertEquals(0, pager.getCurrentItem());
		// Three steps right from 0 give 3, and one step left gives 2, so the arrows move by one
		// page away from the ends.
		for (int i = 0; i < 3; i++) {
			d.findViewById(R.id.rightBtn).performClick();
		}
		assertEquals(3, pager.getCurrentItem());
		d.findViewById(R.id.leftBtn).performClick();
		assertEquals(2, pager.getCurrentItem());
		d.findViewById(R.id.commentHeadRl).performClick();
		Activity comments = openNext();
		ListView commentLv = comments.findViewById(R.id.commentLv);
		assertEquals("全部(2)", text(comments, R.id.allTv));
		comments.findViewById(R.id.allTv).performClick();
		assertEquals(2, commentLv.getCount());
		comments.findViewById(R.id.commonTv).performClick();
		// The medium filter shows the other of the two reviews.
		assertEquals("吃了有点胃不舒服", ((MeComment) commentLv.getItemAtPosition(0)).getAppContent());
		d.findViewById(R.id.detailsRl).performClick();
		Activity spec = openNext();
		waitUntil("the spec sheet", () -> text(spec, R.id.brandNameTv).length() > 0);
		assertEquals("西乐葆", text(spec, R.id.brandNameTv));
		assertEquals("国药准字J20140072", text(spec, R.id.liicenseNumberTv));
		ListView counts = d.findViewById(R.id.buyCountLv);
		d.findViewById(R.id.buyCountTv).performClick();
		// Position 1 in the count list is a quantity of 2, so the badge goes from 3 to 5.
		counts.performItemClick(null, 1, 1);
		d.findViewById(R.id.addCartBtn).performClick();
		waitUntil("the badge", () -> text(d, R.id.cartCountTv).equals("5"));
		d.findViewById(R.id.buyCountTv).performClick();
		counts.performItemClick(null, 2, 2);
		assertEquals("3", text(d, R.id.buyCountTv));
		d.findViewById(R.id.addCartBtn).performClick();
		// Waiting for a change from 5 ensures the second reply arrived, after which 3 + 2 + 3
		// gives 8 and the server row holds 2 + 3 = 5.
		waitUntil("the second add", () -> !text(d, R.id.cartCountTv).equals("5"));
		assertEquals("8", text(d, R.id.cartCountTv));
		assertEquals(5, inCart(6));
		products.performItemClick(null, 6, 0);
		Activity offSale = openNext();
		// The toast count is taken first, so the check below proves that the off-sale product's
		// add button shows no toast and leaves id 11 out of the cart.
		int toasts = ShadowToast.shownToastCount();
		offSale.findViewById(R.id.addCartBtn).performClick();
		settle();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(0, inCart(11));
		// all reviews: the good and the medium one
		d.findViewById(R.id.commentHeadRl).performClick();
		assertEquals(2, ((ListView) openNext().findViewById(R.id.commentLv)).getCount());
	}

	/** The medicine row at med of the shop row at shop, as the cart's nested list binds it. */
	protected static View medicine(ListView shops, int shop, int med) {
		// getChildAt only reaches rows that are laid out, so shop must be a visible position in
		// the cart list.
		ListView meds = shops.getChildAt(shop).findViewById(R.id.medchineLv);
		return view(meds, med);
	}

	// The total counts each ticked medicine, and the first shop's row reused for the second shop shows the
	// second shop's medicines.
	@Test
	public void cartSelectsTotalsChangesQuantityDeletesAndChecksOut() throws Exception {
		// Adds lines for ids 4 and 5 with quantity 1 each to the server's carts table for uid 1
		// before the cart loads.
		for (int id : new int[] {4, 5}) {
			JsonObject line = new JsonObject();
			line.addProperty("uid", "1");
			line.addProperty("id", id);
			line.addProperty("quantity", 1);
			server.table("carts").add(line);
		}
		openType(0).findViewById(R.id.serviceLl).findViewById(R.id.cartIv).performClick();
		Activity cart = openNext();
		ListView shops = cart.findViewById(R.id.cartLv);
		waitUntil("the cart", () -> text(cart, R.id.totalProPriceTv).equals("￥271.00") && shops.getChildCount() == 2);
		// Nothing is ticked yet, so the ticked total starts at zero while the product total
		// already covers the cart.
		assertEquals("￥0.0", text(cart, R.id.totalPriceTv));
		assertEquals("康泰医疗器械专营店", ((TextView) shops.getChildAt(1).findViewById(R.id.shoNameTv)).getText().toString());
		assertEquals("电子血压计", ((TextView) medicine(shops, 1, 0).findViewById(R.id.proNameTv)).getText().toString());
		cart.findViewById(R.id.chekInBtn).performClick();
		assertEquals("请先选择要结算的商品!", toast());
		medicine(shops, 0, 1).findViewById(R.id.plusTv).performClick();
		// The plus button on the first shop's second medicine is refused with a toast, since that
		// medicine is off sale.
		assertEquals("该商品已下架！", toast());
		medicine(shops, 0, 0).findViewById(R.id.proCbx).performClick();
		// Ticking the first medicine gives ￥25.00, which is 2 at ￥12.50.
		assertEquals("￥25.00", text(cart, R.id.totalPriceTv));
		shops.getChildAt(1).findViewById(R.id.titleCbx).performClick();
		// Ticking the second shop adds ￥199.00, giving ￥224.00, and with every medicine that can
		// be chosen now ticked, the bottom box is checked too.
		assertEquals("￥224.00", text(cart, R.id.totalPriceTv));
		assertTrue(((CheckBox) cart.findViewById(R.id.bottomCbx)).isChecked());
		medicine(shops, 0, 0).findViewById(R.id.plusTv).performClick();
		// One more of the first medicine makes 3 × 12.50 = 37.50, so the total becomes 37.50 +
		// 199.00 = ￥236.50, and the server row holds 3.
		waitUntil("the new quantity", () -> text(cart, R.id.totalPriceTv).equals("￥236.50"));
		assertEquals(3, inCart(1));
		medicine(shops, 0, 2).findViewById(R.id.delete).performClick();
		tap("删除");
		// Deleting the third medicine of the first shop, id 5, lowers the product total by ￥9.50,
		// and its server row is gone.
		waitUntil("the deletion", () -> text(cart, R.id.totalProPriceTv).equals("￥261.50"));
		assertEquals(0, inCart(5));
		cart.findViewById(R.id.chekInBtn).performClick();
		Activity order = openNext();
		// Only the ticked lines, 1 and 22, are passed to the order screen, whose price matches the
		// ticked total.
		assertEquals("1,22", order.getIntent().getStringExtra("cartIDList"));
		assertEquals("￥236.50", text(order, R.id.proPriceTv));
		// The first shop's row, passed as the convert view, is bound to the second shop and must
		// list only that shop's one medicine.
		View reused = shops.getAdapter().getView(1, shops.getChildAt(0), shops);
		ListView meds = reused.findViewById(R.id.medchineLv);
		assertEquals(1, meds.getCount());
		assertEquals("电子血压计", ((ShopCart.Cart) meds.getItemAtPosition(0)).getMedicineName());
		// the reused row's shop box shows the ticked second shop; ticking the first shop leaves its off-sale medicine out
		assertTrue(((CheckBox) reused.findViewById(R.id.titleCbx)).isChecked());
		CheckBox first = shops.getAdapter().getView(0, reused, shops).findViewById(R.id.titleCbx);
		first.performClick();
		first.performClick();
		// The total stays 37.50 + 199.00, so ticking the first shop leaves its off-sale medicine
		// out.
		assertEquals("￥236.50", text(cart, R.id.totalPriceTv));
	}
}
