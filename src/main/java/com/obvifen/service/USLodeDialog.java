/*
 * Builds the spinning loading dialog that QdWebview shows while pages load. It inflates a layout
 * and style looked up by resource name, starts the rotation animation on the image, shows the
 * dialog and returns it so the caller can hide, show again or dismiss it. A cancel listener, when
 * given, runs on back or on a touch outside the dialog.
 */
package com.obvifen.service;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import stub.cn.qdazzle.sdk.common.utils.ResUtil;

class USLodeDialog {
    /**
     * 显示等待视图
     *
     * @param context 上下文
     * @return 对话框对象
     */
    static Dialog showWaitingDialog(Context context){
        // Without a listener, cancelling only closes the dialog.
        return showWaitingDialog(context,null);
    }

    /**
     * 显示等待视图
     *
     * @param context 上下文
     * @param l 取消回调
     * @return 对话框对象
     */
    static Dialog showWaitingDialog(Context context, DialogInterface.OnCancelListener l){
        // 绑定布局对象
        View view = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "obvifen_service_loading"), null);
        // 获取布局最外层的对象
        LinearLayout layout = view.findViewById(ResUtil.getId(context, "qdservice_loading_dialog_layout"));
        // 获取旋转图片的对象
        ImageView imgLodeView = view.findViewById(ResUtil.getId(context, "qdservice_loading_img"));
        Animation rotateAnimation = AnimationUtils.loadAnimation(context, ResUtil.getAnimId(context, "obvifen_service_loading_anim"));
        imgLodeView.startAnimation(rotateAnimation);  // 使用ImageView显示动画

        // The dialog style is resolved by name, like every other resource here.
        final Dialog dialog = new Dialog(context, ResUtil.getStyleId(context, "qdservice_loading_dialog"));
        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(true);  // 是否可以按“取消键”消失
        dialog.setOnCancelListener(l);
        // The dialog window does not take focus, so focus stays with the window below it.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setCanceledOnTouchOutside(true); // 是否可以按触控消失
        // Shown before returning, so every caller receives an already visible dialog.
        dialog.show();
        return dialog;
    }

    /**
     * 关闭等待对话框
     *
     * @param dialog 对话框对象
     */
    static void cancelDialog(Dialog dialog){
        // Null and already hidden dialogs are ignored, so calling it twice does nothing extra.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }
}
