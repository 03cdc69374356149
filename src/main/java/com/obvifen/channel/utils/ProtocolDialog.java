/*
 * Builds a full-screen dialog that cannot be cancelled and shows a web page in a WebView. A
 * loading bar covers the WebView while a page loads. A back button appears after the page
 * navigates and steps back through its history. The cancel and agree buttons dismiss the dialog
 * and hand control to the caller's callback. Agreeing also stores acceptance through
 * ComLoginHelper. If the main frame fails while showing the primary URL built by ComLoginHelper,
 * the backup URL is loaded instead.
 */
package com.obvifen.channel.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class ProtocolDialog {

    private Activity mActivity;
    private Dialog protocolDialog;
    private WebView contentWebView;
    private LinearLayout backLayout;
    private ProgressBar loadingBar;

    private IProtocolDialogCallback dialogCallback;

    public void setIProtocolDialogCallback(IProtocolDialogCallback callback){
        this.dialogCallback = callback;
    }

    public interface IProtocolDialogCallback{

        /**
         * 取消按钮事件回调
         */
        void onCancel();

        /**
         * 确定按钮事件回调
         */
        void onConfirm();

    }



    /**
     * The layout and its views are found by name through getIdentifier. Any exception thrown while
     * building the dialog reaches ComLoginHelper, whose catch calls onConfirm.
     */
    public ProtocolDialog(final Activity context, boolean isLandSpace){
        mActivity = context;
        protocolDialog = new Dialog(context);
        View baseView = getResApkLayoutView(context, "qd_common_protocol_dialog");
        LinearLayout contentLayout = baseView.findViewById(getViewId(context,"obvifen_common_protocol_content_ly"));
        backLayout = baseView.findViewById(getViewId(context,"obvifen_common_protocol_back_ly"));
        loadingBar = baseView.findViewById(getViewId(context,"obvifen_common_protocol_content_bar"));
        contentWebView = baseView.findViewById(getViewId(context,"obvifen_common_protocol_content_web"));

        LinearLayout cancelLayout = baseView.findViewById(getViewId(context,"obvifen_common_protocol_cancel_btn"));
        LinearLayout confirmLayout = baseView.findViewById(getViewId(context,"obvifen_common_protocol_agree_btn"));

        backLayout.setOnClickListener(backOnClickListener);
        cancelLayout.setOnClickListener(cancelOnClickListener);
        confirmLayout.setOnClickListener(agreeOnClickListener);

        contentWebView.setWebViewClient(webViewClient);
        /*WebSettings 对Webview进行配置和管理*/
        setWebSettings(contentWebView);
        /*设置该Dialog的显示样式*/
        protocolDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        /*设置点击dialog外部不消失*/
        protocolDialog.setCanceledOnTouchOutside(false);
        /*设置dialog不可取消*/
        protocolDialog.setCancelable(false);
        // Has to follow requestWindowFeature, because the framework refuses window features once
        // content has been set.
        protocolDialog.setContentView(baseView);
        /*设置dialog背景透明*/
        protocolDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        /*设置全屏*/
        protocolDialog
                .getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        /*设置竖屏布局*/
        if (!isLandSpace) {
            // Portrait only: the content area gets two fifths of the screen height, so 1920 px
            // gives 1920/5*2 = 768 px. Landscape keeps the sizes from the layout.
            int height = getContentPHeight();
            ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            contentLayout.setLayoutParams(lp);
            contentLayout.setBackgroundResource(getDrawableId(context, "qd_common_protocol_dialog_p_bg"));
            /*获取dialog属性*/
            WindowManager.LayoutParams params = protocolDialog.getWindow().getAttributes();
            /*获取屏幕尺寸*/
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            params.x = 0;
            // Offset set to the full display height, with the width filling the screen and the
            // height following the content.
            params.y = dm.heightPixels;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }



    public void show(){
        try {
            // Any exception from showing the dialog is only printed, so the caller's callback is
            // never called in that case.
            if (protocolDialog != null) {
                this.protocolDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss(){
        try {
            // The isShowing check turns repeated dismiss calls into no-ops.
            if (protocolDialog != null && protocolDialog.isShowing()) {
                this.protocolDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The spinner and the WebView swap on every page start and finish, so only one of them
            // is visible at a time. This repeats for the backup URL and for links inside the page.
            loadingBar.setVisibility(View.GONE);
            contentWebView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingBar.setVisibility(View.VISIBLE);
            contentWebView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Log.d("ProtocolDialog","onReceivedError " + error.getDescription());
            // Switches to the backup only when the failing page itself (not a part of it) is
            // exactly the primary URL built from the current IDs. An error on the backup page
            // doesn't match, so the switch happens at most once per failure of the primary.
            if(request.isForMainFrame() && ComLoginHelper.getInstance().getProtocolUrl(mActivity).equals(view.getUrl())){
                loadProtocolUrl(ComLoginHelper.getInstance().getProtocolBackupUrl(mActivity));
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("ProtocolDialog","shouldOverrideUrlLoading " + url);
            // Any navigation the page starts makes the back button visible. Returning the default
            // lets the WebView load the link itself.
            backLayout.setVisibility(View.VISIBLE);
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    private OnClickListener backOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Goes back one step in the history and hides the button once the first page is
            // reached again. A later link shows it again.
            if(contentWebView != null && contentWebView.canGoBack()){
                contentWebView.goBack();
                if(!contentWebView.canGoBack()){
                    backLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    private OnClickListener cancelOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no callback set, both buttons do nothing, and because the dialog cannot be
            // cancelled it stays on screen.
            if (dialogCallback != null) {
                dismiss();
                // Cancel leaves the preference unchanged, so the next call to showProtocolDialog
                // shows the page again.
                dialogCallback.onCancel();
            }
        }
    };

    private OnClickListener agreeOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dialogCallback != null) {
                dismiss();
                // Writing false records the agreement, after which ComLoginHelper skips the
                // dialog. The dialog is dismissed before the flag is written and the callback
                // runs.
                ComLoginHelper.getInstance().setIsConfirmProtocol(mActivity, false);
                dialogCallback.onConfirm();
            }
        }
    };


    /**
     * 设置WebSettings
     * */
    private void setWebSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(false); // 关闭缩放
        settings.setSaveFormData(false);// 是否保存表单数据
        settings.setJavaScriptEnabled(true);// 启用JS
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setBuiltInZoomControls(false);// 关闭内置缩放控件
        settings.setAppCacheEnabled(true); // 开启应用程序缓存
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCachePath(mActivity.getDir("cache", Context.MODE_PRIVATE)
                .getPath());
        // Every load goes to the network instead of the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);

        settings.setUseWideViewPort(true);//将图片调整到适合webView的大小
        settings.setSupportMultipleWindows(true);// 多窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);// 通过js打开新窗口
    }


    //加载协议Url
    public void loadProtocolUrl(String url){
        // Does nothing if the WebView is missing. ComLoginHelper calls this for the first page and
        // onReceivedError calls it for the backup.
        if(contentWebView != null) {
            Log.d("ProtocolDialog","loadProtocolUrl " + url);
            contentWebView.loadUrl(url);
        }
    }



    private int getContentPHeight(){
        // The division happens first, so 1001/5 = 200 and 200*2 = 400. Uses the system display
        // metrics, not those of the activity's window.
        return (Resources.getSystem().getDisplayMetrics().heightPixels / 5) * 2;
    }

    private int getContentLHeight(){
        return (Resources.getSystem().getDisplayMetrics().heightPixels / 5) * 2;
    }

    private int getContentLWidth(){
        // The width also comes from the screen height, using the same two-fifths rule.
        return (Resources.getSystem().getDisplayMetrics().heightPixels / 5) * 2;
    }

    /**
     * 获取资源包中指定的布局文件
     * @param layoutFileName 资源名称
     */
    private View getResApkLayoutView(Context context,String layoutFileName){
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflated without a parent view; the dialog attaches it later through setContentView.
        View layout = mInflater.inflate(getLayoutId(context, layoutFileName), null, false);
        return layout;
    }

    private int getLayoutId(Context context,String layoutFileName){
        // Returns 0 when the app's package has no resource with this name and type.
        return context.getResources().getIdentifier(layoutFileName, "layout", context.getPackageName());
    }

    //获取id资源ID
    private int getViewId(Context context,String viewName) {
        return context.getResources().getIdentifier(viewName, "id", context.getPackageName());
    }

    private int getDrawableId(Context context, String image){
        return context.getResources().getIdentifier(image, "drawable", context.getPackageName());
    }


}
