/*
 * Binds data onto Android item views for list rows and detail screens: employee rows, branch rows,
 * selection checkmarks, friend and invite state buttons, arrow entries, approval and shift status
 * labels, and approval detail rows. Row binders follow the view-holder pattern: when convertView
 * is null they inflate a layout and store a holder in the view's tag, and otherwise they read that
 * holder back from the tag before rebinding. Checkmark state lives as a Boolean under the
 * R.id.checked tag of an ImageView: setChecked and setAllChecked write it, and isChecked,
 * allSelectClick and the branch binders read it. The only static state is one shared
 * PasswordTransformationMethod.
 */
package com.talrovan.robot.common.utils;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.controller.CloudOfficeController;
import com.talrovan.robot.newactivity.chat.SelectedMemberActivity;
import com.talrovan.robot.newactivity.cloud.SelectEmpListFragment3;
import com.talrovan.robot.newdb.ApprovalDB;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.view.activity.chat.ChatMenuWebView;
import com.talrovan.robot.view.adapter.PublicFragmentAdapter;
import com.talrovan.robot.view.approval.CAttachment;
import com.talrovan.robot.view.customeview.GlideImageView;

import java.util.ArrayList;
import java.util.List;

public class CommonItem3Util {
    
    /**
     * State codes read by setStateButton and setInviteButton; each method maps them to its own
     * label, background and color.
     */
    public static final int STATE_INVITE = 0;
    
    public static final int STATE_ADD = 1;
    
    public static final int STATE_ADDED = 2;
    
    public static final int STATE_SELF = 3;
    
    /**
     * One instance shared by every showPasswd call, so toggling a password field allocates
     * nothing.
     */
    private static final PasswordTransformationMethod passwordMethod = new PasswordTransformationMethod();
    
    public static void setItem(View v, String s, int res){
        ((ImageView)v.findViewById(R.id.common_item_image)).setImageResource(res);
        ((TextView)v.findViewById(R.id.common_item_textview)).setText(s);
    }
    
    public static void setItem(View v, int s, int res){
        ((ImageView)v.findViewById(R.id.common_item_image)).setImageResource(res);
        ((TextView)v.findViewById(R.id.common_item_textview)).setText(s);
    }
    
    /**
     * Shows the count in the badge when it is positive. For zero or a negative count it clears the
     * text and hides the badge, and getFriReq reads that empty text back as 0.
     */
    public static void setFriReq(View v, int unreadCount){
        TextView unreadView = (TextView)v.findViewById(R.id.unread_count);
        if(unreadCount > 0){
            unreadView.setVisibility(View.VISIBLE);
            unreadView.setText(String.valueOf(unreadCount));
        }else{
            unreadView.setText("");
            unreadView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Reads the count back from the badge text set by setFriReq. For example, after setFriReq(v,
     * 3) the text is "3" and this returns 3, while after setFriReq(v, 0) the text is empty and
     * this returns 0.
     */
    public static int getFriReq(View v){
        String countstr = ((TextView)v.findViewById(R.id.unread_count)).getText().toString();
        if(countstr.length() > 0){
            return Integer.valueOf(countstr);
        }
        return 0;
    }
    
    /**
     * A null or empty key hides the row. Any other key is shown through the formatted
     * search_with_key string.
     */
    public static void setStartSearch(View v, String key){
        TextView search = (TextView)v.findViewById(R.id.common_item_textview);
        if(TextUtils.isEmpty(key)){
            search.setVisibility(View.GONE);
        }else{
            search.setVisibility(View.VISIBLE);
            search.setText(v.getContext().getString(R.string.search_with_key, key));
        }
    }
    
    /**
     * Always makes the button visible first. The listener is attached only for STATE_INVITE and
     * STATE_ADDED, and only STATE_ADDED calls setEnabled(true). Any code outside 0 to 3 falls to
     * the default branch, which shows the myself label.
     */
    public static void setStateButton(View v, int state, View.OnClickListener listener){
        Button stateBtn = (Button)v.findViewById(R.id.stateBtn);
        stateBtn.setVisibility(View.VISIBLE);
        switch(state){
            case STATE_INVITE:
                stateBtn.setText(R.string.add);
                stateBtn.setBackgroundResource(R.drawable.selector_btn_stroke);
                stateBtn.setTextColor(0xFF1EC8D5);
                stateBtn.setOnClickListener(listener);
                break;
            case STATE_ADD:
                stateBtn.setText(R.string.sent);
                stateBtn.setBackgroundResource(0);
                stateBtn.setTextColor(0xFFCCCCCC);
                break;
            case STATE_ADDED:
                stateBtn.setText(R.string.agree);
                stateBtn.setOnClickListener(listener);
                stateBtn.setTextColor(0xFFFFFFFF);
                stateBtn.setBackgroundResource(R.drawable.selector_state_agree);
                stateBtn.setEnabled(true);
                break;
            case STATE_SELF:
                stateBtn.setText(R.string.added);
                stateBtn.setBackgroundResource(0);
                stateBtn.setTextColor(0xFFCCCCCC);
                break;
            default:
                stateBtn.setText(R.string.myself);
                stateBtn.setBackgroundResource(0);
                stateBtn.setTextColor(0xFFCCCCCC);
        }
    }

	/**
	 * A null value is shown as empty text. The right arrow is visible only when a listener is
	 * given, and the listener then makes the whole row clickable.
	 */
	public static void setArrowTextEntry(View v, String content, String value, View.OnClickListener listener) {
		value = value == null ? "" : value;
		((TextView)v.findViewById(R.id.font_arrow_component_label)).setText(content);
		((TextView)v.findViewById(R.id.right_text)).setText(value);
		v.findViewById(R.id.font_arrow_component_right_img).setVisibility(listener==null ? View.GONE : View.VISIBLE);
		if(listener != null)
			v.setOnClickListener(listener);
	}

    /**
     * Clears the right text and shows the image as its left compound drawable. This overload only
     * hides the arrow when the listener is null; it never makes the arrow visible.
     */
    public static void setArrowTextEntry(View v, String content, int image, View.OnClickListener listener) {
        ((TextView)v.findViewById(R.id.font_arrow_component_label)).setText(content);
		((TextView)v.findViewById(R.id.right_text)).setText("");
		((TextView)v.findViewById(R.id.right_text)).setCompoundDrawablesWithIntrinsicBounds(image, 0, 0, 0);
		if(listener != null)
			v.setOnClickListener(listener);
		else
			v.findViewById(R.id.font_arrow_component_right_img).setVisibility(View.GONE);
    }

	/**
	 * Replaces only the right text and turns null into an empty string; the label, the arrow and
	 * the listeners stay as they were.
	 */
	public static void setArrowTextContent(View v, String content) {
		content = content == null ? "" : content;
		((TextView)v.findViewById(R.id.right_text)).setText(content);
	}

	/**
	 * The arrow is always hidden here. With a listener, only the right text is clickable and it
	 * takes the blue selector color; without one, its color is left unchanged.
	 */
	public static void setArrowTextClickContent(View v, String content, String value, View.OnClickListener listener) {
		value = value == null ? "" : value;
		((TextView)v.findViewById(R.id.font_arrow_component_label)).setText(content);
		TextView rightText = (TextView)v.findViewById(R.id.right_text);
		rightText.setText(value);
		v.findViewById(R.id.font_arrow_component_right_img).setVisibility(View.GONE);
		if(listener != null) {
			rightText.setOnClickListener(listener);
			rightText.setTextColor(v.getContext().getResources().getColorStateList(R.color.selector_blue_text));
		}
	}

    /**
     * 设置行标签文本右侧的未读红点
     * @param v 子项View对象
     * @param unread 未读
     */
    public static void setArrowTextUnread(View v, boolean unread) {
        // The red dot is the label's right compound drawable. Passing 0 when unread is false
        // removes it.
        TextView rightText = (TextView)v.findViewById(R.id.font_arrow_component_label);
        rightText.setCompoundDrawablesWithIntrinsicBounds(0, 0, unread ? R.drawable.right_top_red_dot : 0, 0);
    }

	/**
	 * Rebinds only the right text. A null listener gives it a fixed grey color, and any listener
	 * gives it the blue selector color. The listener, null included, is always passed to
	 * setOnClickListener, so an earlier click handler is replaced.
	 */
	public static void resetArrowTextClickContent(View v, String value, View.OnClickListener listener) {
		value = value == null ? "" : value;
		TextView rightText = (TextView)v.findViewById(R.id.right_text);
		rightText.setText(value);
		if(listener == null)
			rightText.setTextColor(0xFFC2C0C0);
		else
			rightText.setTextColor(v.getResources().getColorStateList(R.color.selector_blue_text));
		rightText.setOnClickListener(listener);
	}

	/**
	 * Employee row bound with the new_item_employee layout; all binding happens in the resId
	 * overload.
	 */
	public static VH_Employee initEmployeeVH(Context ctx, View convertView, ViewGroup parent, Employee emp) {
		return initEmployeeVH(ctx, R.layout.new_item_employee, convertView, parent, emp);
	}

	/**
	 * Same binding as initEmployeeVH, but with the new_item_groupmem layout.
	 */
	public static VH_Employee initGroupMemVH(Context ctx, View convertView, ViewGroup parent, Employee emp) {
		return initEmployeeVH(ctx, R.layout.new_item_groupmem, convertView, parent, emp);
	}

	/**
	 * Holder setup follows the view-holder pattern: a fresh view gets a new VH_Employee stored in
	 * its tag, and a recycled view must carry that tag.
	 */
	public static VH_Employee initEmployeeVH(Context ctx, int resId, View conView, ViewGroup parent, Employee emp) {
		VH_Employee vh = null;
		if(conView == null) {
			conView = LayoutInflater.from(ctx).inflate(resId, parent, false);
			vh = new VH_Employee(conView);
			conView.setTag(vh);
		} else {
			vh = (VH_Employee)conView.getTag();
		}
		vh.avatar.setUrl(emp.getAvatar());
		String name = emp.getMainName();
		// Name, sub name and job title are each hidden when empty and shown again when present, so
		// a recycled row never keeps a field left visible by its previous employee.
		if(!TextUtils.isEmpty(name)){
            vh.name.setVisibility(View.VISIBLE);
			vh.name.setText(name);
		}else{
            vh.name.setVisibility(View.GONE);
        }
		String sub = emp.getSubName();
		if(!TextUtils.isEmpty(sub)) {
            vh.subName.setVisibility(View.VISIBLE);
			vh.subName.setText(sub);
		} else {
            vh.subName.setVisibility(View.GONE);
        }
		String title = emp.getJobTitle();
		if(!TextUtils.isEmpty(title)) {
            vh.title.setVisibility(View.VISIBLE);
			vh.title.setText(title);
		} else {
            vh.title.setVisibility(View.GONE);
        }
		// The null check lets layouts that have no special view share this binder.
		if(vh.special != null)
			vh.special.setVisibility(emp.isSpecial() ? View.VISIBLE : View.GONE);
		return vh;
	}

	/**
	 * Inflates one container per row and adds a TextView child for each branch name. The children
	 * are kept in vh.names, so a recycled row reuses its children by position and creates only the
	 * extra ones it needs. A null list binds no names and hides every existing child.
	 */
	public static VH_Branches initBranchVH(Context ctx, View convertView, ViewGroup parent, List<String> branches, View.OnClickListener listener) {
	    int pos = 0;
		VH_Branches vh = null;
		if(convertView == null) {
			vh = new VH_Branches();
            // The cast of convertView to ViewGroup below requires the root of new_item_branch to
            // be a ViewGroup.
            convertView = LayoutInflater.from(ctx).inflate(R.layout.new_item_branch, parent, false);
			convertView.setTag(vh);
			vh.self = convertView;
		} else {
			vh = (VH_Branches)convertView.getTag();
		}
		if(branches != null) {
			for(String branch : branches) {
			    TextView tv = null;
			    // Example: with 2 existing children and 3 names, positions 0 and 1 are reused and
			    // made visible, and position 2 is created.
			    if(pos >= vh.names.size()) {
			        tv = createBranch(ctx, (ViewGroup)convertView, pos);
			        vh.names.add(tv);
                    // The listener is set only when a child is created, so a reused child keeps
                    // the listener given on its first bind.
                    tv.setOnClickListener(listener);
                } else {
			        tv = vh.names.get(pos);
                    tv.setVisibility(View.VISIBLE);
                }
				tv.setText(branch);
				++pos;
			}
		}
		// Example: with 4 children and 2 names, pos stops at 2, so children 2 and 3 are hidden
		// rather than removed.
		if(pos < vh.names.size()) {
			for(; pos < vh.names.size(); ++pos){
				vh.names.get(pos).setVisibility(View.GONE);
			}
		}
		return vh;
	}
	/**
	 * Tags the TextView with its index so a shared click listener can tell which branch was
	 * tapped. The child is added to the container here.
	 */
	private static TextView createBranch(Context ctx, ViewGroup parent, int pos) {
        TextView tv = (TextView)LayoutInflater.from(ctx).inflate(R.layout.item_branch, parent, false);
        tv.setTag(pos);
        parent.addView(tv);
	    return tv;
    }
	/**
	 * A null msgEnable leaves the message button's enabled state untouched; the call and note
	 * buttons are always set.
	 */
	public static void setNCButtonsEnable(View v, Boolean msgEnable, boolean callEnable, boolean noteEnable){
        if(msgEnable != null){
            v.findViewById(R.id.msg).setEnabled(msgEnable);
        }
        v.findViewById(R.id.call).setEnabled(callEnable);
        v.findViewById(R.id.note).setEnabled(noteEnable);
    }
	/**
	 * A null msgText keeps the current label; the enabled state is always applied.
	 */
	public static void setNCMsgText(View v, String msgText, boolean msgEnable){
        TextView msg = (TextView)v.findViewById(R.id.msg);
        if(msgText != null){
            msg.setText(msgText);
        }
        msg.setEnabled(msgEnable);
    }
	/**
	 * Each listener is set as given, so a null listener removes that button's earlier handler.
	 */
	public static void setNCButtonsClickListener(View v, View.OnClickListener msgListener, View.OnClickListener callListener, View.OnClickListener noteListener){
	    v.findViewById(R.id.msg).setOnClickListener(msgListener);
        v.findViewById(R.id.call).setOnClickListener(callListener);
        v.findViewById(R.id.note).setOnClickListener(noteListener);
    }

	/**
	 * Only STATE_INVITE and STATE_ADD attach the listener and use the stroke style. STATE_SELF and
	 * any unknown code fall to the default branch and show the myself label.
	 */
	public static void setInviteButton(Button v, int state, View.OnClickListener listener) {
		v.setVisibility(View.VISIBLE);
		switch(state){
			case STATE_INVITE:
				v.setText(R.string.invite);
				v.setBackgroundResource(R.drawable.selector_btn_stroke);
				v.setTextColor(0xFF1EC8D5);
				v.setOnClickListener(listener);
				break;
			case STATE_ADD:
				v.setText(R.string.add);
				v.setBackgroundResource(R.drawable.selector_btn_stroke);
				v.setTextColor(0xFF1EC8D5);
				v.setOnClickListener(listener);
				break;
			case STATE_ADDED:
				v.setText(R.string.added);
				v.setBackgroundResource(0);
				v.setTextColor(0xFFCCCCCC);
				break;
			default:
				v.setText(R.string.myself);
				v.setBackgroundResource(0);
				v.setTextColor(0xFFCCCCCC);
		}
	}

	/**
	 * An attended button gets the filled background with white text; otherwise it gets the stroke
	 * background with teal text.
	 */
	public static void setAttentButton(Button v, boolean attented) {
		if(attented) {
			v.setBackgroundResource(R.drawable.selector_login_button_bg);
			v.setTextColor(0xFFFFFFFF);
		} else {
			v.setBackgroundResource(R.drawable.selector_btn_stroke);
			v.setTextColor(0xFF1EC8D5);
		}
	}

	/**
	 * Reuses the PublicFragmentAdapter.ViewHolder stored in the tag, creating it on the first
	 * bind. The avatar view must be a GlideImageView for the cast below to succeed.
	 */
	public static void initInvitePhoneVH(View v, PhoneContact2.ContactVo vo, View.OnClickListener listener) {
        PublicFragmentAdapter.ViewHolder vh = (PublicFragmentAdapter.ViewHolder) v.getTag();
        if (vh == null) {
            vh = new PublicFragmentAdapter.ViewHolder(v);
            // The time view is hidden only when the holder is created, which is enough because a
            // reused view keeps that state.
            vh.time.setVisibility(View.GONE);
            v.setTag(vh);
        }
        ((GlideImageView) vh.avatar).setUrl(vo.getAvatar());
        vh.title.setText(vo.getName());
        // A non-empty category is shown in place of the phone number.
        if(!TextUtils.isEmpty(vo.getCategory())){
			vh.text.setText(vo.getCategory());
		}else{
			vh.text.setText(vo.getPhone());
		}
        // The contact's friend state picks the button label through setInviteButton, using the
        // STATE_ constants.
        setInviteButton(vh.invite, vo.getFriendState(), listener);
    }

	/**
	 * Selectable branch whose title() becomes the row label in initSelectBranchVH and
	 * initClosableBranchVH.
	 */
	public static interface SelectBranch extends Selected {
        String title();
    }

	/**
	 * Combines the Employee getters with selection state, so initSelectEmployeeVH can bind both
	 * text and the checkmark from one object.
	 */
	public static interface SelectEmp extends Employee, Selected {
	    
    }

	/**
	 * setChecked(ImageView, Selected) shows an item as checked when alreadyExists() or selected()
	 * is true, and as enabled when clickAble() is true. allSelectClick writes the new state
	 * through setSelected.
	 */
	public static interface Selected {
        boolean selected();
        boolean setSelected(boolean sel);
        boolean clickAble();
        boolean alreadyExists();
    }

	/**
	 * Receives the bound branch object when its row is tapped.
	 */
	public static interface OnSelectListener {
        void onSelect(Object item);
    }

	/**
	 * The holder for a branch container. Its branches list holds the child rows in the order they
	 * were added to self, which lets index pos address both.
	 */
	public static class VH_SelectBranches {
	    public View self;
        public List<VH_SelectBranch> branches = new ArrayList<>();
    }

	/**
	 * The holder for one branch row inside a container or a list. Any of its fields is null if the
	 * layout lacks that id.
	 */
	public static class VH_SelectBranch {
	    public View self;
        public TextView name;
        public ImageView select;
        public TextView next;
	    public View close;
	    public VH_SelectBranch(View v) {
            self = v;
            name = (TextView)v.findViewById(R.id.name);
            select = (ImageView)v.findViewById(R.id.select);
            next = (TextView)v.findViewById(R.id.next);
            close = v.findViewById(R.id.close);
        }
    }

	/**
	 * Binds selectable branch rows in a growing container the same way initBranchVH does. When
	 * withClose is false, each row shows a checkmark, a next button and a tap-to-select handler.
	 * When withClose is true, each row shows only a close button.
	 */
	public static VH_SelectBranches initSelectBranchVH(Context ctx, View convertView, ViewGroup parent,
                                                       List<? extends SelectBranch> branches, View.OnClickListener nextListener,
                                                       View.OnClickListener closeListener, final OnSelectListener selectListener, final boolean withClose) {
	    int pos = 0;
		VH_SelectBranches vh = null;
		if(convertView == null) {
			vh = new VH_SelectBranches();
            convertView = LayoutInflater.from(ctx).inflate(R.layout.new_item_branch, parent, false);
			convertView.setTag(vh);
			vh.self = convertView;
		} else {
			vh = (VH_SelectBranches)convertView.getTag();
		}
		if(branches != null) {
			for(final SelectBranch branch : branches) {
                VH_SelectBranch item = null;
			    if(pos >= vh.branches.size()) {
			        item = createSelectBranch(ctx, (ViewGroup)convertView, pos);
                    // The select, close and next visibility is decided only at creation, so
                    // reusing a convertView assumes every call passes the same withClose.
                    item.select.setVisibility(withClose ? View.GONE : View.VISIBLE);
                    item.close.setVisibility(withClose ? View.VISIBLE : View.GONE);
                    item.next.setVisibility(withClose ? View.GONE : View.VISIBLE);
			        vh.branches.add(item);
                } else {
			        item = vh.branches.get(pos);
                    item.self.setVisibility(View.VISIBLE);
                }
                // A row that is not clickable is disabled and keeps any click listener it got on
                // an earlier bind; its disabled state stops taps from reaching it.
                if(!withClose) {
                    CommonItem3Util.setChecked(item.select, branch);
                    if(branch.clickAble()) {
						item.select.setEnabled(true);
						item.self.setEnabled(true);
                        item.self.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(selectListener != null)
                                    selectListener.onSelect(branch);
                            }
                        });
                    } else {
						item.select.setEnabled(false);
						item.self.setEnabled(false);
                    }
				    item.next.setOnClickListener(nextListener);
                    // Next is enabled only while the branch is unchecked. Example: a selected
                    // branch shows ck_1_1, isChecked returns true, and next is disabled.
                    item.next.setEnabled(!CommonItem3Util.isChecked(item.select));
                } else {
                    item.close.setOnClickListener(closeListener);
                }
                item.name.setText(branch.title());
				++pos;
			}
		}
		if(pos < vh.branches.size()) {
			for(; pos < vh.branches.size(); ++pos){
				vh.branches.get(pos).self.setVisibility(View.GONE);
			}
		}
		return vh;
	}

	/**
	 * Same container pattern as initSelectBranchVH, but the checked state comes from
	 * determiner.itemSelected(branch.id()) rather than from the branch itself, and the checkmark
	 * is always drawn as enabled.
	 */
	public static VH_SelectBranches initSelectBranchVH2(Context ctx, View convertView, ViewGroup parent,
                                                        List<? extends SelectEmpListFragment3.Parent> branches, View.OnClickListener nextListener,
                                                        final OnSelectListener selectListener, SelectDeterminer determiner, boolean isClose) {
        int pos = 0;
        VH_SelectBranches vh = null;
        if(convertView == null) {
            vh = new VH_SelectBranches();
            convertView = LayoutInflater.from(ctx).inflate(R.layout.new_item_branch, parent, false);
            convertView.setTag(vh);
            vh.self = convertView;
        } else {
            vh = (VH_SelectBranches)convertView.getTag();
        }
        if(branches != null) {
            for(final SelectEmpListFragment3.Parent branch : branches) {
                VH_SelectBranch item = null;
                if(pos >= vh.branches.size()) {
                    item = createSelectBranch(ctx, (ViewGroup)convertView, pos);
                    item.select.setVisibility(View.VISIBLE);
                    item.close.setVisibility(View.GONE);
                    item.next.setVisibility(View.VISIBLE);
                    vh.branches.add(item);
                } else {
                    item = vh.branches.get(pos);
                    item.self.setVisibility(View.VISIBLE);
                }
                // Every row is enabled and rebound with a new listener that captures this call's
                // branch, so a recycled row reports the right item.
                item.self.setEnabled(true);
                item.self.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(selectListener != null)
                            selectListener.onSelect(branch);
                    }
                });
                item.next.setOnClickListener(nextListener);
                // With isClose the checkmark is hidden. With a null determiner, the checkmark and
                // next keep whatever state they last had.
                if(isClose) {
                    item.select.setVisibility(View.GONE);
                } else {
                    if(determiner != null){
                        CommonItem3Util.setChecked(item.select, determiner.itemSelected(branch.id()), true);
                        item.next.setEnabled(!CommonItem3Util.isChecked(item.select));
                    }
                }
                item.name.setText(branch.name());
                ++pos;
            }
        }
        if(pos < vh.branches.size()) {
            for(; pos < vh.branches.size(); ++pos){
                vh.branches.get(pos).self.setVisibility(View.GONE);
            }
        }
        return vh;
    }

	/**
	 * Binds a single branch row for a list adapter, with a close button only. A new row is
	 * inflated without being attached to the parent, and the caller returns it as the list item.
	 */
	public static VH_SelectBranch initClosableBranchVH(Context ctx, View convertView, ViewGroup parent, SelectBranch branch, View.OnClickListener closeListener) {
        VH_SelectBranch item = null;
        if(convertView == null) {
            item = inflateSelectBranch(ctx, parent);
            item.select.setVisibility(View.GONE);
            item.close.setVisibility(View.VISIBLE);
            item.next.setVisibility(View.GONE);
            // The holder is stored on the row view itself, which is the convertView the adapter
            // passes back on reuse.
            item.self.setTag(item);
        } else {
            item = (VH_SelectBranch)convertView.getTag();
        }
        item.close.setOnClickListener(closeListener);
        item.name.setText(branch.title());
        return item;
    }

	/**
	 * Inflates a branch row and appends it to the container. It tags next with the row index so
	 * the shared next listener can tell which branch was pressed.
	 */
	private static VH_SelectBranch createSelectBranch(Context ctx, ViewGroup parent, int pos) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.item_selectbranch, parent, false);
        parent.addView(view);
        VH_SelectBranch vh = new VH_SelectBranch(view);
        vh.next.setTag(pos);
        return vh;
    }

    /**
     * Unlike createSelectBranch, this leaves the row detached and untagged.
     */
    private static VH_SelectBranch inflateSelectBranch(Context ctx, ViewGroup parent) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.item_selectbranch, parent, false);
        return new VH_SelectBranch(view);
    }

	/**
	 * Employee row with a select checkmark, or with a close button when close is true; no close
	 * listener is supplied.
	 */
	public static VH_Employee initSelectEmployeeVH(Context ctx, View convertView, ViewGroup parent, SelectEmp emp, boolean close) {
		return initSelectEmployeeVH(ctx, R.layout.new_item_selectemployee, convertView, parent, emp, close, null);
	}

    public static VH_Employee initSelectGroupVH(Context ctx, View convertView, ViewGroup parent, SelectEmp emp, boolean close) {
        return initSelectEmployeeVH(ctx, R.layout.item_selectgroup, convertView, parent, emp, close, null);
    }

	/**
	 * Closable employee row; the close listener is attached on every bind.
	 */
	public static VH_Employee initClosableEmployeeVH(Context ctx, View convertView, ViewGroup parent, SelectEmp emp, View.OnClickListener closeListener) {
        return initSelectEmployeeVH(ctx, R.layout.new_item_selectemployee, convertView, parent, emp, true, closeListener);
    }

    /**
     * Group row with a close button. Next is hidden on every call, because the item_selectgroup
     * layout has a next view that initSelectEmployeeVH does not manage.
     */
    public static VH_Employee initClosableGroupVH(Context ctx, View convertView, ViewGroup parent, SelectEmp emp, View.OnClickListener closeListener) {
        VH_Employee vh = initSelectEmployeeVH(ctx, R.layout.item_selectgroup, convertView, parent, emp, true, closeListener);
        vh.self.findViewById(R.id.next).setVisibility(View.GONE);
        return vh;
    }

	/**
	 * Shared binder for the select and closable employee and group rows. The close flag sets the
	 * close and select visibility only when the view is inflated, so a reused view keeps its first
	 * layout.
	 */
	public static VH_Employee initSelectEmployeeVH(Context ctx, int resId, View convertView, ViewGroup parent, SelectEmp emp, boolean close, View.OnClickListener closeListener) {
		VH_Employee vh = null;
		if(convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(resId, parent, false);
			vh = new VH_Employee(convertView);
            vh.close.setVisibility(close ? View.VISIBLE : View.GONE);
            vh.select.setVisibility(close ? View.GONE : View.VISIBLE);
			convertView.setTag(vh);
		} else {
			vh = (VH_Employee)convertView.getTag();
		}
		vh.avatar.setUrl(emp.getAvatar());
		String name = emp.getMainName();
		if(!TextUtils.isEmpty(name)){
			vh.name.setText(name);
		}
		String sub = emp.getSubName();
        // subName and title are null-checked so that layouts without those views can use this
        // binder.
        if(vh.subName != null) {
            if(!TextUtils.isEmpty(sub)) {
                vh.subName.setVisibility(View.VISIBLE);
                vh.subName.setText(sub);
            } else {
                vh.subName.setVisibility(View.GONE);
            }
        }
        if(vh.title != null) {
            String title = emp.getJobTitle();
            if(!TextUtils.isEmpty(title)) {
                vh.title.setText(title);
            }
        }
		if(vh.special != null)
			vh.special.setVisibility(emp.isSpecial() ? View.VISIBLE : View.GONE);
        // A selectable row takes its checkmark from the SelectEmp through setChecked. A closable
        // row only wires its close button.
        if(!close) {
            CommonItem3Util.setChecked(vh.select, emp);
        } else {
            vh.close.setOnClickListener(closeListener);
        }
		return vh;
	}

    /**
     * Binds a DZRMemberDB row with the selectemployee layout. Close or select visibility is fixed
     * at inflation, and this method sets no checkmark or close listener.
     */
    public static VH_Employee initSelectEmployeeVH2(Context ctx, View convertView, ViewGroup parent, DZRMemberDB emp, boolean close) {
        VH_Employee vh = null;
        if(convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.new_item_selectemployee, parent, false);
            vh = new VH_Employee(convertView);
            vh.close.setVisibility(close ? View.VISIBLE : View.GONE);
            vh.select.setVisibility(close ? View.GONE : View.VISIBLE);
            convertView.setTag(vh);
        } else {
            vh = (VH_Employee)convertView.getTag();
        }
        vh.avatar.setUrl(emp.getAvatar());
        String name = emp.getMainName();
        if(!TextUtils.isEmpty(name)){
            vh.name.setText(name);
        }
        String sub = emp.getSubName();
        if(!TextUtils.isEmpty(sub)) {
            vh.subName.setText(sub);
        }
        String title = emp.getJobTitle();
        if(!TextUtils.isEmpty(title)) {
            vh.title.setText(title);
        }
        vh.special.setVisibility(emp.isSpecial() ? View.VISIBLE : View.GONE);
        return vh;
    }

    /**
     * Holder shared by the employee, group and select rows. Fields for ids missing from a layout
     * are null, which is why several binders null-check special, subName and title.
     */
    public static class VH_Employee {

        public GlideImageView avatar;
        public TextView name;
        public TextView subName;
        public TextView title;
        public ImageView special;
        public ImageView select;
        public View close;
        public View self;

        public VH_Employee(View itemView) {
            self = itemView;
            avatar = (GlideImageView)itemView.findViewById(R.id.avatar);
            name = (TextView)itemView.findViewById(R.id.name);
            subName = (TextView)itemView.findViewById(R.id.subname);
            title = (TextView)itemView.findViewById(R.id.title);
            special = (ImageView)itemView.findViewById(R.id.special);
            select = (ImageView)itemView.findViewById(R.id.select);
            close = itemView.findViewById(R.id.close);
        }
    }

	/**
	 * 把select状态设置到ImageView上 用tag[R.id.checked]记录状态
	 */
    public static void setChecked(ImageView v, Selected selected) {
        // Example: an item with alreadyExists() true, selected() false and clickAble() false is
        // drawn checked but disabled, using ck_1_0.
        setChecked(v, selected.alreadyExists() || selected.selected(), selected.clickAble());
    }

    /**
     * Picks one of four drawables, ck_<checked>_<enabled>, then records the checked state in the
     * tag and applies the enabled flag.
     */
    public static void setChecked(ImageView v, boolean checked, boolean enable) {
		if(checked){
			v.setImageResource(enable ? R.drawable.ck_1_1 : R.drawable.ck_1_0);
		}else{
			v.setImageResource(enable ? R.drawable.ck_0_1 : R.drawable.ck_0_0);
		}
        // isChecked reads this tag value back, so the drawable and the stored state have to be set
        // together.
        v.setTag(R.id.checked, checked);
        v.setEnabled(enable);
    }

	/**
	 * Always uses an enabled-style drawable and leaves the view's enabled flag as it is; it
	 * updates the tag just as setChecked does.
	 */
	public static void setAllChecked(ImageView v, boolean checked) {
		v.setImageResource(checked ? R.drawable.ck_1_1 : R.drawable.ck_0_1);
		v.setTag(R.id.checked, checked);
	}

    /**
     * A view that has never been through setChecked or setAllChecked has no tag and counts as
     * unchecked.
     */
    public static boolean isChecked(ImageView v) {
        return v.getTag(R.id.checked) != null && (Boolean)v.getTag(R.id.checked);
    }


    /**
     * Toggles the select-all icon and applies the new state to every item. It returns false and
     * changes nothing when selecting all would go past the limit held by
     * SelectedMemberActivity.Selected.INSTANCE.
     */
    public static boolean allSelectClick(Context ctx, ImageView v, List<? extends Selected> list) {
        boolean newCk = !isChecked(v);
		// The limit check runs only when turning selection on. Example: with 5 items, addAble(5)
		// is asked, and if it is false a toast is shown and no item changes.
		if(newCk && !SelectedMemberActivity.Selected.INSTANCE.addAble(list.size())) {
			ToastUtils.showToastShort(ctx, R.string.sum_exceed_limit);
			return false;
		}
        // Each item's setSelected is called whatever its clickAble() or alreadyExists() value.
        for(Selected item : list) {
            item.setSelected(newCk);
        }
		setAllChecked(v, newCk);
		return true;
    }

	/**
	 * Maps a shift form status code to a status label, a text color and the action button
	 * container. Every listed code hides the container.
	 */
	public static void setShiftViewStatus(TextView statusView,int status, String domainId, View btnContainer){
		// A status of -1 is replaced by the status that ApprovalDB stores for domainId, with -1
		// also passed to the query.
		if(status==-1){
			status = ApprovalDB.queryFormStatus(domainId, status);
		}
		// A code that is not listed below leaves both views as they were.
		if(status!=-1){
			switch(status){
				//审批中
				case 6:
					statusView.setVisibility(View.VISIBLE);
					statusView.setTextColor(0xFFE8A54C);
					statusView.setText("审批中");
					btnContainer.setVisibility(View.GONE);
					break;
				//驳回
				case 7:
					statusView.setVisibility(View.VISIBLE);
					statusView.setTextColor(0xFFFF5B4F);
					statusView.setText("已拒绝");
					btnContainer.setVisibility(View.GONE);
					break;
				//同意
				case 8:
					statusView.setVisibility(View.VISIBLE);
					statusView.setTextColor(0xFF31C60F);
					statusView.setText("已同意");
					btnContainer.setVisibility(View.GONE);
					break;
				//不显示状态
				case 10:
					statusView.setTextColor(0xFFFF5B4F);
					btnContainer.setVisibility(View.GONE);
					statusView.setVisibility(View.GONE);
					break;
				case 19:
					statusView.setVisibility(View.VISIBLE);
					statusView.setTextColor(0xFF31C60F);
					statusView.setText("已确认");
					btnContainer.setVisibility(View.GONE);
					break;
				case 20:
					statusView.setTextColor(0xFFFF5B4F);
					statusView.setText("已拒绝");
					btnContainer.setVisibility(View.GONE);
					statusView.setVisibility(View.VISIBLE);
					break;
				//交班状态
				//待同意
				case 11:
					statusView.setTextColor(0xFF31C60F);
					statusView.setText("等待对方确认");
					btnContainer.setVisibility(View.GONE);
					statusView.setVisibility(View.VISIBLE);
					break;
				//待交班人同意
				case 12:
					statusView.setTextColor(0xFF31C60F);
					statusView.setText("等待交班人确认");
					btnContainer.setVisibility(View.GONE);
					statusView.setVisibility(View.VISIBLE);
					break;
				//待接班人同意
				case 13:
					statusView.setTextColor(0xFF31C60F);
					statusView.setText("等待接班人确认");
					btnContainer.setVisibility(View.GONE);
					statusView.setVisibility(View.VISIBLE);
					break;
				//待双方同意
				case 14:
					statusView.setTextColor(0xFF31C60F);
					statusView.setText("等待双方确认");
					btnContainer.setVisibility(View.GONE);
					statusView.setVisibility(View.VISIBLE);
					break;
				//审批完成
				case 15:
					statusView.setTextColor(0xFF31C60F);
					statusView.setText("已完成");
					btnContainer.setVisibility(View.GONE);
					statusView.setVisibility(View.VISIBLE);
					break;
				//交班人拒绝
				case 16:
					statusView.setTextColor(0xFFFF5B4F);
					statusView.setText("交班人已拒绝");
					btnContainer.setVisibility(View.GONE);
					statusView.setVisibility(View.VISIBLE);
					break;
				//接班人拒绝
				case 17:
					statusView.setTextColor(0xFFFF5B4F);
					statusView.setText("接班人已拒绝");
					btnContainer.setVisibility(View.GONE);
					statusView.setVisibility(View.VISIBLE);
					break;
				//待确认
				case 18:
					statusView.setVisibility(View.VISIBLE);
					statusView.setTextColor(0xFF31C60F);
					statusView.setText("待确认");
					btnContainer.setVisibility(View.GONE);
					break;
				//已确认
				case 5:
					statusView.setVisibility(View.VISIBLE);
					statusView.setTextColor(0xFF31C60F);
					statusView.setText("已确认");
					btnContainer.setVisibility(View.GONE);
					break;
				//请审批
				case 9:
					statusView.setTextColor(0xFFE8A54C);
					statusView.setText("请审批");
					statusView.setVisibility(View.VISIBLE);
					btnContainer.setVisibility(View.GONE);
					break;
			}
		}else{
			// Only when the status is still -1 after the lookup are the action buttons shown, with
			// the 未确认 label.
			statusView.setVisibility(View.VISIBLE);
			statusView.setTextColor(0xFF31C60F);
			statusView.setText("未确认");
			btnContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Maps codes 1 to 4 to a string resource and color without any database lookup. Other codes
	 * leave the view unchanged, and domainId is not read here.
	 */
	public static void setTextViewListApprovalStatus(TextView statusView, int approveStatus, String domainId) {
		switch (approveStatus){
			case 2:
				statusView.setTextColor(0xFF31C60F);
				statusView.setText(R.string.approval_pass);
				break;
			case 3:
				statusView.setTextColor(0xFFFF5B4F);
				statusView.setText(R.string.approval_reject);
				break;
			case 4:
				statusView.setTextColor(0xFFC2C0C0);
				statusView.setText(R.string.approval_cancel);
				break;
			case 1:
				statusView.setTextColor(0xFFE8A54C);
				statusView.setText(R.string.approving);
				break;
		}
	}

	/**
	 * Same mapping as setTextViewListApprovalStatus, except that status 1 is first replaced by the
	 * status ApprovalDB stores for domainId.
	 */
	public static void setTextViewApprovalStatus(TextView statusView, int approveStatus, String domainId) {
		// Only the 1 code is looked up, because the other codes already show a final result.
		if(approveStatus == 1){
			approveStatus = ApprovalDB.queryFormStatus(domainId, approveStatus);
		}
		switch (approveStatus){
			case 2:
				statusView.setTextColor(0xFF31C60F);
				statusView.setText(R.string.approval_pass);
				break;
			case 3:
				statusView.setTextColor(0xFFFF5B4F);
				statusView.setText(R.string.approval_reject);
				break;
			case 4:
				statusView.setTextColor(0xFFC2C0C0);
				statusView.setText(R.string.approval_cancel);
				break;
			case 1:
				statusView.setTextColor(0xFFE8A54C);
				statusView.setText(R.string.approving);
				break;
		}
	}




    /**
     * Only codes 2 and 3 set an image; any other code leaves the current image in place.
     */
    public static void setImageViewApprovalStatus(ImageView img,  int approveStatus) {
        switch (approveStatus) {
            case 2:
                img.setImageResource(R.drawable.approval_pass);
                break;
            case 3:
                img.setImageResource(R.drawable.approval_deny);
                break;
        }
    }

    /**
     * Inflates a detached detail row only to return its title Paint. That Paint can measure titles
     * in the same style the rows draw them with, for example to find a maxTitleWidth.
     */
    public static Paint getApprovalDetailTitlePaint(LinearLayout container) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_approval_detail, container, false);
        return ((TextView)view.findViewById(R.id.title)).getPaint();
    }

    /**
     * Appends one title and text row to the container. The title must be non-null, because equals
     * is called on it.
     */
    public static void addApprovalDetail(LinearLayout container, String title, String text, int maxTitleWidth) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_approval_detail, container, false);
		TextView titleView = (TextView) view.findViewById(R.id.title);
		// When the title equals the text, the title column width is set to 0 so the value is shown
		// once across the row. Otherwise the title is fixed at maxTitleWidth so that all rows line
		// up.
		if(title.equals(text)){
			titleView.getLayoutParams().width = 0;
			((TextView)view.findViewById(R.id.text)).setText(text);
		}else {
			titleView.getLayoutParams().width = maxTitleWidth;
			titleView.setText(title);
			((TextView) view.findViewById(R.id.text)).setText(text);
		}
        container.addView(view);
    }

	/**
	 * Appends a row whose text is a link to a detail view for the table identified by qpid.
	 */
	public static void addApprovalTableDetail(LinearLayout container, String text, int qpid, View.OnClickListener listener, int maxTitleWidth) {
		View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_approval_detail, container, false);
		TextView titleView = (TextView) view.findViewById(R.id.title);
		titleView.getLayoutParams().width = maxTitleWidth;
		titleView.setText(text);
		// The span passes the tapped widget to the listener, and that widget is the text view
		// tagged with qpid below, so the listener can read qpid back through getTag().
		final ClickableSpan cs = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				listener.onClick(widget);
			}
		};
		TextView tv = (TextView)view.findViewById(R.id.text);
		tv.setText(R.string.click_goto_detail);
		// qpid is autoboxed to an Integer tag.
		tv.setTag(qpid);
		Common.createLink(tv, container.getContext().getString(R.string.click_goto_detail), cs);
		container.addView(view);
	}

	/**
	 * Appends a row whose link opens the field's HTML value in ChatMenuWebView, using the field
	 * title as the page title.
	 */
	public static void addApprovalRichTextDetail(LinearLayout container, CloudOfficeController.ApprovalDetail detail, int maxTitleWidth) {
		View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_approval_detail, container, false);
		TextView titleView = (TextView) view.findViewById(R.id.title);
		titleView.getLayoutParams().width = maxTitleWidth;
		titleView.setText(detail.fieldTitle);
		// Copied into final locals so the anonymous span can capture them.
		final String title = detail.fieldTitle;
		final String html = detail.fieldValue;
		final ClickableSpan cs = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				ChatMenuWebView.startLocal(widget.getContext(), title, html);
			}
		};
		TextView tv = (TextView)view.findViewById(R.id.text);
		tv.setText(R.string.click_goto_detail);
		Common.createLink(tv, container.getContext().getString(R.string.click_goto_detail), cs);
		container.addView(view);
	}

	/**
	 * Appends a row whose link text is the attachment name. Tapping it publishes the attachment on
	 * the RxBusEvt2 bus, where subscribers handle opening it.
	 */
	public static void addApprovalAttachment(LinearLayout container, String text, final CAttachment.Attachment attachment, int maxTitleWidth) {
		View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_approval_detail, container, false);
		TextView titleView = (TextView) view.findViewById(R.id.title);
		titleView.getLayoutParams().width = maxTitleWidth;
		titleView.setText(text);
		final ClickableSpan cs = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				RxBusEvt2.getInstance().send(attachment);
			}
		};
		TextView tv = (TextView)view.findViewById(R.id.text);
		tv.setText(attachment.getName());
		Common.createLink(tv, attachment.getName(), cs);
		container.addView(view);
	}

    /**
     * Refills an already inflated detail row in place instead of appending a new one.
     */
    public static void setApprovalDetail(View view, String title, String str) {
		((TextView)view.findViewById(R.id.title)).setText(title);
		((TextView)view.findViewById(R.id.text)).setText(str);
	}

	/**
	 * 判断是正在执行还是待执行
	 */
	public static boolean isExecutingOrWait(String detail) {
		// Only the exact string "1" returns true; null and any other value return false.
		return "1".equals(detail);
	}

	/**
	 * 判断审批详情是否已执行
	 */
    public static boolean hasBeenExecuted(String detail) {
        // Examples: null returns false, "1" returns false, and "2" returns true. A null detail
        // therefore counts as neither executing nor executed.
        return detail != null && !"1".equals(detail);
    }

	/**
	 * Holder for initBranchVH. names lists the container's TextView children in insertion order,
	 * so index pos addresses both.
	 */
	public static class VH_Branches {
	    public View self;
        public List<TextView> names = new ArrayList<>();
    }

	/**
	 * Lets initSelectBranchVH2 ask for the selection state by branch id instead of storing it on
	 * the branch.
	 */
	public static interface SelectDeterminer {
        boolean itemSelected(String id);
    }

	/**
	 * Read-only source for the employee row binders. Empty strings hide or skip the matching view.
	 */
	public static interface Employee {
		String getAvatar();
		String getMainName();
		String getSubName();
		String getJobTitle();
		boolean isSpecial();
	}

	/**
	 * Maps an execution status string to a label and color. For the "2", "3" and "4" codes,
	 * successDis replaces the default label unless it is null or the literal text "null".
	 */
	public static void setTextViewExecutionStatus(TextView statusView, String status, String successDis){
        // A missing status is shown as waiting, in amber.
        if(status == null){
            statusView.setText(R.string.approval_wait);
            statusView.setTextColor(0xFFE8A54C);
            return;
        }
        switch (status){
            case "1":
                statusView.setTextColor(0xFFE8A54C);
                statusView.setText(R.string.approving);
                break;
            case "2":
                // The literal "null" string is treated the same as a null reference, so neither
                // one is shown as the label.
                if(successDis == null || "null".equals(successDis)){
                    statusView.setText(R.string.agreed);
                    statusView.setTextColor(0xFF17C295);
                }else{
                    statusView.setText(successDis);
                    statusView.setTextColor(0xFF17C295);
                }
                break;
            case "3":
                if(successDis == null || "null".equals(successDis)){
                    statusView.setText(R.string.rejected);
                    statusView.setTextColor(0xFFFF5B4F);
                }else{
                    statusView.setText(successDis);
                    statusView.setTextColor(0xFFFF5B4F);
                }
                break;
            case "4":
                if(successDis == null || "null".equals(successDis)){
                    statusView.setText(R.string.canceled);
                    statusView.setTextColor(0xFFC2C0C0);
                }else{
                    statusView.setText(successDis);
                    statusView.setTextColor(0xFFC2C0C0);
                }
                break;
        }
    }

    /**
     * A count of zero or less hides the view without clearing its text; a positive count is shown
     * as a decimal string.
     */
    public static void setCount(TextView countText, int count) {
        if(count > 0) {
            countText.setVisibility(View.VISIBLE);
            countText.setText(String.valueOf(count));
        } else {
            countText.setVisibility(View.GONE);
        }
    }

	/**
	 * A null transformation method shows the characters as plain text, while the shared
	 * passwordMethod masks them.
	 */
	public static void showPasswd(EditText editText, boolean show) {
        editText.setTransformationMethod(show ? null : passwordMethod);
    }
}
