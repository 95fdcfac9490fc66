/*
 * Provides the shared base for the app's fragments: it implements the BaseView callbacks as empty
 * defaults, so subclasses override only the ones they need. Loading display goes to the hosting
 * BaseActivity, and errors are shown as a short toast. It keeps the text size of its view in step
 * with the stored font-size preference, checking when the view is created and again on each
 * resume. The host-dependent helpers look up the activity on each call and do nothing once the
 * fragment has no activity.
 */
package com.talrovan.robot.view.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.controller.BaseTcpController;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.activity.base.BaseView;
import com.talrovan.robot.vo.BaseVo;
import com.zb.client.poco.ZBServicePacket;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class BaseFragment extends Fragment implements BaseView {
    protected View view;
    protected LayoutInflater inflater;
    /**
     * Font-size level the current view was last scaled to. 2 is the level a freshly inflated view
     * is treated as having, which is why onDestroyView sets it back.
     */
    private int orignFontSize = 2;
    protected BaseActivity baseActivity;
    /**
     * Set by the owner through setInvalidMainActivityBottomBlur and null until then; this class
     * never calls it.
     */
    protected InvalidMainActivityBottomBlur invalidMainActivityBottomBlur;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Cached for subclasses; the cast throws ClassCastException if the host is not a
        // BaseActivity. The method returns null, so subclasses must supply the actual view.
        baseActivity = (BaseActivity) getActivity();
        this.inflater = inflater;
        return null;
    }

    @Override
    public void updateView(ZBServicePacket servicePacket) {

    }

    @Override
    public boolean updateView(ZBServicePacket servicePacket, BaseTcpController controller) {
        return false;
    }

    @Override
    public void updateViewByList(List<?> list) {

    }

    @Override
    public void updateView(BaseVo baseVo) {

    }

    @Override
    public void updateView(List<BaseVo> baseVos) {

    }

    @Override
    public void updateView(List<BaseVo> baseVos, Disposable disposable) {

    }

    @Override
    public void updateViewLocally(List<BaseVo> baseVos) {

    }

    public void init() {

    }

    public void init(View view) {

    }

    @Override
    public void showLoading() {
        // With no host, or a host that is not a BaseActivity, the call does nothing.
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoading();
        }
    }

    @Override
    public void hideLoading() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideLoading();
        }
    }

    @Override
    public void showError(String msg) {
        ToastUtils.showToastShort(getActivity(), msg);
    }

    @Override
    public boolean ableUpdate() {
        return !isDetached();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on resume because the preference can change while another screen is shown;
        // the comparison in checkFontSize keeps a repeat call from scaling the text twice.
        checkFontSize(getView());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        checkFontSize(v);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next onCreateView inflates a fresh view at the base size, so the level must return
        // to 2 or that view would be skipped by checkFontSize.
        orignFontSize = 2;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Passes v and the pixel difference between the applied and the stored level to
     * Common.overrideFonts, then records the stored level. Example: applied 2 and stored 4 gives
     * overrideFonts(v, calcFontSizeDeltaPX(2, 4)) and applied becomes 4; a later call with stored
     * 4 does nothing.
     */
    protected void checkFontSize(View v) {
        int fontSize = SharedPreferenceUtil.getFontSize();
        if (orignFontSize != fontSize) {
            Common.overrideFonts(v, Common.calcFontSizeDeltaPX(orignFontSize, fontSize));
            orignFontSize = fontSize;
        }
    }

    public void setInvalidMainActivityBottomBlur(InvalidMainActivityBottomBlur invalidMainActivityBottomBlur) {
        this.invalidMainActivityBottomBlur = invalidMainActivityBottomBlur;
    }

    /**
     * When the fragment has no activity the runnable is dropped, not queued.
     */
    public void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    protected void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public boolean interceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * 用于主界面刷新底模糊
     */
    public interface InvalidMainActivityBottomBlur {
        void invalidBlur();
    }
}
