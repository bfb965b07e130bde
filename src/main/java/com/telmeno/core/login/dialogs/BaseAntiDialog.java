/*
 * Shared base for the SDK's login, register, logout and tourist dialogs. It builds an AlertDialog
 * lazily from the activity that ZenvaRioAPI reports as current. It rebuilds that dialog when the
 * current activity changes, and it retries showing later when no usable activity exists.
 * Subclasses supply a layout id and wire the inflated view in initDialog(View), which runs after
 * the dialog object exists. Its own onDismiss drops the dialog reference, so the next show()
 * inflates a fresh dialog.
 */
package com.telmeno.core.login.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.telmeno.core.api.ZenvaRioAPI;
import com.telmeno.core.base.utils.log.LogUtils;
import com.telmeno.core.base.utils.thread.ThreadUtils;

public abstract class BaseAntiDialog implements DialogInterface.OnDismissListener{

    public static final int MAX_RETRY_TIMES = 3; // 弹窗显示，最大重试次数
    protected AlertDialog dialog;
    protected int currentRetryTimes = 0; // 弹窗显示重试次数
    protected Runnable retryRunnable = null;
    protected String currentDialogActivityName;//当前对话框对应的Activity名称，主要用于判断是否应重新更新Dialog对象


    /**
     * 将受检的对象转换为String类型，null对象返回""
     * @param object 待转换对象
     * @return 受检的String类型的对象
     */
    private String toStringOrEmpty(Object object){
        return null == object ? "" : object.toString();
    }

    /**
     * Each call counts one retry and posts show() again on the UI thread after 1500 ms, until the
     * count reaches MAX_RETRY_TIMES: then it gives up and the count starts again. The runnable is
     * created once and reused.
     */
    private void scheduleRetry(){
        // Worked example with MAX_RETRY_TIMES 3: the first failed show raises the count to 1 and
        // posts a retry, and the second raises it to 2 and posts again. The third raises it to 3,
        // logs, resets to 0 and posts nothing, so one chain runs show() at most three times.
        currentRetryTimes++;
        if(currentRetryTimes >= MAX_RETRY_TIMES){
            LogUtils.loge(null, "防沉迷弹窗 展示重试次数达到上限");
            currentRetryTimes = 0;
            return;
        }
        if(retryRunnable == null){
            // The method reference re-runs the whole show(), so each retry repeats the activity
            // and finishing checks.
            retryRunnable = this::show;
        }
        ThreadUtils.runInUIThreadDelayed(retryRunnable, 1500L);
    }

    public void dismiss(){
        if(dialog != null){
            dialog.dismiss();
        }
    }

    protected void initDialog(){
        Activity activity = ZenvaRioAPI.getInstance().getCurrentActivity();
        currentDialogActivityName = toStringOrEmpty(activity);
        // show() has already checked that the activity is non-null; the view is inflated without a
        // parent and handed to the builder.
        View view = LayoutInflater.from(activity).inflate(getLayoutId(), null, false);
        dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setCancelable(false)
                .create();
        // The object registers itself, so its onDismiss (or a subclass override) clears the dialog
        // reference on every dismissal.
        dialog.setOnDismissListener(this);
        // A BitmapDrawable with no bitmap draws nothing, so only the inflated layout's own
        // background is visible.
        Drawable drawable = new BitmapDrawable();
        dialog.getWindow().setBackgroundDrawable(drawable);
        // The subclass hook runs after the dialog field is assigned, so subclasses can attach
        // listeners to the dialog itself.
        initDialog(view);
    }

    public boolean isShowing(){
        // Returns false both before the first show and after any dismissal, because dismissal
        // nulls the field.
        return (null != dialog) && dialog.isShowing();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The parameter shadows the field; only the field is cleared.
        if(null != this.dialog) {
            this.dialog = null;
        }
    }

    public void show() {
        // When the dialog is already visible, show() does nothing and leaves the retry count
        // alone.
        if(!isShowing()) {
            Activity curActivity = ZenvaRioAPI.getInstance().getCurrentActivity();
            // No activity known yet (none created since initLifeCycle): showing is retried later.
            if (null == curActivity) {
                scheduleRetry();
                return;
            }
            // 当前Activity是否发生了变换（同为LoginDialog弹窗对象时，不同的Activity持有不同的Dialog对象）
            boolean bReInit = (null != currentDialogActivityName) && !currentDialogActivityName.equals(toStringOrEmpty(curActivity));
            if ((null == dialog) || bReInit) {
                initDialog();
                if (bReInit) {
                    LogUtils.logw(null, "由切换Activity 导致 的更新防沉迷弹窗对象");
                }
            }
            if (!curActivity.isFinishing()) {
                // A successful show resets the count, so a later failure gets a full set of
                // retries.
                currentRetryTimes = 0;
                dialog.show();
            }else{
                LogUtils.logw(null, "Activity 切换中，延时显示防沉迷弹窗");
                scheduleRetry();
            }
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initDialog(View view);
}
