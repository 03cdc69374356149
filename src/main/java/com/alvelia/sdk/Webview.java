/*
 * Shows a helpdesk page in a WebView activity with close, back, forward and reload buttons. start
 * stores the URL, context and page flags in static fields and launches the activity, and onCreate
 * reads them back, so start must run before the activity is created. setWebview keeps same-host
 * links inside the view, shows an error panel when a load fails, and exposes JSLinker to page
 * scripts. When a page asks for a file, openCameraOrAlbum offers the camera or the gallery.
 * onActivityResult then answers the pending callback with the chosen images or the new photo.
 */
package com.alvelia.sdk;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obvifen.platinfo.api.JHqdazzleActivity;
import com.alvelia.sdk.utils.MakeLog;
import com.alvelia.sdk.utils.ResUtil;

import java.util.Timer;
import java.util.TimerTask;

public class Webview extends JHqdazzleActivity implements View.OnClickListener {
    private static String TAG = Webview.class.getName();

    private final static int FILECHOOSER_RESULTCODE = 1;
    private WebView webView;
    private Dialog dialog;
    /**
     * These are static so that start can hand them to the activity instance created later; a
     * second start before onCreate overwrites them.
     */
    private static String homePage;
    private static boolean multiplePages;
    private static boolean fromQuesPage;
    private static Context mContext;
    /**
     * Pending callback from the older openFileChooser path; it is answered once in
     * onActivityResult and then cleared.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback from onShowFileChooser; it is answered once, with null on cancel, and then
     * cleared.
     */
    private ValueCallback<Uri[]> mUploadMessage5;
    /**
     * These request codes tell onActivityResult which pending callback to answer.
     */
    private static final int INPUT_FILE_REQUEST_CODE = 1;
    private static final int INPUT_FILE_REQUEST_CODE_Android4 = 2;
    /**
     * Media store entry made for a camera photo; onActivityResult deletes it when no photo ends up
     * in it.
     */
    private Uri fileUri;
    /**
     * Created in onCreate and replaced at each late progress step, so only its latest task is
     * live.
     */
    private Timer mTimer;

    private Button closeBtn;
    private Button backBtn;
    private Button forwardBtn;
    private Button reloadBtn;
    private LinearLayout webError;

    public Webview() {
        super(0);
    }

    /**
     * Stores the page settings in the static fields before launching, since the new activity reads
     * them in onCreate.
     */
    static void start(Info info, String url, boolean quesPage, boolean isMultiple) {
        MakeLog.i(TAG, "call Webview start info:" + info.toString() + " url:" + url + " isQuesPage:" + quesPage + " isMultiPage:" + isMultiple);
        mContext = info.m_context;
        homePage = url;
        fromQuesPage = quesPage;
        multiplePages = isMultiple;
        Intent intent = new Intent();
        // The context held in Info may not be an activity, and a new task lets startActivity run
        // from any context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(info.m_context,Webview.class);
        info.m_context.startActivity(intent);
    }

    /**
     * Opens a chooser whose main choice is picking images, with the camera offered as an extra
     * entry; i is the request code that comes back to onActivityResult.
     */
    private void openCameraOrAlbum(int i) {
        MakeLog.i(TAG, "call openCameraOrAlbum");
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo goes to a new media store entry: a content URI, which the camera may be handed
        // where a file URI would be refused.
        fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        MakeLog.i(TAG, "openCameraOrAlbum uri:" + fileUri);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // Lets the picker return several images through ClipData, which onActivityResult unpacks.
        contentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        contentIntent.setType("image/*");
        Intent[] intentArray = new Intent[]{captureIntent};

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        startActivityForResult(Intent.createChooser(chooserIntent, "Select images"), i);
    }

    /**
     * The settings favour fresh loads: no cache, no DOM storage or database, and no file access,
     * while scripts run and may open windows.
     */
    private void setWebview(){
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setDatabaseEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setDomStorageEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Page scripts reach the JSLinker object under the name ObvifenClientService.
        webView.addJavascriptInterface(new JSLinker(this), "ObvifenClientService");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                MakeLog.i(TAG, "call onPageStarted view:" + view.toString() + " url:" + url + " favicon:" + favicon);
                super.onPageStarted(view, url, favicon);
                // Each new load hides the error panel, so a reload after a failure clears it until
                // another error arrives.
                webError.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                MakeLog.e(TAG, "call onReceivedError view:" + view.toString() + " errorCode:" + errorCode + " description:" + description
                        + " failingUrl:" + failingUrl);
                webError.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MakeLog.i(TAG, "call shouldOverrideUrlLoading view:" + view.toString() + " url:" + url);
                // Only the helpdesk's own pages load here, beside the JSLinker bridge; other links
                // open outside the app.
                if (Uri.parse(homePage).getHost().equals(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        MakeLog.e(TAG, "no app opens url:" + url);
                    }
                }
                // Returning true tells WebView the load was already handled, either by loadUrl or
                // by the external intent.
                return true;
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                MakeLog.i(TAG, "call onProgressChanged view:" + view.toString() + " progress:" + progress);
                super.onProgressChanged(view, progress);
                // Past 80 percent, the timer waits 500 ms plus 100 ms for each point below 90.
                // Progress 85 gives 500 + 100 * 5 = 1000 ms, and progress 95 gives 500 ms.
                if (progress > 80) {
                    long time = 500;
                    if(progress < 90) {
                        time += 100 * (90 - progress);
                    }

                    // Cancels the earlier timer so that only the latest schedule fires; a
                    // cancelled Timer takes no new tasks, so a new one is made.
                    mTimer.cancel();
                    mTimer = new Timer();
                    TimerTask timerTask = new TimerTask(){
                        @Override
                        public void run() {
                            // The task only logs, and it does so on the UI thread.
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    MakeLog.d(TAG,"stop loading dialog on timer");
                                }
                            });
                        }
                    };
                    mTimer.schedule(timerTask,time);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePath, FileChooserParams fileChooserParams) {
                MakeLog.i(TAG, "onShowFileChooser view:" + webView.toString() + " filePath:" + filePath.toString() + " fileChooserParams" + fileChooserParams.toString());
                // Any earlier chooser still waiting is answered with null before the new one is
                // kept, so the page is not left waiting.
                if (mUploadMessage5 != null) {
                    mUploadMessage5.onReceiveValue(null);
                }
                mUploadMessage5 = filePath;

                openCameraOrAlbum(INPUT_FILE_REQUEST_CODE);
                // Returning true tells WebView that this activity shows the chooser and will
                // answer filePath.
                return true;

            }

            // 旧版系统的文件选择回调
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                MakeLog.i(TAG, "android 4.1 openFileChooser uploadMsg:" + uploadMsg.toString() + " acceptType:" + acceptType + " capture:" + capture);
                // Same handover as onShowFileChooser, but for the single-URI callback and with the
                // second request code.
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = uploadMsg;

                openCameraOrAlbum(INPUT_FILE_REQUEST_CODE_Android4);

            }
        });
    }

    /**
     * Answers whichever pending callback matches requestCode, then clears it so the next chooser
     * starts fresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        MakeLog.i(TAG, "call onActivityResult");
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancel answers null; images picked come in the intent, a photo in the camera's entry.
        boolean picked = resultCode == RESULT_OK && null != intent && (intent.getClipData() != null || intent.getData() != null);
        // The camera entry is removed when the chooser was cancelled or failed, or when gallery
        // images were picked instead of it; on RESULT_OK with no picked data it stays as the
        // photo.
        if (fileUri != null && (resultCode != RESULT_OK || picked && !fileUri.equals(intent.getData()))) {
            getContentResolver().delete(fileUri, null, null);
        }
        if(requestCode == INPUT_FILE_REQUEST_CODE) {
            Uri[] uris = null;
            if(picked){
                ClipData clipData = intent.getClipData();
                // Picking three images gives ClipData with three items and an array of three; a
                // single pick without ClipData gives an array of one from getData.
                uris = new Uri[clipData != null ? clipData.getItemCount() : 1];
                for (int i = 0; i < uris.length; i++) {
                    uris[i] = clipData != null ? clipData.getItemAt(i).getUri() : intent.getData();
                }
            }
            else if(resultCode == RESULT_OK && fileUri != null) {
                // RESULT_OK with nothing picked means the camera wrote into fileUri.
                uris = new Uri[]{fileUri};
            }
            // uris stays null on cancel, which tells the page that no file was chosen.
            mUploadMessage5.onReceiveValue(uris);
            mUploadMessage5 = null;
        }
        else if(requestCode == INPUT_FILE_REQUEST_CODE_Android4){
            Uri uri = null;
            if(picked){
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    uri = clipData.getItemAt(0).getUri();//多选时只取第一张图片
                }
                else {
                    uri = intent.getData();
                }
            }
            else if(resultCode == RESULT_OK) {
                // As in the newer branch, RESULT_OK with nothing picked hands over the camera
                // entry.
                uri = fileUri;
            }
            mUploadMessage.onReceiveValue(uri);
            mUploadMessage = null;
        }
    }

    @Override
    public void onBackPressed(){
        MakeLog.i(TAG, "call onBackPressed");
        // Finishes first, then stops any pending progress timer.
        finish();
        mTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by name through ResUtil at each click and matched against the clicked
        // view.
        if (v.getId() == ResUtil.getId(this, "alvelia_btn_close")) {
            MakeLog.i(TAG, "call alvelia_btn_close");
            // History is dropped before the activity closes.
            webView.clearHistory();
            onBackPressed();
        }
        else if (v.getId() == ResUtil.getId(this, "alvelia_btn_back")) {
            MakeLog.i(TAG, "call alvelia_btn_back");
            if (webView.canGoBack()) {
                webView.goBack();
            }
        }
        else if (v.getId() == ResUtil.getId(this, "alvelia_btn_forward")) {
            MakeLog.i(TAG, "call alvelia_btn_forward");
            if (webView.canGoForward()) {
                webView.goForward();
            }
        }
        else if (v.getId() == ResUtil.getId(this, "alvelia_btn_reload")) {
            MakeLog.i(TAG, "call alvelia_btn_reload");
            webView.reload();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or the window feature cannot be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getLayoutId(this, "alvelia_webview"));
        // The transition animations are looked up through the static mContext set in start.
        overridePendingTransition(ResUtil.getAnimId(mContext, "alvelia_in_from_right"), ResUtil.getAnimId(mContext, "alvelia_out_to_right"));
        // The timer must exist before the page loads, since onProgressChanged cancels it.
        mTimer = new Timer();

        closeBtn = findViewById(ResUtil.getId(this, "alvelia_btn_close"));
        closeBtn.setOnClickListener(this);
        backBtn = findViewById(ResUtil.getId(this, "alvelia_btn_back"));
        backBtn.setOnClickListener(this);
        forwardBtn = findViewById(ResUtil.getId(this, "alvelia_btn_forward"));
        forwardBtn.setOnClickListener(this);
        reloadBtn = findViewById(ResUtil.getId(this, "alvelia_btn_reload"));
        reloadBtn.setOnClickListener(this);
        // For single-page views the back and forward buttons are greyed out and made unclickable;
        // onClick still checks canGoBack and canGoForward.
        if (!multiplePages) {
            backBtn.setBackground(getResources().getDrawable(ResUtil.getDrawableId(this, "alvelia_backward_gray")));
            backBtn.setClickable(false);
            forwardBtn.setBackground(getResources().getDrawable(ResUtil.getDrawableId(this, "alvelia_forward_gray")));
            forwardBtn.setClickable(false);
        }
        webError = findViewById(ResUtil.getId(this, "alvelia_webview_error"));
        webError.setVisibility(View.GONE);
        webView = findViewById(ResUtil.getId(this, "alvelia_webview_page"));

        // webView and webError are found first because the clients use both, and the home page
        // loads only after the clients are set, so the first load goes through them.
        setWebview();
        webView.loadUrl(homePage);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
