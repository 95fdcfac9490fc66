/*
 * Drives the contacts hub screen by screen in Robolectric against the StubServer: friend search
 * and requests, remarks and special attention, matching the device's contacts to members, and the
 * company directory. Each test registers members on the server, logs in, opens the hub and clicks
 * its way forward with follow. Server and app work asynchronously, so results are polled with
 * waitFor before anything is asserted. The private helpers read the list adapters' rows and the
 * hub's head row. A test then checks the same outcome in three places: the rows, the server's
 * records and the local databases.
 */
package com.talrovan.robot.newactivity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.newactivity.PhoneContactActivity;
import com.talrovan.robot.newactivity.me.EditActivity;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newdb.FriendVo;
import com.talrovan.robot.newdb.NoFriMemberDB;
import com.talrovan.robot.newdb.PhoneContactVo;
import com.talrovan.robot.newdb.SpecialAttentVo;
import com.talrovan.robot.view.activity.MainActivity;
import com.talrovan.robot.view.activity.chat.ChatActivity;
import com.zb.service.api.Platform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.talrovan.robot.Screens.*;

/** The address book (friends, requests, name cards, special attention, phone contacts, company directory). */
@RunWith(RobolectricTestRunner.class)
public class ContactListActivity4Test {

	/**
	 * Runs after every test, failed ones included.
	 */
	@After
	public void tearDown() {
		Platform.terminate();
	}

	/** Find a member by phone and ask; accept a request under new friends; the list sorted by pinyin. */
	@Test
	public void requestAcceptAndFriendsByPinyin() throws Exception {
		// Members are registered with the +86 form of the number but log in with the bare eleven
		// digits, so login has to match the two forms.
		String me = StubServer.addMember("+8613900000141", "pa", "张三");
		String wang = StubServer.addMember("+8613900000142", "pb", "王五");
		String li = StubServer.addMember("+8613900000143", "pc", "李四");
		ContactListActivity4 hub = hub(login("13900000141", "pa"));

		hub.findViewById(R.id.app_header_component_right).performClick();
		AddFriActivity add = follow(hub, AddFriActivity.class);
		add.findViewById(R.id.searchFri).performClick();
		SearchActivity search = follow(add, SearchActivity.class);
		ListView users = search.findViewById(R.id.list_view);
		// An unregistered number comes first: the only sign of it is the 没有搜索结果 toast.
		search(search, "13900000149");
		waitFor(() -> "没有搜索结果".equals(ShadowToast.getTextOfLatestToast()));
		search(search, "13900000142");
		waitFor(() -> users.getAdapter().getCount() == 1);
		// getView with a null convertView builds a fresh row for position 0, and its stateBtn
		// carries the same click handler as the row on screen.
		users.getAdapter().getView(0, null, users).findViewById(R.id.stateBtn).performClick();
		SendFriReqActivity req = follow(search, SendFriReqActivity.class);
		req.findViewById(R.id.app_header_component_right).performClick();
		// The request screen finishes only once the request has been sent.
		waitFor(req::isFinishing);

		// 王五 accepts on his phone; 李四's request is accepted here under 新的朋友
		assertTrue(StubServer.acceptFriend(wang, me));
		StubServer.applyFriend(li, me, "我是李四");
		// Both the acceptance by 王五 and the request from 李四 reach the app asynchronously, so the
		// test waits for both to land in the local databases before opening 新的朋友.
		waitFor(() -> FriendVo.isFriend(wang) && NoFriMemberDB.queryFriReqs().size() == 1);
		head(hub, R.id.newFri).performClick();
		NewFriActivity newFri = follow(hub, NewFriActivity.class);
		ListView reqs = newFri.findViewById(R.id.list_view);
		waitFor(() -> rows(reqs).contains("李四"));
		reqs.getAdapter().getView(rows(reqs).indexOf("李四"), null, reqs).findViewById(R.id.stateBtn).performClick();
		// Accepting the request opens a chat, which shows up as the next started activity.
		waitFor(() -> shadowOf(newFri).peekNextStartedActivity() != null);
		assertEquals(ChatActivity.class.getName(), shadowOf(newFri).getNextStartedActivity().getComponent().getClassName());
		// back in 新的朋友, 李四's row no longer offers 同意
		waitFor(() -> newFri.getString(R.string.added).equals(((TextView) reqs.getAdapter().getView(rows(reqs).indexOf("李四"), null, reqs).findViewById(R.id.stateBtn)).getText().toString()));
		// A server friend list holds entries of the form "memId=remark", so me + "=" matches the
		// user whatever the remark is.
		assertTrue(StubServer.friends(li).contains(me + "="));
		assertTrue(StubServer.friends(wang).contains(me + "="));

		// 王五 was asked first, yet 李四 (L) comes before 王五 (W)
		head(hub, R.id.myFri).performClick();
		ListView friends = follow(hub, DZRFriActivity.class).findViewById(android.R.id.list);
		// Four rows means two letter headers and two friends; the logged-in member is not listed.
		waitFor(() -> rows(friends).size() == 4);
		// Ordering is by the pinyin initial of the name, not by when the friend was added. 李 files
		// under L and 王 under W, each behind its letter header.
		assertEquals(Arrays.asList("L", "李四", "W", "王五"), rows(friends));
	}

	/** A friend's card → 更多: a remark, special attention (listed under 特别关注), delete. */
	@Test
	public void remarkSpecialAttentionAndDelete() throws Exception {
		String me = StubServer.addMember("+8613900000144", "pa", "张三");
		String zhao = StubServer.addMember("+8613900000145", "pb", "赵六");
		StubServer.makeFriends(me, zhao);
		ContactListActivity4 hub = hub(login("13900000144", "pa"));
		head(hub, R.id.myFri).performClick();
		DZRFriActivity fris = follow(hub, DZRFriActivity.class);
		ListView friends = fris.findViewById(android.R.id.list);
		waitFor(() -> rows(friends).contains("赵六"));
		// The index from rows is an adapter position only while every row has one of the ids that
		// rows reads. rows drops any other row, and the later indices would shift.
		friends.performItemClick(null, rows(friends).indexOf("赵六"), 0);
		NameCardActivity card = follow(fris, NameCardActivity.class);
		card.findViewById(R.id.app_header_component_right).performClick();
		MoreActivity more = follow(card, MoreActivity.class);

		more.findViewById(R.id.noteName).performClick();
		EditActivity edit = follow(more, EditActivity.class);
		((EditText) edit.findViewById(R.id.edit)).setText("老赵");
		edit.findViewById(R.id.app_header_component_right).performClick();
		waitFor(edit::isFinishing);
		// After the remark is saved, the server entry reads zhao + "=老赵" and the local member
		// record carries the same note.
		assertEquals(zhao + "=老赵", StubServer.friends(me));
		assertEquals("老赵", DZRMemberDB.queryByMemId(zhao).getNote());

		more.findViewById(R.id.specialAttent).findViewById(R.id.configCheck).performClick();
		waitFor(() -> SpecialAttentVo.isSpecialAttent(DZRMemberDB.queryByMemId(zhao)));
		// The special-attention list shows the remark 老赵, not the registered name 赵六.
		head(hub, R.id.spcAttent).performClick();
		ListView sp = follow(hub, SPAttentActivity.class).findViewById(android.R.id.list);
		waitFor(() -> rows(sp).contains("老赵"));

		// Deleting removes the friendship on both sides, so both server lists become empty
		// strings.
		more.findViewById(R.id.button).performClick();
		waitFor(more::isFinishing);
		assertEquals("", StubServer.friends(me));
		assertEquals("", StubServer.friends(zhao));
		assertFalse(FriendVo.isFriend(zhao));
	}

	/** The device's contacts matched to members; a stranger is invited by SMS, a member asked to be a friend. */
	@Test
	public void phoneContactsMatchedToMembers() throws Exception {
		StubServer.addMember("+8613900000146", "pa", "张三");
		String sun = StubServer.addMember("+8613900000147", "pb", "孙七");
		Rows.rows = new Object[][]{{"小孙", "139 0000 0147", 0L, 1L}, {"老同学", "+86 139-0000-0148", 0L, 2L}};    // name, number, photo id, contact id
		Robolectric.setupContentProvider(Rows.class, ContactsContract.AUTHORITY);
		// The permission must be granted before the contacts screen is opened.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		ContactListActivity4 hub = hub(login("13900000146", "pa"));
		hub.findViewById(R.id.app_header_component_right).performClick();
		AddFriActivity add = follow(hub, AddFriActivity.class);
		add.findViewById(R.id.phoneContact).performClick();
		PhoneContactActivity phones = follow(add, PhoneContactActivity.class);
		ListView list = phones.findViewById(android.R.id.list);
		// Matching is asynchronous. The test waits for the server match to be stored, for four
		// rows, and for the 添加 button on row 3.
		waitFor(() -> PhoneContactVo.existsByMemId(sun) && rows(list).size() == 4
				&& "添加".equals(text(list.getAdapter().getView(3, null, list), R.id.stateBtn)));
		// 老 files under L and 小 under X.
		assertEquals(Arrays.asList("L", "老同学", "X", "小孙"), rows(list));
		// Positions 1 and 3 are the two people, since positions 0 and 2 are letter headers.
		View stranger = list.getAdapter().getView(1, null, list);
		View member = list.getAdapter().getView(3, null, list);
		assertEquals("13900000148", text(stranger, R.id.common_item_msg_info));
		assertEquals("DZR号: " + sun + " (孙七)", text(member, R.id.common_item_msg_info));
		// no friend yet: listed under 新的朋友 with the phone book's name
		assertEquals("小孙", NoFriMemberDB.queryByMemId(sun).getPhoneName());

		// A stranger's button invites by SMS to the number as shown in the list.
		stranger.findViewById(R.id.stateBtn).performClick();
		Intent sms = shadowOf(phones).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000148", sms.getDataString());
		// A member's button opens a screen that carries the member's memId as an extra.
		member.findViewById(R.id.stateBtn).performClick();
		assertEquals(sun, shadowOf(phones).getNextStartedActivity().getStringExtra("memId"));
	}

	/** A colleague found through the org chart, with the job card, and by name in the directory's search. */
	@Test
	public void colleagueFoundInTheDirectory() throws Exception {
		StubServer.addMember("+8613900000150", "pa", "张三");
		String chen = StubServer.addMember("+8613900000151", "pb", "陈十");
		StubServer.addColleague("900030580", "303", chen, "1");
		ContactListActivity4 hub = hub(login("13900000150", "pa"));
		// The company entry sits in the hub's head row. myCom has to be clicked before structure.
		View company = head(hub, R.id.headsLayout);
		company.findViewById(R.id.myCom).performClick();
		company.findViewById(R.id.structure).performClick();
		EmployeeListActivity org = follow(hub, EmployeeListActivity.class);
		ListView list = org.findViewById(R.id.list);
		// The directory loads one level at a time, so the test waits for each department to appear
		// before clicking it.
		for (String dept : new String[]{"研发部", "软件组"}) {
			waitFor(() -> branch(list, dept) != null);
			branch(list, dept).performClick();
		}
		waitFor(() -> rows(list).contains("陈十"));
		list.performItemClick(null, rows(list).indexOf("陈十"), 0);
		NameCardActivity card = follow(org, NameCardActivity.class);
		// The job section becomes visible only once the colleague's company details have loaded.
		waitFor(() -> card.findViewById(R.id.jobLayout).getVisibility() == View.VISIBLE);
		assertEquals("陈十", text(card, R.id.name));
		assertEquals("软件组", text(card.findViewById(R.id.deptLayout), R.id.right_text));

		// 搜索 by name: this company's colleagues, whoever asks
		org.findViewById(R.id.searchLayout).findViewById(R.id.flSearch).performClick();
		// This search is opened from the directory, so it finds colleagues by name rather than
		// members by phone number.
		SearchActivity search = follow(org, SearchActivity.class);
		ListView found = search.findViewById(R.id.list_view);
		search(search, "陈");
		waitFor(() -> rows(found).equals(Arrays.asList("陈十")));
		found.performItemClick(null, 0, 0);
		NameCardActivity byName = follow(search, NameCardActivity.class);
		waitFor(() -> byName.findViewById(R.id.jobLayout).getVisibility() == View.VISIBLE);
		assertEquals("陈十", text(byName, R.id.name));
	}

	/**
	 * Opens the hub from the main screen and returns the hub activity that was started.
	 */
	private static ContactListActivity4 hub(MainActivity main) {
		ContactListActivity4.start(main, 0);
		return follow(main, ContactListActivity4.class);
	}

	/** A view of the hub's head row (company, friends, special attention, phone contacts, new friends). */
	private static View head(ContactListActivity4 hub, int id) {
		// The head row is always adapter position 0. It is built fresh on each call, so a click
		// goes through the adapter's handlers, not through a view on screen.
		ListView list = hub.findViewById(android.R.id.list);
		return list.getAdapter().getView(0, null, list).findViewById(id);
	}

	private static void search(SearchActivity search, String key) {
		((EditText) search.findViewById(R.id.edSearch)).setText(key);
		search.findViewById(R.id.startSearchUser).performClick();
	}

	/** The department name in the directory's department strip, or null. */
	private static View branch(ListView list, String name) {
		// Only a list whose first row has view type 1 carries the department strip. Otherwise the
		// method returns null, and waitFor keeps polling.
		if (list.getAdapter().getCount() == 0 || list.getAdapter().getItemViewType(0) != 1)
			return null;
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches case-insensitively on text that contains name, so a longer
		// department name containing it would match too.
		list.getAdapter().getView(0, null, list).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Each row's text: a letter header, or the person's (main) name; other rows are left out. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Ids are tried in this order, and the first one a row has is the one read. A row with
			// none of them is skipped.
			for (int id : new int[]{R.id.name, R.id.common_item_textview, R.id.text})
				if (row.findViewById(id) != null) {
					out.add(text(row, id));
					break;
				}
		}
		return out;
	}
}
