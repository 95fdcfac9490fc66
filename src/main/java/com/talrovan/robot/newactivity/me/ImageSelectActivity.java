/*
 * Hosts picture selection, switching between a list fragment and ImagePagerFragment in one
 * container. Both fragments receive the same data and selectImages lists, so a change made in one
 * is seen in the other. Input pictures come in through the DataHolder singleton instead of the
 * intent and are sorted newest first. Bus events drive the flow: open the detail view, go back to
 * the list, or return the paths of the selected pictures as the activity result.
 */
package com.talrovan.robot.newactivity.me;

import android.app.Activity;
import android.content.Intent;

import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.imgselect.LocalMedia;
import com.talrovan.robot.view.activity.base.BaseActivity;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImageSelectActivity extends BaseActivity {

    /*请求回调*/
    public static final int CODE_REQUEST_ASKPATHS = 9;
    /**
     * Result code sent back with the paths array under RESULT_PATHS.
     */
    public static final int CODE_RESULT_BACKPATHS = 35;

    //路径
    public static final String RESULT_PATHS = "paths";

    //数据池子
    private List<LocalMedia> data = new ArrayList<>();
    /**
     * Shared by reference with both fragments, which add and remove pictures in it directly.
     */
    private List<LocalMedia> selectImages = new ArrayList<>();

    //list
   private ImageListFragment listFragment;
   //detail
   private ImagePagerFragment pagerFragment;
   private  Disposable subscription;

    /**
     * Sets nothing in DataHolder, so the list starts empty unless the holder still has images.
     */
    public static void startForPaths(Activity context){
        Intent intent = new Intent(context,ImageSelectActivity.class);
        context.startActivityForResult(intent,ImageSelectActivity.CODE_REQUEST_ASKPATHS);
    }
    /***
     * 用于启动图片选择界面的快捷方法
     * @param selectedImages 要显示的图片
     */
    public static void startFromFolder(Activity parent, ArrayList<LocalMedia> selectedImages, int code, Integer maxCount){
        Intent intent = new Intent(parent,ImageSelectActivity.class);
        // The list goes through a static holder rather than the intent, and init reads it back
        // from there.
        DataHolder.INSTANCE.setImages(selectedImages);
        if(maxCount != null) {
            intent.putExtra("max", maxCount);
        }
        parent.startActivityForResult(intent, code);
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_select_image);
        super.init();

        //初始化数据
        ArrayList<LocalMedia> list = DataHolder.INSTANCE.images;
        if(null != list) {
            data.addAll(list);
            //按照时间排序
            Collections.sort(data, new Comparator<LocalMedia>() {
                @Override
                public int compare(LocalMedia one, LocalMedia two) {
                    long l1 = one.getLastUpdateAt();
                    long l2 = two.getLastUpdateAt();
                    // Sorts in descending order: times 5 and 9 give 9 before 5, so the newest
                    // picture comes first.
                    return l2 < l1 ? -1 : l2 == l1 ? 0 : 1;
                }
            });
        }

        //显示图片列表
        listFragment = ImageListFragment.newInstance(getIntent().getIntExtra("max",9));
        // The "max" extra sets the selection limit and falls back to 9 when the caller omitted it.
        listFragment.setData(data, selectImages);

        getSupportFragmentManager().beginTransaction().add(com.talrovan.robot.R.id.main_layout, listFragment).commit();

        observerRxBusEvent();

    }

    /***
     * 通知事件相关联
     */
    private void observerRxBusEvent(){
       // Events are matched by the id that Common.getEvtId takes from the bus object; ids that
       // match no case are ignored.
       subscription =  RxBusEvt2.getInstance().toObserverable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                String evt = Common.getEvtId(o);
                switch (evt){
                    case "slct.dtl.createGroup": {
                        // One pager fragment is reused, and setData resets its focus before it is
                        // shown again.
                        if (null == pagerFragment) {
                            pagerFragment = new ImagePagerFragment();
                        }

                        pagerFragment.setData(data, selectImages);
                        // Added to the back stack as "detail", which the finish case later pops.
                        getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, pagerFragment).addToBackStack("detail").commit();
                        break;
                    }
                    case "slct.dtl.fnsh" : {
                        // After the pop, the list fragment gets the lists again and is put back in
                        // the container.
                        getSupportFragmentManager().popBackStack();
                        //更新
                        listFragment.setData(data,selectImages);
                        getSupportFragmentManager().beginTransaction().replace(R.id.main_layout,listFragment).commit();
                        break;
                    }
                    case "slct.send" : {
                        //返回到上级
                        Intent intent = getIntent();
                        // Only pictures whose select index is above 0 are returned; for example,
                        // selection [A=1, B=2] gives the paths of A and B, in that order.
                        intent.putExtra(RESULT_PATHS, getSelectImgPaths().toArray(new String[0]));
                        setResult(CODE_RESULT_BACKPATHS,intent);
                        finish();
                        break;
                    }
                }
            }
        });

    }

    private List<String> getSelectImgPaths(){
        List<String> paths = new ArrayList<>();
        for(LocalMedia image : selectImages){
            if(image.getSelectIndex() > 0){
                paths.add(image.getPath());
            }
        }

        return paths;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so the picture list does not outlive this screen, and stops
        // the bus subscription.
        DataHolder.INSTANCE.images = null;
        RxBusEvt2.getInstance().un(subscription);
    }

    /**
     * Lets the activity pass both shared lists to a fragment and then tell it to refresh once
     * those lists are final.
     */
    public interface ImageSelectFragment{
        /***
         * 设置参数
         * @param listAll 全部的
         * @param listSelects 选中的
         */
        void setData(List<LocalMedia> listAll, List<LocalMedia> listSelects);

        /***
         * 通知数据更新完成
         */
        void notifyDataReady();
    }

    /**
     * An enum with one constant, used as a process-wide slot to hand the picture list from the
     * caller to init.
     */
    enum DataHolder{
        INSTANCE;

        private ArrayList<LocalMedia> images;//这么写引用是存留的...

        void setImages(ArrayList<LocalMedia> images) {
            this.images = images;
        }
    }
}
