/*
 * Shows the device's local images in a grid and lets the user pick up to a set number of them,
 * numbering each pick in the order chosen. The image list and the selected list are handed in
 * through setData and shared with the host, so setData must be called before onCreateView, which
 * reads both sizes. A pick is kept in two places that must agree: its position in selectImages and
 * its 1-based selectIndex on the LocalMedia, where 0 means not picked. The adapter redraws numbers
 * and opacity from selectIndex, and updateCount switches the bottom buttons. The send and detail
 * buttons only publish RxBusEvt2 events.
 */
package com.talrovan.robot.newactivity.me;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.imgselect.LocalMedia;
import com.talrovan.robot.common.utils.imgselect.LocalMediaFolder;
import com.talrovan.robot.common.utils.imgselect.LocalMediaLoader;
import com.talrovan.robot.interfaces.Callback;
import com.talrovan.robot.newadapter.base.BaseRobotAdapter;
import com.talrovan.robot.view.component.AppHeaderComponent;
import com.talrovan.robot.view.fragment.base.BaseFragment;

import java.io.File;
import java.util.List;

public class ImageListFragment extends BaseFragment implements ImageSelectActivity.ImageSelectFragment, View.OnClickListener {

    private List<LocalMedia> data;

    private List<LocalMedia> selectImages;

    private GridView gridView;

    private AppHeaderComponent title;

    private ImageSelectAdapter imageAdapter;

    /**
     * Number of images currently picked; every change sets it from selectImages.size().
     */
    private int selectIndex = 0;

    /**
     * Upper bound on picks, read from the "max" argument with 9 as the default.
     */
    private int selectCapacity = 9;

    private int screenWidth;

    private TextView count;

    private TextView send;

    private TextView gotoDetail;

    /**
     * Stores the capacity under "max", where onCreateView reads it back.
     */
    public static ImageListFragment newInstance(int selectCapacity) {
        ImageListFragment imageListFragment = new ImageListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("max", selectCapacity);
        imageListFragment.setArguments(bundle);
        return imageListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        selectCapacity = getArguments().getInt("max", 9);
        showLoading();
        View view = inflater.inflate(R.layout.fragment_image_list, container, false);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        title = view.findViewById(R.id.app_header_component);
        // The right-hand header button is labelled cancel and finishes the whole host activity.
        title.setLeftViewHidden(0);
        title.setOkText(getString(R.string.cancel));
        title.setCallback(new Callback() {
            @Override
            public void call(Object data) {
                getActivity().finish();
            }
        });

        gridView = view.findViewById(R.id.gridView);
        imageAdapter = new ImageSelectAdapter();
        gridView.setAdapter(imageAdapter);
        title.setBlurredView(gridView);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The header blurs the grid behind it, so the blur is refreshed on every scroll
                // step.
                title.invalidBlur();
            }
        });

        count = view.findViewById(R.id.countText);
        send = view.findViewById(R.id.sendText);
        send.setOnClickListener(this);
        gotoDetail = view.findViewById(R.id.gotoDetail);
        gotoDetail.setOnClickListener(this);

        selectIndex = selectImages.size();
        updateCount(selectIndex);

        // Loads media only when the shared list is empty. The first folder's images replace the
        // list's contents in place instead of reassigning it, so the host's reference sees the new
        // items too.
        if (data.size() == 0) {
            new LocalMediaLoader(this.getActivity(), 1)
                    .loadAllMedia(new LocalMediaLoader.LocalMediaLoadListener() {
                        @Override
                        public void loadComplete(List<LocalMediaFolder> folders) {
                            ImageListFragment.this.data.clear();
                            ImageListFragment.this.data.addAll(folders.get(0).getImages());
                            ImageListFragment.this.hideLoading();
                            notifyDataReady();
                        }
                    });
        } else {
            hideLoading();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void notifyDataReady() {
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void setData(List<LocalMedia> data, List<LocalMedia> selectImages) {
        this.data = data;
        this.selectImages = selectImages;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gotoDetail:
                // These buttons are enabled only while at least one image is picked (see
                // updateCount).
                RxBusEvt2.getInstance().send(RxEvents.IMG_SELECT_DETAIL_START);
                break;
            case R.id.sendText:
                RxBusEvt2.getInstance().send(RxEvents.IMG_SELECT_SEND);
                break;
        }
    }

    private class ImageSelectAdapter extends BaseRobotAdapter {
        public List<LocalMedia> getData() {
            return data;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        /**
         * Rows read the shared list directly by position, so getItem and getItemId are not used
         * for binding.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View _getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder finalHolder;
            final LocalMedia localMedia = data.get(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_image_selector2, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.container = convertView;
                holder.checkBox = convertView.findViewById(R.id.checkbox);
                holder.imgView = convertView.findViewById(R.id.img);
                // Cells are square at one third of the screen width, for example 360 by 360 pixels
                // on a 1080-pixel-wide screen.
                convertView.setLayoutParams(new AbsListView.LayoutParams(screenWidth / 3, screenWidth / 3));
                convertView.setTag(holder);

                finalHolder = holder;
            } else {
                finalHolder = (ViewHolder) convertView.getTag();
            }

            Glide.with(ImageListFragment.this)
                    .load(new File(localMedia.getPath()))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(finalHolder.imgView);

            finalHolder.showCheckIndex(localMedia.getSelectIndex());
            // Picked images stay at full opacity, and unpicked ones are dimmed once capacity is
            // reached. With capacity 9 and 9 picked, only the 9 picked stay at 1. Dimmed cells
            // still take clicks, and the click handler refuses the pick.
            boolean enabled = localMedia.getSelectIndex() > 0 || selectIndex < selectCapacity;
            finalHolder.setEnabled(enabled);

            //点击条目
            finalHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty checkbox label means not picked; showCheckIndex writes the label,
                    // so the two must stay in step.
                    String indexStr = finalHolder.checkBox.getText().toString();
                    LocalMedia localMedia = data.get(position);
                    if (TextUtils.isEmpty(indexStr)) {
                        //选中
                        if (selectIndex >= selectCapacity) {
                            return;//超数量，不能再选了
                        }
                        selectImages.add(localMedia);
                        // A new pick gets the next number: with 2 picked, it becomes 3.
                        selectIndex = selectImages.size();
                        localMedia.setSelectIndex(selectIndex);
                        count.setText(String.valueOf(selectIndex));

                    } else {
                        //取消
                        int index = Integer.parseInt(indexStr) - 1;
                        for (int i = index; i < selectImages.size(); i++) {
                            LocalMedia lm = selectImages.get(i);
                            lm.setSelectIndex(lm.getSelectIndex() - 1);
                        }
                        if (index >= 0 && index < selectImages.size()) {
                            LocalMedia d = selectImages.remove(index);
                            d.setSelectIndex(0);
                        }
                        selectIndex = selectImages.size();
                        count.setText(String.valueOf(selectIndex));
                    }
                    // Redraws every visible cell because removing a pick renumbers the others.
                    imageAdapter.notifyDataSetChanged();
                    updateCount(selectIndex);
                }
            });
            return convertView;
        }
    }

    public static class ViewHolder {
        public CheckBox checkBox;
        public ImageView imgView;
        public ImageView videoIcon;
        public View container;

        /**
         * 0 clears the label and shows the unpicked background; any other value shows the number
         * with the picked background.
         */
        void showCheckIndex(int index) {
            if (index != 0) {
                checkBox.setText(String.valueOf(index));
                checkBox.setBackgroundResource(R.drawable.img_selected_bg);
            } else {
                checkBox.setText("");
                checkBox.setBackgroundResource(R.drawable.img_select_bg);
            }
        }

        void setEnabled(boolean enable) {
            imgView.setAlpha(enable ? 1 : 0.7f);
        }
    }

    /**
     * With no picks, the counter is hidden and both send and detail are disabled and greyed.
     * Otherwise the counter shows the number and both are enabled.
     */
    private void updateCount(int selectCount) {
        if (selectCount == 0) {
            count.setVisibility(View.GONE);
            send.setEnabled(false);
            send.setTextColor(getContext().getResources().getColor(R.color.color_gray3));

            gotoDetail.setEnabled(false);
            gotoDetail.setTextColor(getContext().getResources().getColor(R.color.color_gray3));
        } else {
            count.setText(String.valueOf(selectCount));
            count.setVisibility(View.VISIBLE);
            send.setEnabled(true);
            send.setTextColor(getContext().getResources().getColor(R.color.bottom_text_color_selected));

            gotoDetail.setEnabled(true);
            gotoDetail.setTextColor(Color.BLACK);
        }
    }

    /**
     * Only child views currently attached to the grid are changed; cells bound later get their
     * opacity from _getView instead.
     */
    private void updateGridItemCheckable(final boolean checkable) {
        int count = gridView.getChildCount();
        for (int i = 0; i < count; i++) {
            ViewHolder holder = (ViewHolder) gridView.getChildAt(i).getTag();
            holder.setEnabled(checkable);
        }
    }
}
