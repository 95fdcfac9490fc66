/*
 * Lets the user pick a font size with a range slider next to a sample avatar. init loads the
 * avatar first and then sets up the slider. The slider's 0-based index maps to the stored 1-based
 * font size, so the two are offset by one in both directions. Each slide saves the new size and
 * calls checkFontSize.
 */
package com.talrovan.robot.view.activity.me;

import com.talrovan.robot.R;
import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.component.RoundRectImageView;
import com.talrovan.robot.view.component.rangeslider.RangeSliderView;

public class FontSizeActivity extends BaseActivity {


    RoundRectImageView rightAvatar;
    RangeSliderView rangeSliderView;

    public interface AdapterChangeFontSize{
        public void fontResize();
    }

    @Override
    protected void init() {
        super.setContentView(R.layout.activity_font_size);
        super.init();
        this.loadUserAvatar();
        this.initFontSizeSelector();

    }

    private void loadUserAvatar(){
        rightAvatar = (RoundRectImageView)this.findViewById(R.id.image_right);
        // When no user info is available, the launcher icon is shown instead of a remote avatar.
        DZRMemberDB userInfo = Globals.sUserUserInfo();
        if(userInfo!=null){
            rightAvatar.setUrl(userInfo.getAvatar(),R.drawable.userdenormal);
        }else{
            rightAvatar.setImageResource(R.drawable.ic_launcher);
        }

    }
    private void initFontSizeSelector(){

        rangeSliderView = (RangeSliderView)this.findViewById(R.id.slider_view);
        rangeSliderView.setOnSlideListener(new RangeSliderView.OnSlideListener() {
            @Override
            public void onSlide(int index) {
                // Stored font sizes start at 1, slider indices at 0
                SharedPreferenceUtil.setFontSize((index+1));
                FontSizeActivity.this.checkFontSize();
            }

            // The percentage variant is left empty; only the index callback changes the size.
            @Override
            public void onSlide(int index, float leftPercentage, float rightPercentage) {
            }
        });

        // For example, a stored size of 3 selects slider index 2, which is the reverse of the
        // index+1 used when saving.
        int fontSize= SharedPreferenceUtil.getFontSize();
        rangeSliderView.setInitialIndex(fontSize-1);
    }

}
