package com.talrovan.robot.view.activity.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.talrovan.robot.R;
import com.talrovan.robot.Screens;
import com.talrovan.robot.common.constant.AppConstant;
import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.newactivity.cloud.ApprovalActivity;
import com.talrovan.robot.newactivity.cloud.ApprovalCommentActivity;
import com.talrovan.robot.newactivity.cloud.ApprovalDetailActivity;
import com.talrovan.robot.newactivity.cloud.MyApprovalActivity;
import com.talrovan.robot.newactivity.cloud.SelectApprovalFormActivity;
import com.talrovan.robot.newactivity.cloud.SelectOrderMemActivity;
import com.talrovan.robot.newactivity.cloud.SelectedOrderMembersActivity;
import com.talrovan.robot.newactivity.cloud.StartApprovalActivity;
import com.talrovan.robot.newactivity.ImageSelectActivity;
import com.talrovan.robot.view.activity.MainActivity;
import com.talrovan.robot.view.activity.cloud.CommonCloudCpActivity2;
import com.talrovan.robot.view.approval.BaseComponent;
import com.talrovan.robot.view.component.ChatContentApprovalComponent;
import com.zb.service.api.Platform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * A leave request of the seeded company (fixture stubs/server/fixtures/cloud-companies.json) started,
 * approved, rejected and revoked through the screens; each person signs in and goes from the main screen to the
 * company's workspace › 办公 › 请假.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalFlowTest {
	private static final String PP = "900030580";
	/** ApprovalActivity's buttons of the lists: 0 to me, 1 done by me, 2 started by me, 3 copied to me. */
	private static final int[] LISTS = {R.id.approving, R.id.approved, R.id.mestart, R.id.copytome};
	/** Screens left open: closed after the test, so none stays on the Rx bus. */
	private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
	private String approver, copier, starterPhone, approverPhone, copierPhone;
	/** A picture in the app's cache, as the gallery hands it over. */
	private File png;

	@After
	public void tearDown() {
		for (ActivityController<? extends Activity> c : opened)
			if (!c.get().isDestroyed()) c.pause().stop().destroy();
		Platform.terminate();
	}

	/** A tall screen: the feed shows all of the starter's cards at once. */
	@Test
	@Config(qualifiers = "+h1600dp")
	public void leaveRequestReachesTheApproverAsACardAndIsPassed() throws Exception {
		people();
		ApprovalActivity myHome = approvals(Screens.login(starterPhone.substring(3), "pw"));
		// another form first, which the approver comments on and rejects after he passed this one
		StartApprovalActivity other = openForm(myHome);
		fill(other, "年底休假", "1");
		choose(other);
		submit(other);
		StartApprovalActivity start = openForm(myHome);
		fill(start, "回老家办事", "2");
		Screens.waitFor(() -> "16.00".equals(value(start, "hours")));
		attachImage(start);
		choose(start);
		submit(start);

		// the approver logs in once the start-up link's own unread fetch (3 s after it came up) is done, so that fetch
		// does not bring his cards before his feed listens: the cards wait in the feed, and the requests under "to me"
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		MainActivity main = Screens.login(approverPhone.substring(3), "pw");
		RecyclerView feed = feed(main);
		Screens.startLink(main);
		Screens.waitFor(() -> cards(feed).size() == 2);
		assertEquals("请假需要您的审批", Screens.text(card(feed), R.id.name));
		ApprovalActivity home = approvals(main);
		assertEquals(2, list(home, 0).getAdapter().getCount());
		card(feed).performClick();
		ApprovalDetailActivity detail = follow(main, ApprovalDetailActivity.class);
		Screens.waitFor(() -> detail.findViewById(R.id.buttonLayout1).getVisibility() == View.VISIBLE);
		Screens.waitFor(() -> detailText(detail).contains("回老家办事") && detailText(detail).contains("16.00小时"));

		// a comment with a picture: the picture comes from the store and shows under the comment
		act(detail, "评论", "请补充病历", true);
		Screens.waitFor(() -> images(detail) == 1);
		Screens.waitFor(() -> pictureShown(detail));
		act(detail, "同意", "同意", false);
		Screens.waitFor(() -> detail.findViewById(R.id.buttonLayout1).getVisibility() == View.GONE);
		assertEquals(1, list(home, 0).getAdapter().getCount());
		assertEquals(1, list(home, 1).getAdapter().getCount());
		ApprovalDetailActivity second = fromList(home, 0);
		Screens.waitFor(() -> second.findViewById(R.id.buttonLayout1).getVisibility() == View.VISIBLE);
		act(second, "评论", "请写明休假日期", false);
		act(second, "拒绝", "人手不足", false);

		// the starter, away meanwhile: the approver's four cards wait in her feed, two of them after her first form's
		// status, each once, and that form passed
		MainActivity mine = Screens.login(starterPhone.substring(3), "pw");
		RecyclerView myFeed = feed(mine);
		Screens.startLink(mine);
		Screens.waitFor(() -> cards(myFeed).size() == 4);
		assertEquals(str(R.string.approval_pass), status(list(approvals(mine), 2)));
		assertEquals(4, cards(myFeed).size());
		assertEquals(2, list(approvals(Screens.login(copierPhone.substring(3), "pw")), 3).getAdapter().getCount());
	}

	@Test
	public void anIncompleteRequestIsStoppedThenRejectedAndAnotherRevoked() throws Exception {
		people();
		ApprovalActivity home = approvals(Screens.login(starterPhone.substring(3), "pw"));
		StartApprovalActivity start = openForm(home);
		// the required reason left empty: the form's message, nothing sent
		fill(start, "", "1");
		choose(start);
		start.findViewById(R.id.firstButton).performClick();
		assertEquals(str(R.string.check_complete_form), ShadowToast.getTextOfLatestToast());
		assertFalse(start.isFinishing());
		assertEquals(0, list(home, 2).getAdapter().getCount());
		((EditText) field(start, "reason").findViewById(R.id.edit)).setText("年底休假");
		submit(start);
		ApprovalDetailActivity detail = fromList(approvals(Screens.login(approverPhone.substring(3), "pw")), 0);
		Screens.waitFor(() -> detail.findViewById(R.id.buttonLayout1).getVisibility() == View.VISIBLE);
		act(detail, "拒绝", "人手不足", false);
		home = approvals(Screens.login(starterPhone.substring(3), "pw"));
		assertEquals(str(R.string.approval_reject), status(list(home, 2)));

		start = openForm(home);
		fill(start, "改期再休", "1");
		choose(start);
		submit(start);
		ApprovalDetailActivity mine = fromList(home, 2);
		Screens.waitFor(() -> mine.findViewById(R.id.button5).getVisibility() == View.VISIBLE);
		mine.findViewById(R.id.button5).performClick();
		Screens.waitFor(() -> mine.findViewById(R.id.button5).getVisibility() == View.GONE);
		Screens.waitFor(() -> str(R.string.approval_cancel).equals(Screens.text(header(mine), R.id.info)));
		ListView started = list(home, 2);
		assertEquals(2, started.getAdapter().getCount());
		assertEquals(str(R.string.approval_cancel), status(started));
		assertEquals(0, list(approvals(Screens.login(approverPhone.substring(3), "pw")), 0).getAdapter().getCount());
	}

	/** A starter, an approver holding the role 部门主管 (7001) and a copier holding 人事专员 (7002), all working for the company. */
	private void people() throws Exception {
		String n = String.valueOf(System.nanoTime() % 100000000L + 100000000L).substring(1);
		starterPhone = "+86136" + n;
		approverPhone = "+86137" + n;
		copierPhone = "+86138" + n;
		String starter = StubServer.addMember(starterPhone, "pw", "张三");
		approver = StubServer.addMember(approverPhone, "pw", "李主管");
		copier = StubServer.addMember(copierPhone, "pw", "王人事");
		for (String m : new String[]{starter, approver, copier})
			StubServer.addColleague(PP, "0", m, "1");
		StubServer.addRoleMember(PP, "7001", approver);
		StubServer.addRoleMember(PP, "7002", copier);
	}

	/** From the main screen: 业务圈 › 关注的云企业 › the company › 办公 › 请假, the approvals of the workspace module 10301. */
	private ApprovalActivity approvals(MainActivity main) throws Exception {
		CommonCloudCpActivity2 workspace = Screens.workspace(main, Screens.COMPANY);
		ListView modules = workspace.findViewById(R.id.list_view);
		Screens.waitFor(() -> modules.getAdapter().getCount() == 3);
		GridView office = modules.getAdapter().getView(1, null, modules).findViewById(R.id.menus);
		assertEquals("请假", Screens.text(office.getAdapter().getView(0, null, office), R.id.title));
		office.getAdapter().getView(0, null, office).performClick();
		return follow(workspace, ApprovalActivity.class);
	}

	/** The leave form of the company's forms. */
	private StartApprovalActivity openForm(ApprovalActivity home) throws Exception {
		GridView grid = home.findViewById(R.id.grid);
		Screens.waitFor(() -> grid.getAdapter().getCount() == 3);
		click(grid, 0);
		StartApprovalActivity start = follow(home, StartApprovalActivity.class);
		Screens.waitFor(() -> start.findViewById(R.id.firstButton) != null);
		return start;
	}

	/** Reason, the leave type 年假 from its picker, today as start, the days; the formula follows the days. */
	private void fill(StartApprovalActivity start, String reason, String days) throws Exception {
		((EditText) field(start, "reason").findViewById(R.id.edit)).setText(reason);
		field(start, "kind").performClick();
		SelectApprovalFormActivity kinds = follow(start, SelectApprovalFormActivity.class);
		click(kinds.findViewById(android.R.id.list), 0);
		Screens.result(start, kinds);
		assertEquals("年假", value(start, "kind"));
		Dialog before = ShadowDialog.getLatestDialog();
		field(start, "start").performClick();
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() != before);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		((EditText) field(start, "days").findViewById(R.id.edit)).setText(days);
	}

	/** A picture from the gallery, uploaded to the OSS store as the form's attachment. */
	private void attachImage(StartApprovalActivity start) throws Exception {
		Globals.oss = new OSSClient(RuntimeEnvironment.getApplication(), AppConstant.OSS_ENDPOINT, new OSSPlainTextAKSKCredentialProvider("id", "secret"));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "proof.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		pickImage(start, field(start, "proof"));
		Screens.waitFor(() -> "proof.png".equals(value(start, "proof")));
	}

	/** The entry's source dialog › gallery › the picture picked. */
	private void pickImage(Activity screen, View entry) throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		entry.performClick();
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() != before);
		ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
		Screens.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(ImageSelectActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(screen).receiveResult(pick, 35, new Intent().putExtra("paths", new String[]{png.getPath()}));
	}

	/** The flow names roles: the starter picks the role's holder for the approver and the copier. */
	private void choose(StartApprovalActivity start) throws Exception {
		ViewGroup container = start.findViewById(R.id.container);
		int picked = 0;
		for (int i = 0; i < container.getChildCount(); i++) {
			View grid = container.getChildAt(i).findViewById(R.id.grid);
			if (container.getChildAt(i) instanceof BaseComponent || !(grid instanceof GridView))
				continue;
			click((AdapterView<?>) grid, 0);
			SelectOrderMemActivity picker = follow(start, SelectOrderMemActivity.class);
			ListView people = picker.findViewById(R.id.list);
			// the two grids may land in either order: the title tells them apart
			String memId = str(R.string.approver).equals(Screens.text(container.getChildAt(i), R.id.title)) ? approver : copier;
			Screens.waitFor(() -> row(people, memId) >= 0);
			click(people, row(people, memId));
			Screens.result(start, picker);
			picked++;
		}
		assertEquals(2, picked);
	}

	/** The row of the role's holder memId (the roles gather a holder per test on the shared server). */
	private static int row(ListView people, String memId) {
		for (int i = 0; i < people.getAdapter().getCount(); i++)
			if (memId.equals(((SelectedOrderMembersActivity.Emp2) people.getAdapter().getItem(i)).memId()))
				return i;
		return -1;
	}

	private void submit(StartApprovalActivity start) throws Exception {
		start.findViewById(R.id.firstButton).performClick();
		Screens.waitFor(start::isFinishing);
		assertEquals(str(R.string.submit_succ), ShadowToast.getTextOfLatestToast());
		close(start);
	}

	/** The approver's button labelled 评论, 拒绝 or 同意, with a text, and the picture if image. */
	private void act(ApprovalDetailActivity detail, String label, String text, boolean image) throws Exception {
		ViewGroup bar = detail.findViewById(R.id.buttonLayout1);
		for (int i = 0; i < bar.getChildCount(); i++)
			if (bar.getChildAt(i) instanceof TextView && label.equals(((TextView) bar.getChildAt(i)).getText().toString()))
				bar.getChildAt(i).performClick();
		ApprovalCommentActivity comment = follow(detail, ApprovalCommentActivity.class);
		((EditText) comment.findViewById(R.id.edit)).setText(text);
		if (image)
			pickImage(comment, comment.findViewById(R.id.uploadImg));
		comment.findViewById(R.id.app_header_component_right).performClick();
		Screens.waitFor(comment::isFinishing);
		Screens.result(detail, comment);
		close(comment);
		Screens.waitFor(() -> timelineText(detail).contains(text));
	}

	/** MyApprovalActivity's list of type 0 to me, 1 done by me, 2 started by me, 3 copied to me, from its button, once loaded. */
	private ListView list(ApprovalActivity home, int type) throws Exception {
		home.findViewById(LISTS[type]).performClick();
		MyApprovalActivity mine = follow(home, MyApprovalActivity.class);
		Screens.waitFor(() -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) mine.findViewById(R.id.srl)).isRefreshing());
		return mine.findViewById(R.id.list);
	}

	private ApprovalDetailActivity fromList(ApprovalActivity home, int type) throws Exception {
		ListView list = list(home, type);
		click(list, 0);
		return follow((Activity) list.getContext(), ApprovalDetailActivity.class);
	}

	/** The status shown on the newest row. */
	private static String status(ListView list) {
		return Screens.text(list.getAdapter().getView(0, null, list), R.id.status);
	}

	/** The main screen's feed. */
	private static RecyclerView feed(MainActivity main) {
		return main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list);
	}

	/** The feed's newest approval card (the feed runs oldest first). */
	private static View card(RecyclerView feed) {
		List<View> cards = cards(feed);
		return cards.get(cards.size() - 1);
	}

	/** The feed's approval cards. */
	private static List<View> cards(RecyclerView feed) {
		List<View> out = new ArrayList<>();
		for (int i = 0; i < feed.getChildCount(); i++) {
			View content = feed.getChildAt(i).findViewById(R.id.content);
			if (content instanceof ChatContentApprovalComponent)
				out.add(content);
		}
		return out;
	}

	private static BaseComponent field(Activity start, String key) {
		ViewGroup container = start.findViewById(R.id.container);
		for (int i = 0; i < container.getChildCount(); i++)
			if (container.getChildAt(i) instanceof BaseComponent && key.equals(((BaseComponent) container.getChildAt(i)).getFieldKey()))
				return (BaseComponent) container.getChildAt(i);
		throw new AssertionError("no field " + key);
	}

	private static String value(Activity start, String key) {
		return StartApprovalActivity.getFieldData().get(key).getFieldValue();
	}

	private static View header(ApprovalDetailActivity detail) {
		return ((RecyclerView) detail.findViewById(R.id.timeline)).getChildAt(0);
	}

	private static String detailText(ApprovalDetailActivity detail) {
		return texts(header(detail));
	}

	/** The timeline's rows at its end (comments and steps come after the form's fields). */
	private static String timelineText(ApprovalDetailActivity detail) {
		RecyclerView timeline = detail.findViewById(R.id.timeline);
		timeline.scrollToPosition(timeline.getAdapter().getItemCount() - 1);
		return texts(timeline);
	}

	/** The pictures shown with the timeline's comments (after scrolling to its end). */
	private static int images(ApprovalDetailActivity detail) {
		timelineText(detail);
		RecyclerView timeline = detail.findViewById(R.id.timeline);
		int n = 0;
		for (int i = 0; i < timeline.getChildCount(); i++) {
			View grid = timeline.getChildAt(i).findViewById(R.id.images);
			n += grid instanceof GridView ? ((GridView) grid).getAdapter().getCount() : 0;
		}
		return n;
	}

	/** The first comment picture is drawn from the store (Glide's drawable, faded in over the placeholder). */
	private static boolean pictureShown(ApprovalDetailActivity detail) {
		timelineText(detail);
		RecyclerView timeline = detail.findViewById(R.id.timeline);
		for (int i = 0; i < timeline.getChildCount(); i++) {
			View grid = timeline.getChildAt(i).findViewById(R.id.images);
			if (grid instanceof GridView && ((GridView) grid).getChildCount() > 0) {
				Drawable d = ((ImageView) ((GridView) grid).getChildAt(0).findViewById(R.id.image)).getDrawable();
				return (d instanceof TransitionDrawable ? ((TransitionDrawable) d).getDrawable(1) : d) instanceof GlideDrawable;
			}
		}
		return false;
	}

	private static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	private static void click(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private <T extends Activity> T open(Class<T> type, Intent it) {
		ActivityController<T> c = Robolectric.buildActivity(type, it).setup();
		opened.add(c);
		return c.get();
	}

	private <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
		Screens.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return open(type, next);
	}

	private void close(Activity a) {
		for (ActivityController<? extends Activity> c : opened)
			if (c.get() == a && !a.isDestroyed()) c.pause().stop().destroy();
	}
}
