/*
 * A copy of the general-purpose dialog that finds its theme, layout and view IDs by name through
 * IkkAssets rather than a compiled R class. Setters only store strings. Inflating dialog_commom in
 * onCreate and the following initView copy those strings into the views, so only values stored
 * before creation appear. Button taps reach OnCloseListener with a flag that tells confirm from
 * cancel.
 */
package com.zenberix;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * 通用弹框。
 */

public class PermissionDialog extends Dialog implements View.OnClickListener{
    private Context mContext;
    /**
     * Texts held until initView copies them in; null or empty title lines keep the layout's own
     * text.
     */
    private String content, title, titles1, titles2;
    private String positiveName;
    private String negativeName;

    /**
     * May be null; cancel then only dismisses and confirm does nothing.
     */
    private OnCloseListener listener;

    /**
     * Set only in initView, so these are null before onCreate.
     */
    private TextView contentTxt, titleTxt, submitTxt, cancelTxt, titleTxts1, titleTxts2;
    private View lineView;

    public PermissionDialog(Context context) {
        // The theme is looked up by the name "dialog". If it is absent, getStyleId returns 0 and
        // Dialog falls back to the context's default dialog theme.
        super(context, IkkAssets.getStyleId(context, "dialog"));
        this.mContext = context;
    }
    /**
     * Caller supplies the theme ID directly, skipping the name lookup.
     */
    public PermissionDialog(Context context, int themeResId, String content) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
    }
    public PermissionDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
        this.listener = listener;
    }
    public PermissionDialog(Context context, String content) {
        super(context, IkkAssets.getStyleId(context, "dialog"));
        this.mContext = context;
        this.content = content;
    }
    public PermissionDialog(Context context, String content, OnCloseListener listener) {
        super(context, IkkAssets.getStyleId(context, "dialog"));
        this.mContext = context;
        this.content = content;
        this.listener = listener;
    }
    /**
     * Platform dialog theme plus a cancel listener; everything else comes from the setters.
     */
    protected PermissionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    private void initView() {
        // Every lookup is by name, so the inflated layout must contain views with these exact
        // names. A missing name yields ID 0, no view is found, and the setOnClickListener calls
        // that follow cannot run.
        contentTxt = findViewById(IkkAssets.getID(getContext(), "content"));
        titleTxt = findViewById(IkkAssets.getID(getContext(), "title"));
        titleTxts1 = findViewById(IkkAssets.getID(getContext(), "titles1"));
        titleTxts2 = findViewById(IkkAssets.getID(getContext(), "titles2"));
        submitTxt = findViewById(IkkAssets.getID(getContext(), "submits"));
        submitTxt.setOnClickListener(this);
        // Both buttons start hidden and appear only if their label is non-empty, so a dialog with
        // no labels has no buttons.
        submitTxt.setVisibility(View.GONE);
        cancelTxt = findViewById(IkkAssets.getID(getContext(), "cancels"));
        cancelTxt.setOnClickListener(this);
        cancelTxt.setVisibility(View.GONE);
        lineView = findViewById(IkkAssets.getID(getContext(), "lineView"));
        lineView.setVisibility(View.GONE);

        contentTxt.setText(content);

        if (!TextUtils.isEmpty(this.positiveName)) {
            submitTxt.setText(this.positiveName);
            submitTxt.setVisibility(View.VISIBLE);
        }
        // The cancel label also reveals the divider, keeping the two in step.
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
        // The ID is looked up again on every tap and compared with the tapped view. Cancel reports
        // false and then always dismisses.
        if (v.getId() == IkkAssets.getID(getContext(), "cancels")) {
            if (listener != null) {
                listener.onClick(this, false);
            }
            dismiss();
        }
        // Confirm reports true but leaves the dialog open; the listener must dismiss it.
        if (v.getId() == IkkAssets.getID(getContext(), "submits")) {
            if (listener != null) {
                listener.onClick(this, true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout name is resolved at runtime and must be set before initView, since
        // findViewById only searches the current content view.
        setContentView(IkkAssets.getLayoutId(getContext(), "dialog_commom"));
        // Outside touches never close it; back still can unless setCancelable(false) is called.
        setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * 设置内容
     *
     * @param content
     */
    public PermissionDialog setContent(String content) {
        this.content = content;
        return this;
    }
    /**
     * A null or empty label keeps cancel and the divider hidden.
     */
    public PermissionDialog setNegativeButton(String negativeName) {
        this.negativeName = negativeName;
        return this;
    }
    /**
     * 设置Dialog点击事件
     * @param listener
     */
    public PermissionDialog setListener(OnCloseListener listener) {
        this.listener = listener;
        return this;
    }
    /**
     * A null or empty label keeps the confirm button hidden.
     */
    public PermissionDialog setPositiveButton(String positiveName) {
        this.positiveName = positiveName;
        return this;
    }
    public PermissionDialog setTitle(String title) {
        this.title = title;
        return this;
    }
    public PermissionDialog setTitleS1(String s) {
        this.titles1 = s;
        return this;
    }
    public PermissionDialog setTitleS2(String s) {
        this.titles2 = s;
        return this;
    }

    public interface OnCloseListener {
        /**
         * 当OnCloseListener的方法被调用的时候调用
         * @param dialog 实现具体功能的Dialog实例
         * @param confirm true：确定 false：取消
         */
        void onClick(Dialog dialog, boolean confirm);
    }
}
