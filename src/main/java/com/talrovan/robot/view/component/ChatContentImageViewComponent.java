/*
 * Shows one chat image message as a rounded card: on the left for the other party or on the right
 * for the user, each side with its own image view, pie-shaped progress view and Glide targets.
 * initView inflates the layout, and init binds both sides, builds the targets and attaches click
 * and long-click handlers. setIsOneself picks the visible side and the parent alignment. It should
 * run before setChatVo, which reads isOneself to choose the container and target. setChatVo sizes
 * the container from the message, then loads either the local file or the remote image, with
 * download progress shown only for remote loads.
 */
package com.talrovan.robot.view.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.talrovan.robot.R;
import com.talrovan.robot.common.constant.ChatEnum;
import com.talrovan.robot.common.constant.Constant;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.glide.ProgressTarget;
import com.talrovan.robot.view.activity.me.ImagePagerActivity;
import com.talrovan.robot.view.component.base.BaseComponentRelativeLayout;
import com.talrovan.robot.view.customeview.PieView;
import com.talrovan.robot.view.customeview.RoundScaleTransformation;
import com.talrovan.robot.vo.ChatVo;

import java.io.File;

/**
 * 聊天显示图片
 */

public class ChatContentImageViewComponent extends BaseComponentRelativeLayout {
    /**
     * Message source value; it defaults to the other party, so a component whose setIsOneself is
     * never called draws on the left.
     */
    protected String isOneself = ChatEnum.CHAT_MSG_SOURCE_OTHER.getValue();
    private ChatVo chatVo;
    protected String[] contentArr;
    protected ImageView imageView;//别人的
    protected CardView imageLayout;
    protected PieView imageLoading;
    protected ImageView imageViewRight;//自己的
    protected CardView imageLayoutRight;
    protected PieView imageLoadingRight;
    /**
     * True when a display size was known as the message was bound; when false, the Glide targets
     * switch the container to wrap content once the image arrives.
     */
    private boolean layoutSizeInited;
    /**
     * Remote loads go through these progress targets, which wrap the plain drawable targets and
     * drive the pie views; local file loads use the drawable targets directly.
     */
    private ProgressTarget<String, GlideDrawable> progressTarget;//别人的
    private ProgressTarget<String, GlideDrawable> progressTargetRight;//自己的
    GlideDrawableImageViewTarget drawableTarget, drawableTargetRight;


    public ChatContentImageViewComponent(Context context) {
        this(context, null);
    }

    public ChatContentImageViewComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatContentImageViewComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initView() {
        LayoutInflater.from(context).inflate(R.layout.component_chat_content_image_view, this, true);
        init();
    }

    @Override
    public void init() {
        imageView = (ImageView) findViewById(R.id.image_view);
        imageLayout = (CardView) findViewById(R.id.imageLayout);
        imageLoading = (PieView) findViewById(R.id.image_load);
        drawableTarget = new GlideDrawableImageViewTarget(imageView) {
            @Override
            protected void setResource(GlideDrawable resource) {
                // With no known size the container still holds the 200x120 dp fallback from
                // setChatVo, so its params are changed in place to wrap the image and its bounds
                // are zeroed before the drawable is set.
                if (!layoutSizeInited) {
                    ViewGroup.LayoutParams lp = imageLayout.getLayoutParams();
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                    imageLayout.layout(0, 0, 0, 0);
                }
                super.setResource(resource);
            }
        };
        progressTarget = new ChatImageDownloadProgressTarget<>(drawableTarget, imageLoading);
        imageViewRight = (ImageView) findViewById(R.id.image_view_right);
        imageLayoutRight = (CardView) findViewById(R.id.imageLayout_right);
        imageLoadingRight = (PieView) findViewById(R.id.image_load_right);
        drawableTargetRight = new GlideDrawableImageViewTarget(imageViewRight) {
            @Override
            protected void setResource(GlideDrawable resource) {
                // Same resize as the left target, applied to the right container.
                if (!layoutSizeInited) {
                    ViewGroup.LayoutParams lp = imageLayoutRight.getLayoutParams();
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                    imageLayoutRight.layout(0, 0, 0, 0);
                }
                super.setResource(resource);
            }
        };
        progressTargetRight = new ChatImageDownloadProgressTarget<>(drawableTargetRight, imageLoadingRight);


        // Handlers go on the containers bound above, so they must be attached after the
        // findViewById calls.
        onLongClickListener();
        onClickListener();
    }

    public String getIsOneself() {
        return isOneself;
    }

    /**
     * 设置消息来源，自己的消息靠右显示，对方的消息靠左显示
     * @param isOneself
     */
    public void setIsOneself(String isOneself) {
        this.isOneself = isOneself;
        // The casts need this component to already sit in a parent whose params are this
        // LayoutParams type; the opposite alignment rule is removed with 0 so only one side
        // applies.
        if (isOneself.equals(ChatEnum.CHAT_MSG_SOURCE_ME.getValue())) {
            imageLayout.setVisibility(GONE);
            // Clearing the hidden side cancels any Glide load still bound to it, so a reused view
            // does not show an old image there.
            Glide.clear(imageView);
            imageLayoutRight.setVisibility(VISIBLE);
            LayoutParams params = (LayoutParams) getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            setLayoutParams(params);
        } else {
            imageLayout.setVisibility(VISIBLE);
            imageLayoutRight.setVisibility(GONE);
            Glide.clear(imageViewRight);
            LayoutParams params = (LayoutParams) getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            setLayoutParams(params);
        }
    }

    /**
     * 图片加载请求：失败显示破图，磁盘缓存原图
     * @param url
     * @return
     */
    private GenericRequestBuilder glideLoadImage(String url){
        // SOURCE caches the original downloaded data on disk rather than resized results; a failed
        // load shows the broken-image drawable.
        return Glide.with(getContext()).load(url).error(R.drawable.ic_image_broke)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE);
    }
    protected void loadImageFromStr(String path) {
        boolean isFormFile = path.startsWith("file://");
        if (isOneself.equals(ChatEnum.CHAT_MSG_SOURCE_OTHER.getValue())) {
            // The pie view starts hidden; for remote loads the progress target shows it on connect
            // and hides it on delivery, while local loads never show it.
            imageLoading.setVisibility(View.GONE);
            if (isFormFile) {
                glideLoadImage(path).into(drawableTarget);
            } else {
                // The progress target receives the same URL string the request loads, set before
                // the request starts.
                progressTarget.setModel(path);

                glideLoadImage(path).into(progressTarget);
            }
        } else {
            imageLoadingRight.setVisibility(View.GONE);
            if (isFormFile) {
                glideLoadImage(path).into(drawableTargetRight);
            } else {
                progressTargetRight.setModel(path);

                glideLoadImage(path).into(progressTargetRight);
            }
        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    public ChatVo getChatVo() {
        return chatVo;
    }

    public void setChatVo(ChatVo vo) {
        // Rebinding the same message id returns at once, skipping the size work and the reload;
        // when no message was bound before, the call always goes through.
        if (this.chatVo != null && this.chatVo.getChatMsgId().equals(vo.getChatMsgId()))
            return;
        this.chatVo = vo;
        String localPath = vo.getLocalPath();
        // Drops the first four characters of the trimmed content and splits on commas: for example
        // "abcdx.jpg,k,640,480" gives [x.jpg, k, 640, 480], with index 0 the image path and 2 and
        // 3 the source width and height.
        contentArr = vo.getContent().trim().substring(4).split(",");
        // Source size is parsed only when the message still has width -1 and at least four fields;
        // unparsable numbers become 0, which later falls through to the fallback size.
        if (contentArr.length >= 4 && vo.getImgWidth() == -1) {
            vo.setImgWH(Common.tryParseInt(contentArr[2], 0),
                    Common.tryParseInt(contentArr[3], 0));
        }

        int vWidth,vHeight;
        // Size is chosen in order: a cached display size, a display size computed from the source
        // size and cached on the message, or a 200x120 dp fallback that leaves layoutSizeInited
        // false.
        if(vo.getImgVW() > 0){
            vWidth = vo.getImgVW();
            vHeight = vo.getImgVH();
            layoutSizeInited = true;
        }else if(vo.getImgWidth() > 0){
            int[] size = RoundScaleTransformation.calcDestBitmapWidthHeight(
                    new int[]{vo.getImgWidth(),vo.getImgHeight()});
            vo.setImgVWH(vWidth = size[0],vHeight = size[1]);
            layoutSizeInited = true;
        }else{
            vWidth = Common.dip2px(context, 200);
            vHeight = Common.dip2px(context, 120);
            layoutSizeInited = false;
        }

        View containerView;
        if(isOneself.equals(ChatEnum.CHAT_MSG_SOURCE_OTHER.getValue())){
            containerView = imageLayout;
        }else{
            containerView = imageLayoutRight;
        }
        // 按计算出的显示尺寸设置容器大小
        ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
        layoutParams.width = vWidth;
        layoutParams.height = vHeight;
        containerView.setLayoutParams(layoutParams);




        // An existing local file wins over the remote copy; otherwise field 0 is used, prefixed
        // with the upload base URL unless it already starts with http, so "img/a.jpg" becomes the
        // base followed by "img/a.jpg".
        if (localPath != null && new File(localPath).exists()) {
            loadImageFromStr("file://" + localPath);
        } else {
            String path = contentArr[0];
            loadImageFromStr((path.startsWith("http") ? "" : Constant.ALI_UPLOAD_CHAT_FILE_URL) + path);
        }
    }
    public void onLongClickListener() {
        imageLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                popup();
                return true;
            }
        });
        imageLayoutRight.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                popup();
                return true;
            }
        });
    }

    public void onClickListener() {
        imageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePagerActivity();
            }
        });
        imageLayoutRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePagerActivity();
            }
        });
    }

    public void openImagePagerActivity() {
        ImagePagerActivity.showChatImages(context, chatVo);
    }

    /**
     * 长按弹出操作菜单
     */
    public void popup() {
        // Casts the context to Activity, so the component must be created from an Activity; shows
        // the shared dialog with tag "1" and the current message.
        ChatContentDialogComponent.getInstance().show(((Activity) context).getFragmentManager(), "1", chatVo);
    }






    /**
     * Progress target that turns download progress into the pie view's angle and hides the pie
     * when the image is delivered.
     */
    private static class ChatImageDownloadProgressTarget<Z>
            extends ProgressTarget<String,Z>{
        private final PieView progress;

        ChatImageDownloadProgressTarget(Target<Z> target, PieView progress) {
            super(target);
            this.progress = progress;
        }

        @Override
        protected void onDelivered() {
            progress.setVisibility(View.GONE);
        }

        @Override
        protected void onDownloading(long bytesRead, long expectedLength) {
            // Maps the fraction read onto a full circle: 512 of 2048 bytes gives 0.25 times 360, a
            // 90 degree sweep.
            progress.updateAngle(1.0f * bytesRead / expectedLength * 360);
        }

        @Override
        protected void onDownloaded() {

        }

        @Override
        protected void onConnecting() {
            // Shows the pie reset to zero when a connection starts, so an angle left from an
            // earlier load is not shown.
            progress.setVisibility(View.VISIBLE);
            progress.updateAngle(0);
        }

        @Override
        public float getGranualityPercentage() {
            return 0.1f;
        }
    } /*end class ChatImageDownloadProgressTarget*/
}
