/*
 * Lists the user's friends grouped by category, either to open a friend's name card or, when
 * started with a share link, to pick who receives the link in a chat. getLocalData builds the
 * first list from the stored FriendVo rows. getRemoteData shows the loading state and asks
 * ContactHttpController for fresh contacts. A list given to updateViewByList is re-saved and
 * re-categorized on a worker thread, then swapped in on the UI thread. orignData and data are
 * shared with the base class.
 */
package com.talrovan.robot.newactivity.chat;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.controller.ContactHttpController;
import com.talrovan.robot.newactivity.base.CategoryActivity;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newdb.FriendVo;
import com.talrovan.robot.view.activity.chat.ChatActivity;
import com.talrovan.robot.vo.ChatShareLinkVo;

import java.util.ArrayList;
import java.util.List;

/** DZR联系人页面 */
public class DZRFriActivity extends CategoryActivity {
	
	/**
	 * Intent key that share2Friend writes and init reads; start() never sets it.
	 */
	private static String EXTRA_SHAREURL = "share_url";
	/**
	 * Null when opened through start(); when set, it changes both the title and what a click does.
	 */
	private ChatShareLinkVo shareVo; //是否是 共享分享

	public static void start(Context c){
		Intent intent = new Intent(c, DZRFriActivity.class);
		c.startActivity(intent);
	}
	
	/** 分享共享给好友
	 */
	public static void share2Friend(final Context context, final ChatShareLinkVo shareLinkVo) {
		Intent intent = new Intent(context, DZRFriActivity.class);
		intent.putExtra(EXTRA_SHAREURL, shareLinkVo);
		context.startActivity(intent);
	}
	
	@Override
	protected void init() {
		super.init();
		// getSerializableExtra returns null when the extra is absent, which selects plain browsing
		// mode.
		shareVo = (ChatShareLinkVo) getIntent().getSerializableExtra(EXTRA_SHAREURL);
		setResumeRefresh(true);
		setAppHeaderComponentTitle(shareVo != null ? R.string.share_to_dzrfri : R.string.dzr_fri);
	}
	
	@Override
	protected int getEntryView() {
		return R.layout.new_item_employee;
	}
	
	@Override
	protected int getCategoryView() {
		return R.layout.item_zonecode_category;
	}
	
	@Override
	protected String emptyHintContent() {
		return getString(R.string.no_dzr_fri);
	}
	
	@Override
	protected void getRemoteData() {
		// Both branches of updateViewByList call hideLoading, which balances this call.
		showLoading();
		ContactHttpController contactHttpController = new ContactHttpController(this);
		contactHttpController.getMyContactsNoLocalNoLoading();
	}
	
	@Override
	protected List<Item> getLocalData() {
		List<Item> list = new ArrayList<Item>();
		list.addAll(FriendVo.queryAllFriends());
		return generateCategoryData(list);
	}

	@Override
	protected boolean pullRefreshable() {
		return true;
	}
	
	@Override
	protected void onEntryClick(int position) {
		// Only DZRMemberDB rows react to a click, so category header rows are ignored.
		Item item = (Item) adapter.getItem(position);
		if (item instanceof DZRMemberDB) {
			DZRMemberDB member = (DZRMemberDB) item;
			
			if (shareVo == null) {
				NameCardActivity.detailInfo(context, member.getMemId());
			} else {
				ChatActivity.share2Friend(this, shareVo, member.getMainName(), member.getMemId(), member.getAvatar());
				// Finishing removes the picker from the back stack once the share chat opens.
				finish();
			}
		}
	}
	
	@Override
	public void updateViewByList(final List<?> list) {
		super.updateViewByList(list);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (null != list) {
					// The list's elements must be FriendVo instances that are also Item, or the
					// casts here and below throw on this worker thread.
					FriendVo.resaveAllFriends((List<FriendVo>) list);
					final List<Item> items = new ArrayList<Item>();
					for (int i = 0; i < list.size(); i++) {
						items.add((Item) list.get(i));
					}
					final List<Item> processed = generateCategoryData(items);
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideLoading();
							
							// only replace the shown data when no filter is active
							boolean update = orignData == data;
							// orignData always takes the new list, even while data shows something
							// else.
							orignData = processed;
							if (update) {
								data = processed;
								adapter.notifyDataSetChanged();
							}
						}
					});
					
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							hideLoading();
						}
					});
				}
				
			}
		}).start();
	}
	
	@Override
	protected CategoryAdapter getAdapter() {
		return new CategoryAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// View type 0 is a category header; every other type is a DZRMemberDB row.
				int type = getItemViewType(position);
				if (type == 0) {
					View v = convertView;
					if (null == v) {
						v = LayoutInflater.from(DZRFriActivity.this).inflate(getCategoryView(), parent, false);
					}
					((Item) data.get(position)).initViewHolder(v);
					convertView = v;
				} else {
					DZRMemberDB dto = (DZRMemberDB) data.get(position);
					dto.refreshSP();
					convertView = CommonItem3Util.initEmployeeVH(DZRFriActivity.this, convertView, parent, dto).self;
				}
				return convertView;
			}
		};
	}
	
	
}
