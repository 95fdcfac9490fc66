/*
 * Shows the chosen pictures full size in a swipeable pager, with a strip of thumbnails below and a
 * badge that toggles each picture in or out of the selection. setData must run before the view is
 * built, because both adapters and the count read the lists it stores. Swiping or tapping a
 * thumbnail goes through onPagerSelectChange, which moves the single focus flag; then the strip is
 * redrawn and scrolled to match. Tapping the badge edits the shared selection list in place and
 * renumbers it, and the send and back buttons post events on the bus for the host activity.
 */
package com.talrovan.robot.newactivity.me;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.fivehundredpx.android.blur.BlurringView;
import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.imgselect.LocalMedia;
import com.talrovan.robot.view.fragment.base.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerFragment extends BaseFragment implements ImageSelectActivity.ImageSelectFragment{

    private ViewPager viewPager;
    private TextView select;

    private ImageButton backButton;
    private RecyclerView recyclerView;
    private TextView count;
    private TextView send;
    //背景虚化
    private BlurringView blurringView;

    //选中的图片
    private List<LocalMedia> selectImages;
    /**
     * Holds a copy of the selected list made in setData, so the pager and the strip keep the same
     * order even when pictures are later removed from selectImages.
     */
    private List<LocalMedia> showingImages;

    private PagerAdapter pagerAdapter;
    /**
     * Puts a border around the thumbnail whose picture has its selected flag set, which at most
     * one picture carries at a time.
     */
    private RecyclerView.Adapter<ItemHolder> adapter;

    //选中的图片数量
    private int selectCount = 0;
    //当前的下标
    private int focusPosition = -1;

    /**
     * The first argument is not read; only the selected pictures are shown, and selectedPictures
     * is kept by reference, not copied.
     */
    public void setData(List<LocalMedia> data,
                        List<LocalMedia> selectedPictures){
        // A previous session left one picture flagged as focused, so every flag is cleared before
        // focus starts again from none.
        if(-1 != focusPosition){
            for(LocalMedia pic : selectedPictures){
                pic.setSelected(false);
            }
        }
        focusPosition = -1;

        this.selectImages = selectedPictures;
        showingImages = new ArrayList<>();
        showingImages.addAll(selectedPictures);
        // Feeds the count label when the view is built; for three selected pictures it shows "3".
        selectCount = selectedPictures.size();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_pager, container, false);
        initView(rootView, savedInstanceState);
        return rootView;
    }

    /***
     * viewpager 选中的图片
     * @param position
     */
    private void onPagerSelectChange(int position){
        // The selected flag stands for "page in focus" here, so only one picture keeps it at a
        // time.
        LocalMedia selectPicture = showingImages.get(position);
        //将上一张图片的选中状态清除
        if(-1 != focusPosition && focusPosition < showingImages.size()){
            LocalMedia lastPicture = showingImages.get(focusPosition);
            lastPicture.setSelected(false);
        }

        focusPosition = position;
        selectPicture.setSelected(true);

        // Shows the new page's 1-based place in the selection, or an empty badge when its index is
        // 0.
        showImageSelectIndex(selectPicture.getSelectIndex());
    }

    /***
     * 设置显示选择的大图的选择下标
     * @param index
     */
    private void showImageSelectIndex(int index){
        // An index of 0 means not selected; the select click handler depends on this, because it
        // treats an empty badge text as "add".
        if(0 != index){
            select.setText(String.valueOf(index));
            select.setBackgroundResource(R.drawable.img_selected_bg);
        }else {
            select.setText("");
            select.setBackgroundResource(R.drawable.img_select_bg);
        }
    }

    private void initView(View rootView, Bundle savedInstanceState){
        viewPager = rootView.findViewById(R.id.viewPager);
        backButton = rootView.findViewById(R.id.backButton);
        select = rootView.findViewById(R.id.selectText);
        blurringView = rootView.findViewById(R.id.blurring_view);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        count = rootView.findViewById(R.id.countText);
        count.setText(String.valueOf(selectCount));
        send = rootView.findViewById(R.id.sendText);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxBusEvt2.getInstance().send(RxEvents.IMG_SELECT_SEND);
            }
        });

        // The blur overlay samples the pager, so it must be redrawn whenever the pager's content
        // moves or changes.
        blurringView.setBlurredView(viewPager);

        final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                blurringView.invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                onPagerSelectChange(position);
                // Rebinding redraws the borders from the flags that onPagerSelectChange just
                // moved, and scrolling keeps the focused thumbnail in view.
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);

        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // Returns 0 when setData has not run, so an empty pager can still be built.
                return null == showingImages ? 0 : showingImages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view.equals(o);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View)object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is inflated fresh and removed again in destroyItem; the page view
                // itself is the key object that isViewFromObject compares.
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_detailimage_viewpager_item, container, false);
                ImageView imageView = itemView.findViewById(R.id.image);
                LocalMedia picture = showingImages.get(position);
                Glide.with(ImagePagerFragment.this).load(new File(picture.getPath()))
                        .centerCrop()
                        .into(new GlideDrawableImageViewTarget(imageView){
                            @Override
                            protected void setResource(GlideDrawable resource) {
                                super.setResource(resource);
                                // The image loads asynchronously, so the blur is redrawn once the
                                // bitmap arrives, or it would keep showing the empty page.
                                blurringView.invalidate();
                            }
                        });

                container.addView(itemView,0);

                return itemView;
            }
        };

        viewPager.setAdapter(pagerAdapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxBusEvt2.getInstance().send(RxEvents.IMG_SELECT_DETAIL_QUIT);
            }
        });

        adapter = new RecyclerView.Adapter<ItemHolder>(){

            @Override
            public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_detailimage_recyclerview_item, parent, false);
                return new ItemHolder(itemView);
            }

            @Override
            public void onBindViewHolder(ItemHolder holder, int position) {
                LocalMedia picture = showingImages.get(position);
                Glide.with(getContext()).load(new File(picture.getPath()))
                        .centerCrop()
                        .into(holder.imageView);
                // Uses INVISIBLE rather than GONE, so thumbnails keep their size whether or not
                // they have a border.
                holder.border.setVisibility(picture.isSelected() ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public int getItemCount() {
                return null ==  showingImages ? 0 : showingImages.size();
            }
        };

        recyclerView.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        // Adds a gap before every thumbnail except the first one.
        int space = this.getResources().getDimensionPixelSize(R.dimen.recycler_image_space);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space));

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView textView = (TextView)v;
                // The badge text holds the picture's 1-based selection index, or is empty when the
                // picture is not selected; it was set by showImageSelectIndex.
                String text = textView.getText().toString();

                LocalMedia pick = showingImages.get(viewPager.getCurrentItem());

                if(TextUtils.isEmpty(text)){
                    // The picture is appended, so it gets the next number: with two pictures
                    // selected it becomes 3.
                    selectImages.add(pick);
                    selectCount = selectImages.size();
                    pick.setSelectIndex(selectCount);
                    count.setVisibility(View.VISIBLE);
                    count.setText(String.valueOf(selectCount));
                }else {
                    // Worked case: A=1, B=2, C=3 and B's badge reads "2", so index=1; the loop
                    // lowers B to 1 and C to 2; then B is removed and set to 0, leaving A=1 and
                    // C=2.
                    int index = Integer.parseInt(text) - 1;
                    for(int i=index;i<selectImages.size();i++){
                        LocalMedia tempPick = selectImages.get(i);
                        tempPick.setSelectIndex(tempPick.getSelectIndex() - 1);
                    }

                    LocalMedia removePick = selectImages.remove(index);
                    removePick.setSelectIndex(0);

                    selectCount = selectImages.size();
                    if(selectCount > 0){
                        count.setText(String.valueOf(selectCount));
                    }else {
                        // The count is hidden when nothing is left and shown again by the next
                        // add.
                        count.setVisibility(View.GONE);
                    }
                }

                // The badge shows the picture's new index, so the page updates at once without a
                // swipe.
                showImageSelectIndex(pick.getSelectIndex());
            }
        });

        viewPager.setCurrentItem(0);
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                // Runs the listener by hand after the pager is laid out, so the first page gets
                // its focus flag, badge and border without any swipe.
                pageChangeListener.onPageSelected(0);
            }
        });
    }

    @Override
    public void notifyDataReady() {
        // Called once the shared lists are filled, so both views rebuild from the current
        // showingImages.
        pagerAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }

    class ItemHolder extends RecyclerView.ViewHolder{

        ImageView imageView;
        View border;

        public ItemHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            border = itemView.findViewById(R.id.border);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position matches the pager page, since both read showingImages;
                    // the jump is not animated and fires onPageSelected.
                    int position = getAdapterPosition();
                    viewPager.setCurrentItem(position,false);
                }
            });
        }

    }

    class SpaceItemDecoration extends RecyclerView.ItemDecoration{

        private int space;

        public SpaceItemDecoration(int space){
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildPosition(view);
            // Position 0 gets no left offset, so the strip begins flush with its edge and the gaps
            // fall only between items.
            if(0 != position){
                outRect.left = space;
            }
        }
    }
}
