/*
 * Lists the user's groups fetched from the server, in one of two modes chosen by whether a
 * ChatShareLinkVo arrives in the launching intent. Without one, the header shows an add button
 * that opens group creation. With one, tapping a group shares the link into that group's chat and
 * closes the list. The list is requested in init and again on every onRestart. Both update
 * callbacks hand the data to the base class and rebuild the list with initList.
 */
package com.talrovan.robot.view.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.talrovan.robot.R;
import com.talrovan.robot.controller.GroupHttpController;
import com.talrovan.robot.interfaces.Callback;
import com.talrovan.robot.newactivity.chat.SelectGroupMemberActivity;
import com.talrovan.robot.view.activity.base.BaseListActivity;
import com.talrovan.robot.view.adapter.BaseItemAdapter;
import com.talrovan.robot.view.adapter.GroupItemAdapter;
import com.talrovan.robot.vo.BaseVo;
import com.talrovan.robot.vo.ChatShareLinkVo;
import com.talrovan.robot.vo.GroupVo;

import java.util.List;

public class GroupActivity extends BaseListActivity {

	private ChatShareLinkVo linkVo;
	/**
	 * Extra key for the share payload: share2Group writes it and init reads it back to pick the
	 * mode.
	 */
	private static String EXTRA_SHAREURL = "share_url";

	public static void share2Group(Context context, ChatShareLinkVo linkVo) {
		Intent intent = new Intent(context, GroupActivity.class);
		intent.putExtra(EXTRA_SHAREURL, linkVo);
		context.startActivity(intent);
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, GroupActivity.class);
		context.startActivity(intent);
	}

	public static void backToClearTop(Context context) {
		Intent intent = new Intent(context, GroupActivity.class);
		// With CLEAR_TOP, any activities above an existing instance in the task are finished, so
		// the user returns to this list.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	public void init() {
		super.init();
		linkVo = (ChatShareLinkVo) getIntent().getSerializableExtra(
				EXTRA_SHAREURL);
		setAppHeaderComponentTitle(linkVo == null ? R.string.all_group
				: R.string.select_group);
		// Only the plain browsing mode offers group creation; the share picker has no header
		// action.
		if (linkVo == null) {
			this.setAppHeaderComponentOk(getString(R.string.add), 0);
			callbackAppHeaderComponent(new Callback() {

				@Override
				public void call(Object t) {
					SelectGroupMemberActivity.createGroup(GroupActivity.this);
				}
			});
		}
		request();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Fetched again on return from another activity, so groups created or changed there appear
		// in the list.
		request();
	}

	@Override
	protected int getBlurredView() {
		return R.id.list_view;
	}

	@Override
	protected void listenerListView() {

	}

	public void request() {
		new GroupHttpController(this).getAllGroup();
	}

	@Override
	protected BaseItemAdapter initAdapter(List<BaseVo> data) {
		// In share mode an anonymous adapter subclass replaces the item click, so a tap shares the
		// link instead of the default behaviour.
		return linkVo == null ? new GroupItemAdapter(this, data, true)
				: new GroupItemAdapter(this, data, true) {
					@Override
					protected void onItemClickListener(View convertView,
							final GroupVo groupVo) {
						convertView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ChatActivity.share2Group(context, GroupActivity.this.linkVo,
										groupVo);
								// Finishing the picker means Back from the chat does not land on
								// it again.
								GroupActivity.this.finish();
							}
						});
					}
				};
	}

	@Override
	public void updateView(List<BaseVo> data) {
		// the two-argument form is the one that stores the list (BaseListActivity)
		super.updateView(data, null);
		initList();
	}

	@Override
	public void updateViewLocally(List<BaseVo> data) {
		super.updateView(data, null);
		initList();
	}
}
