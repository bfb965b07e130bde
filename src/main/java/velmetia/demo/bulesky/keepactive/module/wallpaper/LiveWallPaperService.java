/*
 * Draws an animated live wallpaper that repaints roughly every 30 ms while it is visible. Each
 * frame shows a background image stretched to the desired minimum size, an icon on the right edge
 * at half height, a circle under the finger while it drags, and a circle that moves diagonally.
 * onVisibilityChanged starts the loop by calling drawFrame, which reposts itself through mHandler.
 * Hiding or destroying the engine removes the pending post. onTouchEvent and drawFrame share the
 * touch coordinates and the moving circle's centre.
 */
package velmetia.demo.bulesky.keepactive.module.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import velmetia.demo.R;

public class LiveWallPaperService extends WallpaperService {




    @Override
    public Engine onCreateEngine() {


        return new LiveWallPaperEngine(this);
    }

    /**
     * Engine is an inner class of WallpaperService, so each engine is bound to the service
     * instance passed to its constructor.
     */
    class LiveWallPaperEngine extends Engine {

        private boolean mVisible;

        /**
         * A value of -1 means there is no touch point; drawTouchPoint draws only when both
         * coordinates are zero or more.
         */
        private float mTouchX = -1;

        private float mTouchY = -1;

        /**
         * Centre of the moving circle, advanced by (6, 8) on every visible frame and never reset
         * here, so after 10 frames it sits at (75, 100).
         */
        private float cx1 = 15;

        private float cy1 = 20;

        private Paint mPaint = new Paint();


        Handler mHandler = new Handler();

        private final Runnable drawTarget = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };

        private int mBGImageId =R.drawable.wallpaperguide;

        private int mIconImageId=R.drawable.ui_yetu;

        public LiveWallPaperEngine(WallpaperService service) {
            // This qualified superclass call supplies the enclosing WallpaperService instance that
            // the inner Engine constructor requires.
            service.super();
        }


        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            mPaint.setColor(Color.WHITE);
            mPaint.setAntiAlias(true);

            mPaint.setStrokeWidth(2);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            // With the stroke style, both circles are drawn as 2 px outlines rather than filled
            // discs.
            mPaint.setStyle(Paint.Style.STROKE);

        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Removes the pending frame so drawFrame is not run against a destroyed engine.
            mHandler.removeCallbacks(drawTarget);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
            // Becoming visible draws at once, and that call schedules the next frame; becoming
            // hidden cancels the loop.
            if (visible) {
                drawFrame();
            } else {
                mHandler.removeCallbacks(drawTarget);
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // Only a move keeps the coordinates, so the touch circle appears only while dragging;
            // down, up and cancel all clear it.
            if (event.getAction()== MotionEvent.ACTION_MOVE) {
                mTouchX = event.getX();
                mTouchY = event.getY();
            } else {
                mTouchX = -1;
                mTouchY = -1;
            }
            super.onTouchEvent(event);
            Log.i("LiveWallPaperService","click-----------------mTouchX: "+mTouchX+" mTouchY: "+mTouchY+" event: "+event.toString());
        }

        private void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                c = holder.lockCanvas();
                // lockCanvas can return null when the surface is not ready; the frame is then
                // skipped, but the next one is still scheduled below.
                if (c != null) {
                    c.save();

                    // The background is decoded again on every frame; the null source rect scales
                    // the whole bitmap into the desired minimum width and height.
                    c.drawBitmap(
                            BitmapFactory.decodeResource(getApplicationContext().getResources(), mBGImageId), null,
                            new Rect(0, 0, getDesiredMinimumWidth(), getDesiredMinimumHeight()), mPaint);

                    Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(), mIconImageId);

                    c.drawBitmap(icon, getDesiredMinimumWidth() - icon.getWidth(), getDesiredMinimumHeight()/2, mPaint);

                    drawTouchPoint(c);

                    c.drawCircle(cx1,cy1,80,mPaint);
                    //动态小球

                    c.restore();
                }
            } finally {
                if (c != null) {
                    // Unlocking in finally posts the canvas even if a draw call throws, so the
                    // surface is not left locked.
                    holder.unlockCanvasAndPost(c);
                }
            }

            // Clearing before reposting keeps at most one frame queued, even when
            // onVisibilityChanged calls drawFrame while a frame is already pending.
            mHandler.removeCallbacks(drawTarget);
            if (mVisible) {
                cx1=cx1+6;
                cy1=cy1+8;

                Log.i("LiveWallPaperService","click----------------- cx1: "+cx1+" cy1:"+cy1);
                Log.i("LiveWallPaperService","width height----------------- width: "+getDesiredMinimumWidth()+" height:"+getDesiredMinimumHeight());
                mHandler.postDelayed(drawTarget, 30);
            }
        }

      private void drawTouchPoint(Canvas c) {
            if(mTouchX>=0&&mTouchY>=0)
            {
                c.drawCircle(mTouchX, mTouchY, 40, mPaint);
            }

        }
    }
}
