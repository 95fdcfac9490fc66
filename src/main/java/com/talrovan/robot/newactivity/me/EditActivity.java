/*
 * Lets the user edit one line of text and returns the saved value to the calling screen. The text
 * is either a note stored on a DZRMemberDB, GroupDB or PhonePerson record, or a group name. A
 * caller passes an Editable through start, and init reads it back, sets the title, prompt and
 * default text by its type, and wires the header's save button to the matching controller. The
 * server reply arrives in updateView. For notes it also writes the returned value into the local
 * record picked by saveNoteName; in both cases it sets RESULT_OK with the value under "name" and
 * closes.
 */
package com.talrovan.robot.newactivity.me;

import android.app.Activity;
import android.content.Intent;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.db.GroupDB;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.controller.BaseTcpController;
import com.talrovan.robot.controller.GroupSettingController;
import com.talrovan.robot.controller.UserController;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newdb.PhonePerson;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.zb.client.poco.ZBServicePacket;

import java.io.Serializable;

import org.json.JSONObject;

public class EditActivity extends BaseActivity {

    /**
     * The four type codes returned by Editable.type(); they choose the title, the controller used
     * to save and the local table updated after a note succeeds.
     */
    public static final int TYPE_NOTE = 1;

    public static final int TYPE_GNOTE = 2;

    public static final int TYPE_PNOTE = 3;

    public static final int TYPE_GNAME = 4;

    private Editable data;

    private TextView prompt;

    private EditText input;

    /**
     * The Editable travels as a Serializable extra under the key "type", and init reads it back
     * from that key. The result comes back to act's onActivityResult with request code req.
     */
    public static void start(Activity act, Editable data, int req) {
        Intent intent = new Intent(act, EditActivity.class);
        intent.putExtra("type", data);
        act.startActivityForResult(intent, req);
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_edit);
        super.init();
        data = (Editable) getIntent().getSerializableExtra("type");
        // Fails at start-up rather than later, because every switch below calls data.type().
        if (data == null) {
            throw new NullPointerException("data cannot be null");
        }
        input = findViewById(R.id.edit);
        prompt = findViewById(R.id.prompt);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The save button is enabled only while the trimmed text is non-empty, so input of
                // only spaces, such as "   ", keeps it disabled.
                getAppHeaderComponent().enableRightText(s.toString().trim().length() > 0);
            }

            // The parameter is fully qualified because the nested Editable interface shadows
            // android.text.Editable inside this class.
            @Override
            public void afterTextChanged(android.text.Editable s) {

            }
        });
        getAppHeaderComponent().setOkText(getString(R.string.save));

        getAppHeaderComponent().setCallback(new com.talrovan.robot.interfaces.Callback() {
            @Override
            public void call(Object data) {
                // Note types send the whole Editable and the raw, untrimmed text to editNoteName.
                // The group-name type sends only editedId with the field "name". Any other type
                // does nothing and shows no loading.
                switch (EditActivity.this.data.type()) {
                    case TYPE_NOTE:
                    case TYPE_GNOTE:
                    case TYPE_PNOTE:
                        EditActivity.this.showLoading();
                        new UserController(EditActivity.this)
                                .editNoteName(EditActivity.this.data, input.getText().toString());
                        break;
                    case TYPE_GNAME:
                        EditActivity.this.showLoading();
                        new GroupSettingController(EditActivity.this)
                                .groupSetting2(EditActivity.this.data.editedId(), "name",
                                        input.getText().toString());
                        break;
                }
            }
        });

        switch (data.type()) {
            case TYPE_NOTE:
            case TYPE_GNOTE:
            case TYPE_PNOTE:
                getAppHeaderComponent().setTitleText(getString(R.string.edit_notename));
                prompt.setText(R.string.please_input_notename);
                // dfText may be null, in which case the field starts empty; appending also fires
                // the watcher above.
                if(data.dfText()!=null)
                input.append(data.dfText());
                break;
            case TYPE_GNAME:
                getAppHeaderComponent().setTitleText(getString(R.string.edit_groupname));
                prompt.setText(R.string.please_input_groupname);
                if(data.dfText()!=null)
                input.append(data.dfText());
                break;
        }

        // Runs after the default text is appended, which would have enabled save through the
        // watcher, so save stays off until the user changes the text.
        getAppHeaderComponent().enableRightText(false);
    }

    /**
     * Returns true for the two save methods it handles and false for any other call method.
     */
    @Override
    public boolean updateView(ZBServicePacket servicePacket, BaseTcpController controller) {
        JSONObject jsonObject = servicePacket.jsonObject;
        String method = servicePacket.getCallMethod();
        switch (method) {
            case "FriendsEditApp.editNoteName": {
                hideLoading();
                try {
                    if (Common.checkNetSuccess(jsonObject)) {
                        // The stored and returned note is the value from getBackMethod(), not the
                        // text in the input field.
                        String name = servicePacket.getBackMethod();

                        saveNoteName(name, data);

                        getIntent().putExtra("name", name);
                        setResult(RESULT_OK, getIntent());
                        ToastUtils.showToastShort(this, R.string.save_succ);
                        finish();
                    } else {
                        ToastUtils.showToastShort(this, R.string.save_fail);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;

            case "GroupApp.groupSetting": {
                hideLoading();
                try {
                    if (Common.checkNetSuccess(jsonObject)) {
                        String groupName = servicePacket.getBackMethod();
                        Intent i = getIntent();
                        i.putExtra("name", groupName);
                        setResult(RESULT_OK, i);
                        finish();
                    } else {
                        ToastUtils.showToastShort(this, R.string.save_fail);
                    }
                    hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Writes the new note into the local record of the table matching the type. A record not found
     * by editedId is skipped silently, and TYPE_GNAME matches no case.
     */
    private void saveNoteName(String name, Editable data) {
        switch (data.type()) {
            case TYPE_NOTE: {
                DZRMemberDB db = DZRMemberDB.queryByMemId(data.editedId());
                if (db != null) {
                    db.setNote(name);
                    db.save();
                }
            }
            break;
            case TYPE_GNOTE: {
                GroupDB db = GroupDB.query(data.editedId());
                if (db != null) {
                    db.setNote(name);
                    db.save();
                }
            }
            break;
            case TYPE_PNOTE: {
                PhonePerson db = PhonePerson.query(data.editedId());
                if (db != null) {
                    db.setNote(name);
                    db.save();
                }
            }
            break;
        }
    }

    /**
     * Implementations must be Serializable because start passes them through an Intent extra.
     * editedId names the record or group being changed, and dfText is the starting text, which may
     * be null.
     */
    public interface Editable extends Serializable {

        int type();

        String editedId();

        String dfText();
    }
}
