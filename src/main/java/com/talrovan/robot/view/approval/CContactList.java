/*
 * Contact or department picker field. SelectResult is one picked entry, identified by id and
 * carried between screens as Parcelable or Serializable. init() reads an optional JSON-array
 * default to set the limitRange and auto flags, shows the please-select text and, for multi-choice
 * fields, enables a row of deletable tags. Each selection change passes through
 * setContactListSelectResultData(), which stores the list, writes comma-joined names and the list
 * into the field, and redraws either the tags or the single text value.
 */
package com.talrovan.robot.view.approval;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.controller.CloudOfficeController;
import com.talrovan.robot.controller.PunchCardController;
import com.talrovan.robot.newactivity.cloud.FormSelect;
import com.talrovan.robot.newactivity.cloud.SelectEmpListFragment3;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CContactList extends BaseComponent {
    /**
     * equals and hashCode use id alone, so entries with the same id match whatever their name or
     * department; id must be non-null.
     */
    public static class SelectResult implements Parcelable, Serializable {
        private String id;
        private String name;
        private String dep;
        private String path;

        public String getPath() {
            return path;
        }

        /**
         * Builds an entry holding only an id, enough for equality checks since those ignore the
         * other fields.
         */
        public static SelectResult temp(String id) {
            return new SelectResult(id, null, null);
        }

        public SelectResult() {
        }

        /**
         * The parent's name goes to name; dep stays null.
         */
        public SelectResult(SelectEmpListFragment3.Parent parent) {
            this(parent.id(), null, parent.name());
        }

        /**
         * Argument order is id, dep, name.
         */
        public SelectResult(String id, String dep, String name) {
            this.id = id;
            this.dep = dep;
            this.name = name;
        }

        public void setPath(String path) {
            this.path = path;
        }

        /**
         * Reads in the order writeToParcel writes (id, dep, name, path); the two must change
         * together.
         */
        protected SelectResult(Parcel in) {
            id = in.readString();
            dep = in.readString();
            name = in.readString();
            path = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(dep);
            dest.writeString(name);
            dest.writeString(path);
        }

        public String getName() {
            return name;
        }

        /**
         * String form is the name alone.
         */
        @Override
        public String toString() {
            return name;
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof SelectResult && ((SelectResult) obj).id.equals(this.id);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<SelectResult> CREATOR = new Creator<SelectResult>() {
            @Override
            public SelectResult createFromParcel(Parcel in) {
                return new SelectResult(in);
            }

            @Override
            public SelectResult[] newArray(int size) {
                return new SelectResult[size];
            }
        };
    }

    /**
     * True when the default array's first entry has a type other than "selectAll".
     */
    private boolean limitRange;

    public boolean isLimitRange() {
        return limitRange;
    }

    /**
     * True when the default array's first entry has auto set to the string "true"; a JSON boolean
     * true does not match the string.
     */
    private boolean auto;

    public boolean isAuto() {
        return auto;
    }

    private JSONArray defaultValueArr;

    public JSONArray getDefaultValueArr() {
        return defaultValueArr;
    }

    /**
     * Current selection; null until restoreContent() runs, and set by reference in
     * setContactListSelectResultData.
     */
    private ArrayList<SelectResult> data;
    private boolean multiChoice;
    private TagView tagGroup;

    public CContactList(Context context, CloudOfficeController.FormField field) {
        super(context, field);
    }

    /**
     * A default that is empty or not a JSON array leaves both flags false, and only the first
     * element is inspected. For single choice the tag row is hidden and the text view shows the
     * selection.
     */
    @Override
    protected void init() {
        super.init();
        String defaultValue = field.getFieldDefault();
        if (defaultValue != null)
            defaultValue = defaultValue.trim();
        if (!TextUtils.isEmpty(defaultValue) && defaultValue.startsWith("[")) {
            try {
                defaultValueArr = new JSONArray(defaultValue);
                // e.g. [{"type":"dep"}] sets limitRange, while
                // [{"type":"selectAll","auto":"true"}] sets only auto; a parse error is printed
                // and keeps the flags set so far.
                if (defaultValueArr.length() > 0 && !"selectAll".equals(defaultValueArr.getJSONObject(0).opt("type"))) {
                    limitRange = true;
                }
                if (defaultValueArr.length() > 0 && "true".equals(defaultValueArr.getJSONObject(0).opt("auto"))) {
                    auto = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        multiChoice = field.isMultipleChoice();
        setValueText(PLEASE_SELECT());
        tagGroup = (TagView) findViewById(R.id.tag_group);
        if (multiChoice) {
            tagGroup.setOnTagDeleteListener(new TagView.OnTagDeleteListener() {
                @Override
                public void onTagDeleted(TagView removedView, Tag tag, int position) {
                    removedView.remove(position);
                    SelectResult result = data.remove(position);
                    removeSelectedCandidate(result);
                    setSelectValueByData();
                }
            });
        } else {
            tagGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Runs from the superclass constructor; a null stored list makes data null, which fails
     * ableSubmit2.
     */
    @Override
    protected void restoreContent() {
        if (field != null) {
            ArrayList<SelectResult> dt = field.getFieldValueJson();
            setContactListSelectResultData(dt);
        }
    }

    /**
     * A null selection fails even for optional fields; otherwise optional fields pass and required
     * ones need one entry.
     */
    @Override
    public boolean ableSubmit2() {
        return data != null && (isNotRequire() || data.size() > 0);
    }

    /**
     * Writes names joined by commas, e.g. "Ann" and "Bo" give "Ann,Bo", and the list itself as the
     * JSON value.
     */
    private void setSelectValueByData() {
        if (data == null) return;
        StringBuilder builder = new StringBuilder();
        for (SelectResult result : data) {
            builder.append(result.name);
            builder.append(",");
        }
        String substring = builder.substring(0, builder.length() > 0 ? builder.length() - 1 : 0);
        field.setFieldValue(substring);
        field.setFieldValueJson(data);
    }

    /**
     * Unselects only the first selected candidate whose content equals the result, that is, has
     * the same id.
     */
    private void removeSelectedCandidate(SelectResult result) {
        ArrayList<FormSelect.String2> candidates = field.getSelectCandidates();
        if (candidates != null) {
            for (FormSelect.String2 candidate : candidates) {
                if (candidate.isSelected() && candidate.getContent().equals(result)) {
                    candidate.setSelected(false);
                    break;
                }
            }
        }
    }

    /**
     * Multi-choice clears the tags first, so null data leaves none, then rebuilds them in data
     * order to keep indexes aligned with onTagDeleted; single choice shows the joined field value.
     */
    @Override
    protected void showSelectContentByData() {
        if (multiChoice) {
            tagGroup.removeAll();
            if (data == null) return;
            ArrayList<Tag> tags = new ArrayList<>();
            int layoutColor = getResources().getColor(R.color.color_gray5);
            int tagTextColor = getResources().getColor(android.R.color.black);
            int deleteIndicatorColor = getResources().getColor(R.color.white);
            for (SelectResult result : data) {
                Tag tag = new Tag(result.name);
                tag.layoutColor = layoutColor;
                tag.tagTextColor = tagTextColor;
                tag.deleteIndicatorColor = deleteIndicatorColor;
                tag.isDeletable = true;
                tags.add(tag);
            }
            tagGroup.addTags(tags);
        } else {
            setValueText(field.getFieldValue());
        }
    }

    /**
     * Casts each selected candidate's content to SelectResult, so candidates passed here must hold
     * SelectResult contents.
     */
    public void setContactListSelectCandidates(ArrayList<FormSelect.String2> candidates) {
        field.setSelectCandidates(candidates);
        ArrayList<SelectResult> selected = new ArrayList<>();
        if (candidates != null) {
            for (FormSelect.String2 candidate : candidates) {
                if (candidate.isSelected()) {
                    selected.add((SelectResult) candidate.getContent());
                }
            }
        }
        setContactListSelectResultData(selected);
    }

    public void setContactListSelectResultData(ArrayList<SelectResult> data) {
        this.data = data;
        setSelectValueByData();
        showSelectContentByData();
    }

    /**
     * Builds a default from job info by field type: an employee entry with the current user's id,
     * or a department entry with an empty id. Other types leave the selection unchanged.
     */
    public void refreshDefaultValue(PunchCardController.JobInfo jobInfo) {
        ArrayList<SelectResult> selected = new ArrayList<>();
        if ("contactsListEmp".equals(field.getType())) {
            selected.add(new SelectResult(Common.getUserMemIdStr(), jobInfo.depName, jobInfo.name));
        } else if ("contactsListDep".equals(field.getType())) {
            selected.add(new SelectResult("", null, jobInfo.depName));
        }
        if (selected.size() > 0) {
            setContactListSelectResultData(selected);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.component_form_contactlist;
    }

}
