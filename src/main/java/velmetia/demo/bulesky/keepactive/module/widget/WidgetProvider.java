/*
 * On each widget update, builds one RemoteViews whose root opens NoticOpenActivity when tapped,
 * and applies it to every id passed in.
 */
package velmetia.demo.bulesky.keepactive.module.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import velmetia.demo.R;
import velmetia.demo.bulesky.launch.activity.NoticOpenActivity;

/**
 * 桌面小组件：点击打开应用
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.bulesky_widget);
        // Request code 0 with a plain intent, so every widget shares one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, NoticOpenActivity.class), 0);
        views.setOnClickPendingIntent(R.id.widget_root, pendingIntent);
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
