/*
 * A picker that lists country or region names with their dialing codes and returns the chosen code
 * to the calling activity. The CategoryActivity base supplies the list, its grouping and click
 * dispatch; this subclass builds the items from a string array resource plus a fixed block of
 * common entries and turns clicks into a result. Callers start it with startForResult and read the
 * chosen code from the result Intent with getZoneCode. Category items are header rows, and
 * ZoneCode items are selectable rows that carry the first pinyin character of their zone name.
 */
package com.talrovan.robot.newactivity.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.newactivity.base.CategoryActivity;

import java.util.ArrayList;
import java.util.List;

public class ZoneCodeActivity extends CategoryActivity {

    private static final String EXTRA_CODE = "code";

    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ZoneCodeActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void init() {
        super.init();
        setAppHeaderComponentTitle(R.string.select_country_zone);
    }

    @Override
    protected CategoryAdapter getAdapter() {
        return new CategoryAdapter();
    }

    @Override
    protected List<Item> getLocalData() {
        String[] zoneCodes = getResources().getStringArray(R.array.phonecodes);
        List<Item> zoneCodeList = new ArrayList<>();
        for(String zoneCode : zoneCodes){
            // The split happens on '(', ',' and ')', so an entry such as "Name(+44)" gives
            // ["Name", "+44"]. An entry with none of these characters yields a single element, and
            // zc[1] then throws ArrayIndexOutOfBoundsException.
            String[] zc = zoneCode.split("[(,)]");
            zoneCodeList.add(new ZoneCode(zc[0],zc[1]));
        }
        List<Item> data = new ArrayList<>();
        // The header and the five fixed entries are added before the generated groups, so they
        // always appear at the top of the list.
        data.add(new Category(getString(R.string.famous_country_zone)));
        data.add(new ZoneCode(getString(R.string.cn),"+86"));
        data.add(new ZoneCode(getString(R.string.usa),"+1"));
        data.add(new ZoneCode(getString(R.string.jp),"+81"));
        data.add(new ZoneCode(getString(R.string.cntw),"+886"));
        data.add(new ZoneCode(getString(R.string.cnhk),"+852"));
        data.addAll(generateCategoryData(zoneCodeList));
        return data;
    }

    @Override
    protected void onEntryClick(int position) {
        Item item = data.get(position);
        // Clicks on header rows, and on null items, fall through and leave the screen open.
        if(item != null && item instanceof ZoneCode){
            // The launching intent is reused as the result data, with the code added under
            // EXTRA_CODE.
            Intent intent = getIntent();
            intent.putExtra(EXTRA_CODE, ((ZoneCode)data.get(position)).code);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Returns null when the result Intent is null or carries no code, for example when the user
     * leaves without picking.
     */
    public static String getZoneCode(Intent result){
        if(result != null){
            return result.getStringExtra(EXTRA_CODE);
        }
        return null;
    }

    @Override
    protected int getCategoryView() {
        return R.layout.item_zonecode_category;
    }

    @Override
    protected int getEntryView() {
        return R.layout.item_zonecode_entry;
    }

    @Override
    protected boolean pullRefreshable() {
        return false;
    }

    @Override
    protected void getRemoteData() { //没有远端数据
    }

    /**
     * A header row whose own text also serves as its grouping character.
     */
    public static class Category implements Item{
        final String character;

        public Category(String character) {
            this.character = character;
        }

        @Override
        public String pinyinchar(Context context) {
            return character;
        }

        @Override
        public String content() {
            return character;
        }

        @Override
        public void initViewHolder(View view) {
            // The view tag caches the TextView so recycled views skip findViewById; this relies on
            // header views never carrying an EntryHolder tag.
            TextView txt = (TextView)view.getTag();
            if(txt == null) {
                txt = (TextView) view.findViewById(R.id.text);
                view.setTag(txt);
            }
            txt.setText(character);
        }

        @Override
        public boolean isCategory() {
            return true;
        }
    }

    /**
     * Not static, because its constructor needs ZoneCodeActivity.this as the context for the
     * pinyin lookup.
     */
    class ZoneCode implements Item{
        final String zone;
        final String code;
        final String character;

        public ZoneCode(String zone, String code) {
            this.zone = zone;
            this.code = code;
            // The grouping character is computed once per item here, not on every pinyinchar call.
            this.character = Common.getPinYin1stChar(ZoneCodeActivity.this,zone);
        }

        @Override
        public String pinyinchar(Context context) {
            return character;
        }

        @Override
        public String content() {
            return zone;
        }

        @Override
        public void initViewHolder(View view) {
            // The tag caches an EntryHolder so rebinding a recycled entry view only sets the two
            // texts.
            EntryHolder holder = (EntryHolder) view.getTag();
            if (holder == null) {
                holder = new EntryHolder();
                holder.tvCode = (TextView) view.findViewById(R.id.code);
                holder.tvZone = (TextView) view.findViewById(R.id.zone);
                view.setTag(holder);
            }
            holder.tvZone.setText(zone);
            holder.tvCode.setText(code);
        }

        @Override
        public boolean isCategory() {
            return false;
        }
    }

    class EntryHolder{
        TextView tvCode;
        TextView tvZone;
    }
}
