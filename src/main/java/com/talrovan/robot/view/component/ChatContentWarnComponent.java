/*
 * Chat card for a warning message: shows a title and two detail rows taken from the message's
 * ChatWarnVo, a read marker, and a long-press popup. Unlike its sibling components, the
 * constructor does not inflate anything; initView must be called before setChatVo or the click
 * handlers, because it inflates the layout, looks up the child views and installs the listeners.
 */
package com.talrovan.robot.view.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.view.component.base.BaseComponentRelativeLayout;
import com.talrovan.robot.vo.ChatVo;
import com.talrovan.robot.vo.ChatWarnVo;

public class ChatContentWarnComponent extends BaseComponentRelativeLayout{
	private TextView apvName;
	private TextView name;
	private View content1;
	private View content2;
	private TextView status;
	private View read;

	private ChatVo chatVo;
	private boolean isOneself;

	/**
	 * Taken from the ChatVo in setChatVo; while it is null a tap does not mark the card read.
	 */
	ChatWarnVo approvalVo;
	
	public ChatContentWarnComponent(Context context) {
		this(context,null);
	}

	public ChatContentWarnComponent(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChatContentWarnComponent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initView() {
		view = LayoutInflater.from(context).inflate(R.layout.component_chat_warn, this, true);
		apvName=(TextView)view.findViewById(R.id.apvName);
		name=(TextView) view.findViewById(R.id.name);
		content1=view.findViewById(R.id.content1);
		content2=view.findViewById(R.id.content2);
		status=(TextView) view.findViewById(R.id.status);
		read=view.findViewById(R.id.read);
		init();
	}

	@Override
	public void init() {
		onLongClickListener();
		onClickListener();
	}

	public boolean isOneself() {
		return isOneself;
	}

	public void setIsOneself(boolean isOneself) {
		this.isOneself = isOneself;
		// Others' messages align left, own ones right; the opposite rule is cleared.
		if(!isOneself){
			RelativeLayout.LayoutParams layoutParams = (LayoutParams)getLayoutParams();
			layoutParams.addRule(ALIGN_PARENT_LEFT,TRUE);
			layoutParams.addRule(ALIGN_PARENT_RIGHT,0);
			setLayoutParams(layoutParams);
		} else if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams layoutParams = (LayoutParams)getLayoutParams();
			layoutParams.addRule(ALIGN_PARENT_LEFT,0);
			layoutParams.addRule(ALIGN_PARENT_RIGHT,TRUE);
			setLayoutParams(layoutParams);
		}
	}

	public ChatVo getChatVo() {
		return chatVo;
	}

	/**
	 * The listened flag doubles as the read flag, and the read marker is visible when it is set.
	 */
	public void setChatVo(ChatVo chatVo) {
		this.chatVo = chatVo;
		approvalVo = chatVo.getWarnVo();
		populateContent();
		read.setVisibility(chatVo.isListened()?View.VISIBLE:View.GONE);
	}

	private void populateContent() {
		// Only type "32" fills the card, one row in each content view. Other types keep whatever
		// text the view already had.
		if(approvalVo != null && "32".equals(approvalVo.getType())){
			apvName.setText(approvalVo.getTagName());
			CommonItem3Util.setApprovalDetail(content1, "设备编号", approvalVo.getDeviceNum());
			CommonItem3Util.setApprovalDetail(content2, "预警信息", approvalVo.getSolution());
		}
	}
	
	public void onLongClickListener() {
		view.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				popup();
				return true;
			}
		});
	}

	/**
	 * A tap marks the message read in memory, persists the flag through updateListened and shows
	 * the marker; taps do nothing until a warn record is present.
	 */
	public void onClickListener() {
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(approvalVo != null){
					chatVo.setListened(true);
					chatVo.updateListened(true);
					read.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 弹框
	 */
	public void popup(){
		// Casts context to Activity, so this card needs an Activity context to show the dialog.
		ChatContentDialogComponent.getInstance().show(((Activity)context).getFragmentManager(), "1", chatVo);
	}
}
