/*
 * Robolectric tests that drive the business-circle and cloud-library screens against StubServer,
 * acting as a user would. Each test first gets a member, either through a real login or by setting
 * the session directly with signIn. It then clicks views and uses Screens.follow to build the
 * screen that the click started. Since lists fill from the server asynchronously, assertions wait
 * with waitFor, and idle advances the main looper. The first test follows a company found by
 * category and then unfollows it. The second searches by industry, by the GPS fix and by name. The
 * third registers a company with its SMS code, then finds it by name.
 */
package com.talrovan.robot.view.activity.cloud;

import static com.talrovan.robot.Screens.follow;
import static com.talrovan.robot.Screens.text;
import static com.talrovan.robot.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrovan.robot.R;
import com.talrovan.robot.Screens;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.newactivity.base.CategoryActivity;
import com.talrovan.robot.newactivity.chat.CloudMoreActivity;
import com.talrovan.robot.newactivity.cloud.AttentCloudActivity;
import com.talrovan.robot.newactivity.cloud.CloudCardActivity;
import com.talrovan.robot.newactivity.cloud.TextContentActivity;
import com.talrovan.robot.newdb.CloudCompanyVo;
import com.talrovan.robot.view.activity.MainActivity;
import com.talrovan.robot.view.activity.MipcaActivityCapture;
import com.talrovan.robot.view.customeview.DropDownOption;
import com.zb.service.api.Platform;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.StubServer;

/** The business circle, the cloud library's searches, a company card, follow/unfollow and registering a company (fixture stubs/server/fixtures/cloud-companies.json). */
@RunWith(RobolectricTestRunner.class)
public class CloudCompanyTest {
	/**
	 * The fixture company that both the category search and the industry filter list first, and
	 * the one the first test follows.
	 */
	private static final String JINGGONG = "杭州精工数控机床有限公司";

	/**
	 * JUnit runs this after every test, including a failed one, so Platform is stopped before the
	 * next test logs in.
	 */
	@After
	public void tearDown() {
		Platform.terminate();
	}

	@Test
	public void findByCategoryFollowShowsInCircleAndFollowedListThenUnfollow() throws Exception {
		// A fresh number keeps this member apart from members that earlier tests added to
		// StubServer.
		String phone = phone();
		StubServer.addMember("+86" + phone, "pw1234", "采购员");
		MainActivity main = Screens.login(phone, "pw1234");
		// 消息页头部的 业务圈
		main.findViewById(R.id.fragment_public_attention).performClick();
		// The controller is kept so the circle can be paused and resumed later, which makes its
		// list rebuild with the current follows.
		ActivityController<CommonPublicCpActivity2> circleScreen = Robolectric.buildActivity(CommonPublicCpActivity2.class, shadowOf(main).getNextStartedActivity()).setup();
		CommonPublicCpActivity2 circle = circleScreen.get();
		ListView rows = (ListView) circle.findViewById(R.id.fragment_public_clould_company_listview);
		// Before any follow, the list holds only its head row, the one whose buttons lead to the
		// library and to the followed list.
		assertEquals(1, rows.getAdapter().getCount());
		View head = rows.getAdapter().getView(0, null, rows);

		// 云库 › 为你推荐 设备制造 › 数控机床
		head.findViewById(R.id.fragment_public_cloudcoms).performClick();
		SearchCloudCategoryActivity5 library = follow(circle, SearchCloudCategoryActivity5.class);
		GridView recommend = (GridView) library.findViewById(R.id.recommendGrid);
		// The grid fills from the server after setup, so the test waits for the one recommended
		// category before clicking it.
		waitFor(() -> recommend.getAdapter().getCount() == 1);
		recommend.performItemClick(null, 0, 0);
		RecommendCategoryChildActivity kinds = follow(library, RecommendCategoryChildActivity.class);
		GridView grid = (GridView) kinds.findViewById(R.id.grid);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, 0, 0);
		SearchCloudByCategoryActivity3 found = follow(kinds, SearchCloudByCategoryActivity3.class);
		ListView list = (ListView) found.findViewById(R.id.add_cloud_company_listView);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(JINGGONG, ((CloudCompanyVo) list.getAdapter().getItem(0)).getPubActName());

		// the card, then 关注: the company's chat opens
		list.performItemClick(null, 0, 0);
		CloudCardActivity card = follow(found, CloudCardActivity.class);
		Button button = (Button) card.findViewById(R.id.firstButton);
		// The card learns the follow state from the server: the add_attent label shows the company
		// is not yet followed.
		waitFor(() -> card.getString(R.string.add_attent).equals(button.getText().toString()));
		card.findViewById(R.id.infoLayout).performClick();
		assertEquals("专注五轴数控机床的研发与制造。", text(follow(card, TextContentActivity.class), R.id.content));
		button.performClick();
		// After the follow succeeds the label turns to enter_company_app, and the card starts the
		// company chat checked next.
		waitFor(() -> card.getString(R.string.enter_company_app).equals(button.getText().toString()));
		Intent chat = shadowOf(card).getNextStartedActivity();
		assertEquals(CloudBusinessChatActivity.class.getName(), chat.getComponent().getClassName());

		// it is in the circle with its welcome unread, and in 关注的云企业
		circleScreen.pause().resume();
		assertEquals(2, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals(JINGGONG, text(row, R.id.common_item_textview));
		assertEquals("企业智能机器人:欢迎关注" + JINGGONG, text(row, R.id.common_item_msg_info));
		// The welcome message counts as one unread.
		assertEquals("1", text(row, R.id.common_item_imageView_count_icon));
		// reading its chat clears the count
		Robolectric.buildActivity(CloudBusinessChatActivity.class, chat).setup().pause().stop().destroy();
		assertEquals(View.GONE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.common_item_imageView_count_icon).getVisibility());
		head.findViewById(R.id.fragment_public_attention).performClick();
		AttentCloudActivity followed = follow(circle, AttentCloudActivity.class);
		ListView followedList = (ListView) followed.findViewById(android.R.id.list);
		waitFor(() -> holds(followedList, JINGGONG));

		// 更多 › 取消关注: the card shows 关注 again and the circle drops the company
		card.findViewById(R.id.app_header_component_right).performClick();
		CloudMoreActivity more = follow(card, CloudMoreActivity.class);
		more.findViewById(R.id.button).performClick();
		// The more screen reports UNATTENT_SUC as its result; Screens.result hands that result
		// back to the card, which resets its button to add_attent.
		waitFor(() -> shadowOf(more).getResultCode() == CloudCardActivity.UNATTENT_SUC);
		Screens.result(card, more);
		assertEquals(card.getString(R.string.add_attent), button.getText().toString());
		circleScreen.pause().resume();
		// Back to the head row only, as before the follow.
		assertEquals(1, rows.getAdapter().getCount());
	}

	@Test
	public void searchByIndustryNearbyAndByNameAndNoMatchShowsTheEmptyHint() throws Exception {
		signIn();
		// Built without an intent: the session that signIn set is all the searches need.
		SearchCloudCategoryActivity5 library = Robolectric.buildActivity(SearchCloudCategoryActivity5.class).setup().get();
		// 按行业: everything first, then 制造业 only
		((GridView) library.findViewById(R.id.generalGrid)).performItemClick(null, 1, 1);
		SearchCloudByCategoryActivity3 byIndustry = follow(library, SearchCloudByCategoryActivity3.class);
		ListView rows = (ListView) byIndustry.findViewById(R.id.add_cloud_company_listView);
		// Unfiltered, the list holds every fixture company, at least four.
		waitFor(() -> rows.getAdapter().getCount() >= 4);
		((ViewGroup) byIndustry.findViewById(R.id.menu)).getChildAt(0).performClick();
		// The first menu entry opens the industries as a popup window whose content view is a
		// GridView; choosing 制造业 narrows the list to two.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		GridView industries = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("制造业", industries.getAdapter().getItem(0));
		industries.performItemClick(null, 0, 0);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		assertEquals(JINGGONG, ((CloudCompanyVo) rows.getAdapter().getItem(0)).getPubActName());

		// 附近: the device's GPS fix, as the location service reports it, puts the nearest company first
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager gps = (LocationManager) library.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(29.815);
		here.setLongitude(121.545);
		shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		RecyclerView common = library.findViewById(R.id.commonGrid);
		// The RecyclerView's rows are not clicked through layout: a holder for position 0 is
		// created and bound by hand so that its click listener is set, then clicked.
		RecyclerView.ViewHolder local = common.getAdapter().createViewHolder(common, common.getAdapter().getItemViewType(0));
		common.getAdapter().bindViewHolder(local, 0);
		local.itemView.performClick();
		SearchCloudByCategoryActivity3 nearby = follow(library, SearchCloudByCategoryActivity3.class);
		ListView near = (ListView) nearby.findViewById(R.id.add_cloud_company_listView);
		// The adapter is null until results arrive, hence the null check before counting.
		waitFor(() -> near.getAdapter() != null && near.getAdapter().getCount() >= 3);
		assertEquals("宁波智造机器人科技有限公司", ((CloudCompanyVo) near.getAdapter().getItem(0)).getPubActName());

		library.findViewById(R.id.app_header_component_right).performClick();
		AddCloudCompanyActivity search = follow(library, AddCloudCompanyActivity.class);
		ListView list = (ListView) search.findViewById(R.id.add_cloud_company_listView);
		((EditText) search.findViewById(R.id.edt_search)).setText("有限公司");
		// Each text change runs a new search: "有限公司" matches three companies, "机器人" only one.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		((EditText) search.findViewById(R.id.edt_search)).setText("机器人");
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("宁波智造机器人科技有限公司", ((CloudCompanyVo) list.getAdapter().getItem(0)).getPubActName());
		assertEquals(View.GONE, search.findViewById(R.id.emptyHint).getVisibility());

		((EditText) search.findViewById(R.id.edt_search)).setText("没有这家企业");
		waitFor(() -> list.getAdapter() != null);
		// No match leaves an empty adapter, and the empty hint becomes visible.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, search.findViewById(R.id.emptyHint).getVisibility());
	}

	@Test
	public void registerWithTheSmsCodeThenSearchFindsTheNewCompany() throws Exception {
		signIn();
		// The name ends with the phone's last six digits, so it is unique per run: 13900123456
		// gives 测试注册企业123456.
		String phone = phone(), name = "测试注册企业" + phone.substring(5);
		// 业务圈 › + › 注册企业
		CommonPublicCpActivity2 circle = Robolectric.buildActivity(CommonPublicCpActivity2.class).setup().get();
		// Lets the circle finish loading before its header button is used.
		idle();
		circle.findViewById(R.id.app_header_component_right).performClick();
		// menuItem is needed because the drop-down lives in its own window, outside the activity's
		// views.
		menuItem(circle, circle.getString(R.string.register_cloud)).performClick();
		idle();
		RegistCloudCompanyActivity2 first = follow(circle, RegistCloudCompanyActivity2.class);
		((EditText) first.findViewById(R.id.edName)).setText(name);
		((EditText) first.findViewById(R.id.edPhone)).setText(phone);
		first.findViewById(R.id.btnSendValid).performClick();
		// StubServer records each SMS code it sends; waiting until one exists proves the send
		// request reached it.
		waitFor(() -> StubServer.lastCode("+86" + phone) != null);
		String code = StubServer.lastCode("+86" + phone);

		// a wrong code is refused
		((EditText) first.findViewById(R.id.edValid)).setText(code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
		// The code typed just before this keeps the first five characters and sets the sixth to
		// '1' if it was '0', else to '0', so it always differs from the real one: 482730 becomes
		// 482731.
		first.findViewById(R.id.btnNext).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused code starts no screen.
		assertNull(shadowOf(first).getNextStartedActivity());

		((EditText) first.findViewById(R.id.edValid)).setText(code);
		first.findViewById(R.id.btnNext).performClick();
		// peek leaves the intent queued so that follow can still take it.
		waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
		RegistCloudConfirmActivity2 second = follow(first, RegistCloudConfirmActivity2.class);
		((EditText) second.findViewById(R.id.edPasswd)).setText("Abc12345");
		((EditText) second.findViewById(R.id.edConfirmPasswd)).setText("Abc12345");
		second.findViewById(R.id.btnRegist).performClick();
		waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
		RegistCloudResultActivity2 done = follow(second, RegistCloudResultActivity2.class);
		assertEquals(name, text(done, R.id.regist_cloud_name));
		String ppId = text(done, R.id.regist_cloud_ppid);
		// The result screen shows the new company's ppid, which must parse as a positive number;
		// the search below must return the same id.
		assertTrue(ppId, Long.parseLong(ppId) > 0);

		// a later name search (业务圈 › + › 添加企业) finds it
		circle.findViewById(R.id.app_header_component_right).performClick();
		menuItem(circle, circle.getString(R.string.add_enterprise)).performClick();
		idle();
		AddCloudCompanyActivity search = follow(circle, AddCloudCompanyActivity.class);
		ListView list = (ListView) search.findViewById(R.id.add_cloud_company_listView);
		((EditText) search.findViewById(R.id.edt_search)).setText(name);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals(ppId, String.valueOf(((CloudCompanyVo) list.getAdapter().getItem(0)).getPubActId()));

		// 业务圈 › + › 扫一扫 opens the scanner
		circle.findViewById(R.id.app_header_component_right).performClick();
		menuItem(circle, circle.getString(R.string.scan_scan)).performClick();
		idle();
		assertEquals(MipcaActivityCapture.class.getName(), shadowOf(circle).getNextStartedActivity().getComponent().getClassName());
	}

	/** A fresh mobile number (11 digits). */
	private static String phone() {
		// 139 followed by the last eight digits of nanoTime, zero-padded: nanoTime 12345678901234
		// gives 78901234, so the number is 13978901234.
		return "139" + String.format("%08d", System.nanoTime() % 100000000L);
	}

	/** A member with a session, as after a login (no screen needed for these jobs). */
	private static void signIn() throws Exception {
		// The member has no display name; memId and token go into Common as a login would store
		// them.
		String memId = StubServer.addMember("+86" + phone(), "pw1234", null);
		Common.setUserMemId(Long.parseLong(memId));
		Common.setToken(StubServer.token(memId));
	}

	private static boolean holds(ListView list, String name) {
		// Only items of type CategoryActivity.Item are compared, by their content(); any other
		// kind of row is skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof CategoryActivity.Item && name.equals(((CategoryActivity.Item) item).content()))
				return true;
		}
		return false;
	}

	/** The drop-down's entry with that text (the menu lives in its own window). */
	private static View menuItem(Context context, String title) {
		// The shadow window manager lists every view added to a window, so the drop-down can be
		// found there; the first DropDownOption holding a view with the title wins.
		ShadowWindowManagerImpl wm = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews())
			if (v instanceof DropDownOption) {
				java.util.ArrayList<View> out = new java.util.ArrayList<>();
				v.findViewsWithText(out, title, View.FIND_VIEWS_WITH_TEXT);
				if (!out.isEmpty())
					return out.get(0);
			}
		// No drop-down with that entry fails the test.
		throw new AssertionError("no menu entry " + title);
	}

	private static void idle() {
		// Advances the main looper's clock by 500 ms, running whatever was posted to it in that
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
	}
}
