/*
 * Builds a fixed list of tag titles, each with a selected flag, and shows them in a TagViewGroup.
 * The titles are collected in a TagsData instance during init. The instance is handed to the view
 * group in a posted Runnable, so the hand-off happens after layout rather than inside init.
 */
package com.talrovan.robot.view.activity.library;

import android.content.Context;
import android.content.Intent;

import com.talrovan.robot.R;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.customeview.TagViewGroup;

import java.util.ArrayList;
import java.util.List;

public class AddTagActivity extends BaseActivity {

    private TagViewGroup tagViewGroup;
    /**
     * Created with the activity, so the tags exist before init fills them and before the posted
     * Runnable reads them.
     */
    private TagsData tagData = new TagsData();

    public AddTagActivity() {
    }
    public static void start(Context context) {
        Intent intent = new Intent(context, AddTagActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void init() {
        super.setContentView(R.layout.activity_addtag);
        super.init();

        // Repeated titles such as "hello" are kept as separate entries, each with its own selected
        // flag.
        tagData.addTag("hello",true);
        tagData.addTag("122222222", true);
        tagData.addTag("casdfsldfsacs", true);
        tagData.addTag("he",false);
        tagData.addTag("helssslo", true);
        tagData.addTag("hello", false);
        tagData.addTag("hello", false);
        tagData.addTag("hello", true);
        tagData.addTag("helcsasdlo", true);
        tagData.addTag("hello", true);
        tagData.addTag("hellsssso", true);
        tagData.addTag("hello",false);


        tagViewGroup = ((TagViewGroup) findViewById(R.id.tagGroup));
        // Set the content once the view has been laid out
        tagViewGroup.post(new Runnable() {
            @Override
            public void run() {
                tagViewGroup.setContent(tagData,true);


            }
        });



    }


    /**
     * Exposes two parallel lists through the TagViewGroup.Tags interface. Index i in tagTitles
     * pairs with index i in tagSelected, and addTag keeps both lists the same length.
     */
    class TagsData implements TagViewGroup.Tags {
        List<String> tagTitles = new ArrayList<>();
        List<Boolean> tagSelected = new ArrayList<>();

        @Override
        public int size() {
            return tagTitles.size();
        }

        @Override
        public boolean isSelected(int position) {
            // A position outside 0 to size()-1 throws IndexOutOfBoundsException from the list.
            return tagSelected.get(position);
        }

        @Override
        public String getTitle(int position) {
            return tagTitles.get(position);
        }

        public void addTag(String title, boolean isSelect) {
            tagTitles.add(title);
            tagSelected.add(isSelect);
        }
    }


}
