/*
 * Provides a live wallpaper that draws once each time it becomes visible, and redraws during an
 * icon drag. In the preview or setup case it shows a bundled guide image scaled to the screen;
 * this is when at most one surface has been created and this package is not the current live
 * wallpaper. Otherwise it draws the system wallpaper drawable and overlays an icon on the right
 * edge that can be dragged vertically and tapped to open NoticOpenActivity. showWall calls
 * createBitmap first, because createBitmap sets isSettingPage, which decides whether the icon is
 * drawn. showWall writes iconRect, and onTouchEvent hit-tests against it. mouseInIconDownY passes
 * the drag position from onTouchEvent back to showWall.
 */
package velmetia.demo.bulesky.keepactive.module.wallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import velmetia.demo.R;
import velmetia.demo.bulesky.launch.activity.NoticOpenActivity;

public class LiveWallPaperService2 extends WallpaperService {
    private static final String TAG = "LiveWallPaperService2";
    private int mBGImageId =R.drawable.wallpaperguide;
    /**
     * The engine declares its own mIconImageId, and showWall reads that one rather than this
     * field.
     */
    private int mIconImageId=R.drawable.ui_yetu;

    @Override
    public Engine onCreateEngine() {

        return  new WallpaperEngine(this);
    }
    /**
     * Counts surfaces created by all engines of this service; nothing shown decrements it, so
     * after a second surface createBitmap always takes the system-wallpaper branch.
     */
    private int mSurfaceCount=0;

    /**
     * getWallpaperInfo returns null when no live wallpaper is set, so this is true only when the
     * active live wallpaper belongs to packageName.
     */
    public static boolean isLiveWallpaperRunning(Context context,String packageName) {
        WallpaperManager wm = WallpaperManager.getInstance(context);
        WallpaperInfo info = wm.getWallpaperInfo();
        return info != null && info.getPackageName().equals(packageName);
    }

    public class WallpaperEngine extends Engine {
        private MediaPlayer mediaPlayer = null;
        private int mIconImageId=R.drawable.ui_icon_01;

        //标记壁纸所处的页面（设置页面or未设置）页面
        private boolean isSettingPage=true;
        //标记icon 所处的区域
        private Rect iconRect=new Rect();
        //标记鼠标是否按下
        private boolean isMouseDown=false;
        /**
         * The service itself, used for screen metrics and to start the activity.
         */
        private Context context;
        //标记鼠标落在icon上的字点的位置（which y axis)
        private float mouseInIconDownY=-1000;
        //标记鼠标按下与鼠标放开的距离
        private double downLength=0;

        private float mTouchX = -1;

        private float mTouchY = -1;


        public WallpaperEngine(LiveWallPaperService2 liveWallPaperService2) {
            // The implicit outer instance for this inner Engine is the enclosing
            // LiveWallPaperService2, and the argument is only kept as context.
            super();

            this.context = liveWallPaperService2;
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
            super.onSurfaceCreated(surfaceHolder);
            // Incremented on every surface creation; createBitmap reads it to decide whether this
            // is the single preview surface.
            mSurfaceCount++;
        }

        //将壁纸显示在桌面上
        public void showWall() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {

                try {
                        canvas = holder.lockCanvas();
                        if (canvas != null) {
                            //绘制背景
                            Bitmap bitmap = createBitmap();
                            if (bitmap != null) {

                                // The bitmap is drawn unscaled at the origin; the system wallpaper
                                // is therefore drawn at its intrinsic size.
                                canvas.drawBitmap(bitmap, 0f, 0f, new Paint());
                                //如果当前不在设置页面，启用icon图标
                                if(!isSettingPage){
                                    //根据icon 对应的资源id 获取drawable
                                    Drawable drawable = getResources().getDrawable(mIconImageId);
                                    if (drawable != null) {
                                        //drawable转化成bitmap
                                        Bitmap drawableToBitmap = drawableToBitmap(drawable);

                                        // getRealSize includes system bars, so these are full
                                        // physical display dimensions.
                                        int screenWidth=getScreenSize(context)[0];
                                        int screenHeight=getScreenSize(context)[1];

                                        //icon 的宽高按 720 宽的屏幕上 100 像素换算
                                        int width = (int) (screenWidth*(100/720d));
                                        // This reduces to 100 * screenWidth / 720, the same as the
                                        // width up to truncation, so the icon is square; for
                                        // example, it is about 150 by 150 on a 1080 by 2340
                                        // screen.
                                        int height = (int) (100/(720/(screenWidth/(double)screenHeight)) * screenHeight);

                                        float left=screenWidth-width;
                                        float top=screenHeight/2;

                                        // While no press has ever landed on the icon, it stays at
                                        // half screen height.
                                        if (mouseInIconDownY==-1000){
                                            top=screenHeight/2;
                                        }
                                        else{
                                            //如果按住的位置有效
                                            if(mouseInIconDownY!=-1){
                                                if(mouseInIconDownY>0){
                                                    top=mouseInIconDownY;
                                                }
                                            }
                                            else{
                                                top=iconRect.top;
                                            }
                                        }
                                        // iconRect is rewritten on every icon draw so that touch
                                        // hit-tests match what is on screen. It stays empty until
                                        // the first draw, and contains always fails on an empty
                                        // rect.
                                        iconRect.left=(int)left;
                                        iconRect.top=(int)top;
                                        iconRect.right=screenWidth;
                                        iconRect.bottom=(int)(top+height);

                                        Log.i(TAG,"showWall: width: "+width+" height: "+height+" screenWidth:"+screenWidth+" screenHeight: "+screenHeight);

                                        //绘制icon
                                        canvas.drawBitmap(Bitmap.createScaledBitmap(drawableToBitmap,  //原始图片
                                                width, height,  //新图的宽和高
                                                true),  //是否过滤
                                                iconRect.left,
                                                iconRect.top,new Paint());
                                    }
                                }

                            }

                        }


                } catch (Exception e) {
                    // Drawing failures are swallowed; the finally block still unlocks and posts
                    // the canvas.
                    e.printStackTrace();
                }
            } finally {

                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }

        /**
         * Returns null below Android N or when decoding throws; showWall then posts an undrawn
         * canvas.
         */
        public Bitmap createBitmap() {
            Bitmap bitmap = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    //如果只有一块屏幕，区分张设置页和非设置页
                    if (mSurfaceCount <= 1 && !isLiveWallpaperRunning(context,getPackageName())) {

                        //默认页不存在，则加载本地图片当壁纸
                        Drawable drawable = getResources().getDrawable(mBGImageId);
                        if (drawable == null) {
                            return null;
                        }
                        //drawable转化成bitmap
                        Bitmap drawableToBitmap = drawableToBitmap(drawable);
                        //重置壁纸大小
                        bitmap = Bitmap.createScaledBitmap(drawableToBitmap,  //原始图片
                                getScreenSize(context)[0], getScreenSize(context)[1],  //新图的宽和高
                                true);  //是否过滤

                        //标记为当前为设置页
                        isSettingPage=true;
                    } else {
                        //否则加载系统壁纸
                        bitmap = drawableToBitmap(WallpaperManager.getInstance(LiveWallPaperService2.this.getApplicationContext()).getDrawable());
                        //标记为当前不是设置页面
                        isSettingPage=false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        // 获取屏幕分辨率
        private int[] getScreenSize(Context context){
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            wm.getDefaultDisplay().getRealSize(point);
            return new int[]{point.x, point.y};
        }



        /**
         * Uses ARGB_8888 unless the drawable reports itself opaque, then RGB_565.
         * Bitmap.createBitmap throws if the intrinsic width or height is not positive, and both
         * callers catch that.
         */
        public Bitmap drawableToBitmap(Drawable drawable){
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),
                    drawable.getOpacity()!= PixelFormat.OPAQUE? Bitmap.Config.ARGB_8888:Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            return bitmap;

        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            Log.i("方法方法付", "onDestroy()");
            if (mediaPlayer != null) {//销毁时，需要停止播放
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            super.onDestroy();
        }



        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Nothing redraws on a timer; redraws happen only here and during an icon drag in
            // onTouchEvent.
            if(visible) {//当壁纸显示在桌面上的时候回调
                showWall();

            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {


            // The previous point is kept so each move can add the distance travelled since the
            // last event.
            float preX = mTouchX;
            float preY = mTouchY;
            mTouchX = event.getX();
            mTouchY = event.getY();

            //icon 响应点击事件以及拖动

            //首先判断点是否在icon的区域
            boolean isInRect=false;

            //判断point是否在rect范围内
            isInRect=iconRect.contains((int)mTouchX,(int) mTouchY);

            if(event.getAction()==MotionEvent.ACTION_MOVE){

                // The icon is dragged only when the press began inside it, which leaves
                // mouseInIconDownY positive; every move redraws it.
                if(mouseInIconDownY>0){
                    mouseInIconDownY=mTouchY;
                    showWall();
                }
                if(isMouseDown){
                    // Adds the Euclidean step length; for example, a move of (3, 4) adds 5.
                    downLength+=Math.sqrt((mTouchX-preX)*(mTouchX-preX)+(mTouchY-preY)*(mTouchY-preY));

                }
            }
            else if(event.getAction()==MotionEvent.ACTION_UP){
                // Less than 20 px of total travel counts as a tap, and it opens the activity only
                // if the press began on the icon.
                if (downLength < 20) {
                    //说明是点击事件，触发应用内事件
                    if (mouseInIconDownY>0) {
                        Log.i("LiveWallPaperService"," 点击打开1");
                        Intent intent = new Intent(context, NoticOpenActivity.class);
                        // NEW_TASK is required because the start comes from a service context, not
                        // an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        Log.i("LiveWallPaperService"," 点击打开2");
                    }
                }
                //重置状态
                isMouseDown=false;
                // Setting -1 makes the next draw keep the icon where it was dropped.
                mouseInIconDownY=-1;
                downLength=0;
            }
            else if(event.getAction()==MotionEvent.ACTION_DOWN){
                //如果鼠标的位置在icon上
                isMouseDown=true;
                if(isInRect){
                    // The press y is recorded only when inside the icon, which is what enables
                    // dragging and tapping.
                    mouseInIconDownY=mTouchY;
                }
            }
            super.onTouchEvent(event);
            Log.i("LiveWallPaperService","click---mTouchX: "+mTouchX+" mTouchY: "+mTouchY+" inIcon: "+isInRect+" mouseInIconDownY:"+mouseInIconDownY+" iconRect: "+iconRect.toString());
        }

    }
}
