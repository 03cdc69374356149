/*
 * A reusable dialog that shows a content text, up to three title lines and optional confirm and
 * cancel buttons, set up through chained setters before show(). The setters only store strings in
 * fields. When onCreate runs, it inflates dialog_commom and initView copies those strings into the
 * views, so only values stored before that point reach the screen. Button taps go to
 * OnCloseListener with a flag that tells confirm from cancel.
 */
package com.zenberix;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenrelia.kuyousdk.R;

/**
 * 通用弹框。
 */

public class CommomDialog extends Dialog implements View.OnClickListener{
    private Context mContext;
    /**
     * Texts held until initView copies them into the views; a null or empty title line leaves
     * whatever text the layout gives that view.
     */
    private String content, title, titles1, titles2;
    private String positiveName;
    private String negativeName;

    /**
     * May be null; a cancel tap then only dismisses, and a confirm tap does nothing.
     */
    private OnCloseListener listener;

    /**
     * Assigned only in initView, so these stay null until onCreate has run.
     */
    private TextView contentTxt, titleTxt, submitTxt, cancelTxt, titleTxts1, titleTxts2;
    /**
     * Divider shown only together with the cancel button, so a confirm-only dialog has no
     * separator.
     */
    private View lineView;

    /**
     * Uses the library's own R.style.dialog theme, with no content or listener yet; set them
     * through the setters.
     */
    public CommomDialog(Context context) {
        super(context, R.style.dialog);
        this.mContext = context;
    }
    /**
     * Same as the content-only constructor below, but with a caller-chosen theme instead of
     * R.style.dialog.
     */
    public CommomDialog(Context context, int themeResId, String content) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
    }
    public CommomDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
        this.listener = listener;
    }
    public CommomDialog(Context context, String content) {
        super(context, R.style.dialog);
        this.mContext = context;
        this.content = content;
    }
    public CommomDialog(Context context, String content, OnCloseListener listener) {
        super(context, R.style.dialog);
        this.mContext = context;
        this.content = content;
        this.listener = listener;
    }
    /**
     * Keeps the platform dialog theme and wires a cancel listener; content and buttons must come
     * from the setters.
     */
    protected CommomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    /**
     * Each button starts hidden and becomes visible only when its label is non-empty, so a dialog
     * built with no labels shows no buttons at all.
     */
    private void initView() {
        contentTxt = findViewById(R.id.content);
        titleTxt = findViewById(R.id.title);
        titleTxts1 = findViewById(R.id.titles1);
        titleTxts2 = findViewById(R.id.titles2);
        submitTxt = findViewById(R.id.submits);
        submitTxt.setOnClickListener(this);
        submitTxt.setVisibility(View.GONE);
        cancelTxt = findViewById(R.id.cancels);
        cancelTxt.setOnClickListener(this);
        cancelTxt.setVisibility(View.GONE);
        lineView = findViewById(R.id.lineView);
        lineView.setVisibility(View.GONE);

        // Content is applied without an emptiness check, unlike the title lines below.
        contentTxt.setText(content);

        if (!TextUtils.isEmpty(this.positiveName)) {
            submitTxt.setText(this.positiveName);
            submitTxt.setVisibility(View.VISIBLE);
        }
        // The cancel label also reveals the divider, so the two always appear or stay hidden
        // together.
        if (!TextUtils.isEmpty(this.negativeName)) {
            cancelTxt.setText(this.negativeName);
            cancelTxt.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(this.title)) {
            titleTxt.setText(this.title);
        }
        if (!TextUtils.isEmpty(this.titles1)) {
            titleTxts1.setText(this.titles1);
        }
        if (!TextUtils.isEmpty(this.titles2)) {
            titleTxts2.setText(this.titles2);
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel reports false and then always dismisses, whether or not a listener is set.
        if (v.getId() == R.id.cancels) {
            if (listener != null) {
                listener.onClick(this, false);
            }
            dismiss();
        }
        // Confirm reports true but does not dismiss; the listener has to call dismiss() itself if
        // the dialog should close.
        if (v.getId() == R.id.submits) {
            if (listener != null) {
                listener.onClick(this, true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById searches only the current
        // content view.
        setContentView(R.layout.dialog_commom);
        // Touches outside do not close the dialog; the back key still can unless
        // setCancelable(false) is also called.
        setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * 设置内容
     *
     * @param content
     */
    public CommomDialog setContent(String content) {
        this.content = content;
        return this;
    }
    /**
     * A null or empty label keeps the cancel button and divider hidden.
     */
    public CommomDialog setNegativeButton(String negativeName) {
        this.negativeName = negativeName;
        return this;
    }
    /**
     * 设置Dialog点击事件
     * @param listener
     */
    public CommomDialog setListener(OnCloseListener listener) {
        this.listener = listener;
        return this;
    }
    /**
     * A null or empty label keeps the confirm button hidden.
     */
    public CommomDialog setPositiveButton(String positiveName) {
        this.positiveName = positiveName;
        return this;
    }
    public CommomDialog setTitle(String title) {
        this.title = title;
        return this;
    }
    public CommomDialog setTitleS1(String s) {
        this.titles1 = s;
        return this;
    }
    public CommomDialog setTitleS2(String s) {
        this.titles2 = s;
        return this;
    }

    /**
     * Callback for both buttons; the boolean is the only way to tell which one was tapped.
     */
    public interface OnCloseListener {
        /**
         * 当OnCloseListener的方法被调用的时候调用
         * @param dialog 实现具体功能的Dialog实例
         * @param confirm true：确定 false：取消
         */
        void onClick(Dialog dialog, boolean confirm);
    }
}
