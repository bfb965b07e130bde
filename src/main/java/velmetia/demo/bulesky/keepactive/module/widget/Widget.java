package velmetia.demo.bulesky.keepactive.module.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bun.miitmdid.content.ContextKeeper;

import velmetia.demo.bulesky.launch.activity.NoticOpenActivity;

/**
 * 桌面小组件
 */
public class Widget {

    public void init (Context context) {
    }

    public boolean isWidgetExist () {
        try{
            AppWidgetManager awm = AppWidgetManager.getInstance(ContextKeeper.getApplicationContext());
            ComponentName name =  new ComponentName(ContextKeeper.getApplicationContext(), velmetia.demo.bulesky.keepactive.module.widget.WidgetProvider.class);
            int[] appWidgetIds = awm.getAppWidgetIds(name);
            boolean exist = (appWidgetIds.length > 0);
            if (exist)
            {
                Intent updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                        appWidgetIds);
                ContextKeeper.getApplicationContext().sendBroadcast(updateIntent.setComponent(name));
            }
            return exist;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    public void requestToPinWidget () {
        Context context = ContextKeeper.getApplicationContext();
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            if (appWidgetManager==null)
                return;
            ComponentName myProvider = new ComponentName(context,  velmetia.demo.bulesky.keepactive.module.widget.WidgetProvider.class);
            if (appWidgetManager.isRequestPinAppWidgetSupported()) {
                Intent pinnedWidgetCallbackIntent = new Intent(context, NoticOpenActivity.class);
                PendingIntent successCallback = PendingIntent.getActivity(context, 0, pinnedWidgetCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                appWidgetManager.requestPinAppWidget(myProvider, null, successCallback);
            }
        }
    }
}
