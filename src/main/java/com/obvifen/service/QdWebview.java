/*
 * Shows a service's web pages inside the app in a WebView, with a JavaScript bridge, back,
 * forward, reload and close buttons, a loading dialog, and image upload from camera or gallery.
 * start stores the context, home page and multi-page flag in static fields and launches the
 * activity only when the uid is non-empty; onCreate reads those statics, so start must run first.
 * Each load shows the loading dialog in onPageStarted, which is hidden when the page finishes or
 * by a timer once progress passes 80. A page's file request stores the WebView callback and opens
 * a chooser; onActivityResult answers that callback once and clears it.
 */
package com.obvifen.service;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.qdazzle.sdk.QdSdkManager;
import stub.cn.qdazzle.sdk.common.utils.ResUtil;

import com.obvifen.platinfo.api.JHqdazzleActivity;
import com.alvelia.sdk.JSLinker;
import com.alvelia.sdk.utils.MakeLog;

import java.util.Timer;
import java.util.TimerTask;

public class QdWebview extends JHqdazzleActivity implements View.OnClickListener {

        /**
         * Set by start and read in onCreate to resolve the transition animation ids.
         */
        private static Context mContext;
        private ImageView closeBtn;
        private ImageView backBtn;
        private ImageView forwardBtn;
        private ImageView reloadBtn;
        private WebView webView;
        private LinearLayout webError;
        /**
         * Loaded first in onCreate; its host also decides which links stay in the WebView.
         */
        private static String homePage;
        /**
         * When false, onCreate greys out the back and forward buttons and makes them unclickable.
         */
        private static boolean multiplePages;
        private static String TAG = QdWebview.class.getSimpleName();
        /**
         * Replaced on each progress event above 80 and cancelled on back and destroy; a cancelled
         * Timer cannot schedule again, so it is always recreated before use.
         */
        private Timer mTimer;
        private Dialog dialog;
	    /**
	     * Used as the request code so onActivityResult knows which pending callback to answer.
	     */
	    private final static int INPUT_FILE_REQUEST_CODE = 1;
        private final static int INPUT_FILE_REQUEST_CODE_Android4 = 2;
        /**
         * Non-null while a page's multi-file request waits for an answer from onActivityResult.
         */
        private ValueCallback<Uri[]> mUploadMessage;
        private ValueCallback<Uri> mUploadMessage4;
        /**
         * Media store entry created for a camera photo; onActivityResult deletes it unless it
         * becomes the answer.
         */
        private Uri fileUri;

        public QdWebview() {
            super(0);
        }

        /**
         * option is the request code and comes back unchanged to onActivityResult.
         */
        private void openCameraOrAlbum(int option) {
          Intent pictureActionIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
          // The photo goes to a new media store entry: a content URI, which the camera may be
          // handed where a file URI would be refused.
          fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
          Log.e(TAG, String.valueOf(fileUri));
          pictureActionIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
          // Several images may be picked here; the older single-file path keeps only the first.
          Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
          fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
          fileIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
          fileIntent.setType("image/*");

          Intent[] intentArray;
          intentArray = new Intent[] {pictureActionIntent};

          // The gallery picker is the main choice and the camera capture is offered beside it.
          Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
          chooserIntent.putExtra(Intent.EXTRA_INTENT, fileIntent);
          chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
          chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
          startActivityForResult(Intent.createChooser(chooserIntent, "Select images"), option);
        }


        private void setWebview() {
            webView.setFocusable(true);
            webView.setFocusableInTouchMode(true);
            webView.getSettings().setSupportZoom(false);
            // File access, database, DOM storage and cache are all off; only JavaScript is on.
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setDatabaseEnabled(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAppCacheEnabled(false);
            webView.getSettings().setDomStorageEnabled(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); // 滚动条在WebView内侧显示
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  // 不读缓存
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);  // 允许js自动打开窗口
            // Page script reaches the JSLinker object under this name.
            webView.addJavascriptInterface(new JSLinker(QdWebview.this), "ObvifenClientService");
            webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // dialog is created in onCreate before setWebview runs, so it is non-null in every
                // callback.
                if(dialog.isShowing())
                {
                    dialog.hide();
                }
                }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (!dialog.isShowing())
                {
                    dialog.show();
                }
                // Clears the error view on each new load, so a successful reload hides an earlier
                // failure.
                webError.setVisibility(View.GONE);
                }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                MakeLog.d(TAG, "load error");
                webError.setVisibility(View.VISIBLE);
                }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the service's own pages load here, beside the JSLinker bridge; other links
                // open outside the app.
                if (Uri.parse(homePage).getHost().equals(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        MakeLog.e(TAG, "no app opens " + url);
                    }
                }
                // Returning true in both branches stops the WebView from loading the url itself.
                return true;
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The hide delay shrinks as progress nears 90: at 85 it is 500 + 100 * 5 = 1000
                // ms, at 90 or more it is 500 ms, and at 80 or below no timer is set.
                long delay_time = 500;
                if (newProgress > 80)
                {
                    if (newProgress < 90) {
                        delay_time += 100 * (90 - newProgress);
                    }
                    // Cancelling the earlier timer means only the latest schedule hides the
                    // dialog.
                    mTimer.cancel();
                    mTimer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the timer's own thread, while the dialog may only
                            // be touched on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MakeLog.d(TAG, "stop loading dialog on timer");
                                    if (dialog.isShowing())
                                    {
                                        dialog.hide();
                                    }
                                }
                            });
                        }
                    };
                    mTimer.schedule(timerTask, delay_time);
                }
            }
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                Log.e(TAG, "onShowFileChooser");
                // An earlier unanswered callback gets null so it is released before being
                // replaced.
                if (mUploadMessage != null) { mUploadMessage.onReceiveValue(null); }
                mUploadMessage = filePathCallback;
                Log.e("FileCooserParams => ", filePathCallback.toString());
                openCameraOrAlbum(INPUT_FILE_REQUEST_CODE);
                // Returning true claims the request, so onActivityResult must later answer this
                // callback.
                return true;
            }

            //For Android 4.1
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            	// Not an override; older WebViews find this method by its name and signature.
            	Log.e(TAG, "android 4.1 openFileChooser");
            	if (mUploadMessage4 != null) { mUploadMessage4.onReceiveValue(null); }
            	mUploadMessage4 = uploadMsg;
                Log.e("FileCooserParams => ", uploadMsg.toString());
            	openCameraOrAlbum(INPUT_FILE_REQUEST_CODE_Android4);
            }
            });
        }

        /**
         * Only context, page and multiFlag are read here.
         */
        public static void start(Context context, String page, String lockKey,boolean bCloseAll, boolean multiFlag)
        {
            mContext = context;
            homePage = page;
            multiplePages = multiFlag;

            // With an empty uid only a short toast appears and no activity starts.
            if (QdUserInfo.output("uid").equals("")) {
                MakeLog.e(TAG, "uid is empty, check it out and try again");
                Toast.makeText(mContext,"功能暂未开放，敬请期待",Toast.LENGTH_SHORT).show();
            }else {
                MakeLog.d(TAG, "start");
                Intent intent = new Intent();
                // NEW_TASK lets the launch work when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context, QdWebview.class);
                context.startActivity(intent);
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
            Log.e(TAG, "onActivityResult");
            super.onActivityResult(requestCode, resultCode, intent);
            Uri[] results = null;
            // A cancel answers null; images picked come in the intent, a photo in the camera's entry.
            boolean picked = resultCode == RESULT_OK && intent != null && (intent.getClipData() != null || intent.getData() != null);
            // The camera entry is deleted on cancel or when another image was picked, and kept
            // when the camera filled it. Example: camera returns OK with no data, so picked is
            // false, the entry stays and becomes the answer.
            if (fileUri != null && (resultCode != RESULT_OK || picked && !fileUri.equals(intent.getData())))
                getContentResolver().delete(fileUri, null, null);

            if(requestCode == INPUT_FILE_REQUEST_CODE) {
                if (picked) {
                    ClipData clipData = intent.getClipData();
                    // A clip list gives one slot per item; a single data URI gives an array of
                    // one.
                    results = new Uri[clipData != null ? clipData.getItemCount() : 1];
                    for (int i = 0; i < results.length; i++)
                        results[i] = clipData != null ? clipData.getItemAt(i).getUri() : intent.getData();
                }
                else if (resultCode == RESULT_OK && fileUri != null)
                    results = new Uri[]{fileUri};

                // The callback is answered even with null on cancel, so the page can request files
                // again.
                mUploadMessage.onReceiveValue(results);
                mUploadMessage = null;
            } else if (requestCode == INPUT_FILE_REQUEST_CODE_Android4) {
            	// The older callback takes one URI, so only the first clip item is used.
            	Uri results4 = null;
                if (picked) {
                    ClipData clipData = intent.getClipData();
                    if (clipData != null)
                        results4 = clipData.getItemAt(0).getUri();
                    else
                        results4 = intent.getData();
                }
                else if (resultCode == RESULT_OK)
                   results4 = fileUri;
                mUploadMessage4.onReceiveValue(results4);
                mUploadMessage4 = null;
            }
        }

        /**
         * Finishing first and then stopping the timer and loading dialog leaves no pending hide
         * after close.
         */
        @Override
            public void onBackPressed(){
                    finish();
                    mTimer.cancel();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    MakeLog.d(TAG, "closed");
            }

        @Override
        public void onClick(View v) {
            // Ids are looked up by resource name at runtime, and each check is tested separately.
            if (v.getId() ==  ResUtil.getId(QdWebview.this, "qdservice_btn_close")) {
                webView.clearHistory();
                onBackPressed();
            }
            if (v.getId() == ResUtil.getId(QdWebview.this, "qdservice_btn_back")) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
            if (v.getId() == ResUtil.getId(QdWebview.this, "qdservice_btn_forward")) {
                if(webView.canGoForward()) {
                    webView.goForward();
                }
            }
            if (v.getId() == ResUtil.getId(QdWebview.this, "qdservice_btn_reload")) {
                webView.reload();
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // sScreenOritation set locks this activity to portrait at creation.
            if(QdSdkManager.sScreenOritation)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(ResUtil.getLayoutId(QdWebview.this, "obvifen_service_webview"));
            // Relies on mContext from start, since it is read before anything else sets it.
            overridePendingTransition(ResUtil.getAnimId(mContext, "obvifen_service_in_from_right"),
                    ResUtil.getAnimId(mContext, "obvifen_service_out_to_right"));

            mTimer = new Timer();
            // The dialog is already visible when returned; cancelling it by back or an outside
            // touch closes the whole activity.
            dialog = USLodeDialog.showWaitingDialog(QdWebview.this,new DialogInterface.OnCancelListener(){
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            finish();
                        }
                    });

            closeBtn  = findViewById(ResUtil.getId(QdWebview.this, "qdservice_btn_close"));
            closeBtn.setOnClickListener(this);
            backBtn   = findViewById(ResUtil.getId(QdWebview.this, "qdservice_btn_back"));
            backBtn.setOnClickListener(this);
            forwardBtn= findViewById(ResUtil.getId(QdWebview.this, "qdservice_btn_forward"));
            forwardBtn.setOnClickListener(this);
            reloadBtn = findViewById(ResUtil.getId(QdWebview.this, "qdservice_btn_reload"));
            reloadBtn.setOnClickListener(this);

            // Single-page mode disables history navigation, leaving only close and reload working.
            if (!multiplePages) {
                backBtn.setBackground(getResources().getDrawable(ResUtil.getDrawableId(QdWebview.this, "obvifen_service_backward_gray")));
                backBtn.setClickable(false);
                forwardBtn.setBackground(getResources().getDrawable(ResUtil.getDrawableId(QdWebview.this, "obvifen_service_forward_gray")));
                forwardBtn.setClickable(false);
            }
            webError = findViewById(ResUtil.getId(QdWebview.this, "qdservice_webview_error"));
            webError.setVisibility(View.GONE);
            // webError and webView must be found before setWebview, whose callbacks use both; the
            // first load comes last.
            webView = findViewById(ResUtil.getId(QdWebview.this, "qdservice_webview_page"));
            setWebview();
            webView.loadUrl(homePage);
        }

        @Override
        protected void onResume() {
            // Portrait is forced on every resume, whatever sScreenOritation says.
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            super.onResume();
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        @Override
        protected void onDestroy() {
            // However the page closes, its timer and loading dialog go with it.
            mTimer.cancel();
            dialog.dismiss();
            super.onDestroy();
        }
    }
