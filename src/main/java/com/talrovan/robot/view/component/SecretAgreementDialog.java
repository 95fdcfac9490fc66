/*
 * Presents the user agreement and privacy policy for acceptance. Links in the content text are
 * rewritten so a tap opens the in-app web view with a matching title instead of the default link
 * handler. The dialog cannot be cancelled by back or outside touch, so it closes only through its
 * buttons. ok sets result, and the dismiss listener then calls onOk; any other dismissal calls
 * onCancel.
 */
package com.talrovan.robot.view.component;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.view.activity.chat.ChatMenuWebView;
import com.talrovan.robot.view.component.base.BaseDialogFragment;

/**
 * 用户协议与隐私政策dialog
 */
public class SecretAgreementDialog extends BaseDialogFragment {
    private Dialog dialog;
    private OnOkListener okListener;
    private OnCancelListener cancelListener;
    private boolean result;

    public static SecretAgreementDialog getInstance() {
        SecretAgreementDialog component = new SecretAgreementDialog();
        // Set on the fragment so back presses and outside touches do not close the dialog.
        component.setCancelable(false);
        return component;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The bundled service agreement page gets the user-agreement title, and any other link gets
     * the privacy-policy title.
     */
    private void gotoAgreementHtml(String url) {
        String title = "用户协议";
        if("file:///android_asset/service_agreement.html".equals(url)){
            title = "用户协议";
        }else {
            title = "隐私政策";
        }
        ChatMenuWebView.startLink(getActivity(), url, title);
    }

    /**
     * Puts a ClickableSpan over exactly the same range with the same flags, then removes the
     * URLSpan so only the in-app handler reacts to a tap.
     */
    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        final String url = span.getURL();
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                gotoAgreementHtml(url);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Works on a copy of the text because its spans must be replaced; the rebuilt text only takes
     * effect once it is set back on the view.
     */
    private void prepareClickableSpan(TextView textView) {
        CharSequence value = textView.getText();
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(value);
        URLSpan[] urls = strBuilder.getSpans(0, value.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        textView.setText(strBuilder);
        // Without LinkMovementMethod the TextView does not route taps to its ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.component_secret_agreement, null);
        prepareClickableSpan((TextView) view.findViewById(R.id.content));
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result = true;
                dismiss();
            }
        });
        // Installed here and reads the listener fields only at dismiss time, so setOkListener and
        // setCancelListener may be called at any point before the dialog closes.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (result && okListener != null) {
                    okListener.onOk();
                }else if(!result && cancelListener != null){
                    cancelListener.onCancel();
                }
            }
        });

        dialog = new Dialog(getActivity(), R.style.dialog);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(view, params);
        return dialog;
    }

    public SecretAgreementDialog setOkListener(OnOkListener l) {
        okListener = l;
        return this;
    }

    public SecretAgreementDialog setCancelListener(OnCancelListener l){
        cancelListener = l;
        return this;
    }

    public interface OnOkListener {
        void onOk();
    }

    public interface OnCancelListener{
        void onCancel();
    }
}
