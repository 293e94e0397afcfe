/*
 * Moves two cloud bitmaps when foggy, or four day or night cloud bitmaps otherwise, from left to
 * right across a full-size view. A background thread started by startAnimation adds speed to every
 * cloud's x about every 50 ms. It then posts a message to a main-looper Handler that calls
 * invalidate. onDraw sends any cloud that reaches the screen width back to its start offset and
 * draws the clouds with the shared alpha. The loop and onDraw both lock on the view, so positions
 * are never read halfway through an update.
 */
package com.rallevel.calendar.weather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.rallevel.calendar.R;
import com.rallevel.calendar.weather.util.ScreenUtils;

/**
 * 云朵控制
 */
public class CloudView extends View implements Runnable {

    private CloudSprite cloud1;
    private CloudSprite cloud2;
    private CloudSprite cloud3;
    private CloudSprite cloud4;
    int cloudRes1;
    int cloudRes2;
    int cloudRes3;
    /**
     * Static, so this one flag is shared by every CloudView instance in the process.
     */
    private static volatile boolean animating = true;
    /**
     * The thread currently running this view's loop; an older thread exits once it is replaced.
     */
    private volatile Thread animThread;
    /**
     * Pixels added to each cloud's x per tick; at 1 with a 50 ms sleep a cloud moves about 20 px
     * per second.
     */
    private int speed = 1;
    boolean fog= false;

    private Bitmap cloudBitmap1;
    private Bitmap cloudBitmap2;
    private Bitmap cloudBitmap3;
    Paint paint;
    int screenWidth;
    private Handler handler;
    int alpha=255;
    /**
     * Field initializers run after super(context), so getContext() already works here; unscaled
     * start offsets are multiplied by this to get pixels.
     */
    private float density =getContext().getResources().getDisplayMetrics().density;

    public CloudView(Context context, boolean day,boolean foggy) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.screenWidth = ScreenUtils.getScreenWidth(context);
        this.fog= foggy;
        if(fog){
            cloudRes1= R.drawable.cloudy_fog1;
            cloudRes2=R.drawable.cloudy_fog2;
            // In fog mode cloudBitmap3, cloud3 and cloud4 stay null, which is why every later use
            // of them is guarded by !fog.
            cloud1X=-200;cloud2X=-280;cloud1Y=20;cloud2Y=220;
        }else {
            if (day) {
                cloudRes1 = R.drawable.cloud1;
                cloudRes2 = R.drawable.cloud2;
                cloudRes3 = R.drawable.cloud3;
            } else {
                cloudRes1 = R.drawable.night_cloud1;
                cloudRes2 = R.drawable.night_cloud2;
                cloudRes3 = R.drawable.night_cloud3;
            }
            cloudBitmap3 = BitmapFactory.decodeResource(getResources(), cloudRes3);
            cloud1X=-120;cloud2X=-280;cloud1Y=20;cloud2Y=100;cloud3Y=50;cloud4Y=150;
        }
        cloudBitmap1 = BitmapFactory.decodeResource(getResources(), cloudRes1);
        cloudBitmap2 = BitmapFactory.decodeResource(getResources(), cloudRes2);
       layoutClouds();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        //创建Handler对象
        handler = new Handler(context.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                //重回视图
                CloudView.this.invalidate();
            }
        };
    }

   /**
    * Puts each sprite back at its start offset in pixels. For example, at density 2 cloud1 starts
    * at x -240 and enters from past the left edge. cloud3 and cloud4 share cloudBitmap3 and use
    * fixed offsets of -160 and -200.
    */
   public void layoutClouds(){
       cloud1 = new CloudSprite(cloudBitmap1, cloud1X*density,cloud1Y*density);
       cloud2 = new CloudSprite(cloudBitmap2, cloud2X*density,cloud2Y*density);
       if(!fog) {
           cloud3 = new CloudSprite(cloudBitmap3, -160*density,cloud3Y*density);
           cloud4 = new CloudSprite(cloudBitmap3, -200*density,cloud4Y*density);
       }
   }

    float cloud1X;
    float cloud2X;
    float cloud1Y;
    float cloud2Y;
    float cloud3Y;
    float cloud4Y;


    /**
     * 开始动画
     */
    public void startAnimation() {
        // 在动画开始前清除之前的消息
        stopAnimation();
        // stopAnimation has just nulled animThread, and the line below replaces it, so an earlier
        // loop fails its thread check and ends even though the flag is set true again.
        animating = true;
        animThread = new Thread(this);
        animThread.start();

    }

    /**
     * 取消动画
     */
    public void stopAnimation() {
        this.animating = false;
        animThread = null;
        if (handler != null) {
            // 清除之前的动画消息
            handler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The alpha stored by setAlpha takes effect here, on the next frame the loop requests.
        paint.setAlpha(alpha);
        synchronized (this) {
            // A cloud whose left edge has reached screenWidth is fully off the right side and
            // restarts at its offset; at density 2, cloud2 goes back to x -560.
            if (cloud1.x >= screenWidth) {
                cloud1.x = cloud1X*density;
            }
            if (cloud2.x >= screenWidth) {
                cloud2.x = cloud2X*density;
            }

            canvas.drawBitmap(cloud1.bitmap, cloud1.x, cloud1.y, paint);
            canvas.drawBitmap(cloud2.bitmap, cloud2.x, cloud2.y, paint);
            if(!fog) {
                if (cloud3.x >= screenWidth) {
                    cloud3.x = -160*density;
                }
                if (cloud4.x >= screenWidth) {
                    cloud4.x = -200*density;
                }

                CloudSprite tree_1 = cloud3;
                CloudSprite tree_2 = cloud4;
                canvas.drawBitmap(tree_1.bitmap, tree_1.x, tree_1.y, paint);
                canvas.drawBitmap(tree_2.bitmap, tree_2.x, tree_2.y, paint);
            }
        }
	}

    @Override
    public void run() {
        // Ends when animating is cleared or when animThread has been replaced, so only the newest
        // thread keeps moving the clouds.
        while (animating && Thread.currentThread() == animThread) {
            synchronized (this) {
                cloud1.x += speed;
                cloud2.x += speed;
                if(!fog) {
                    cloud3.x += speed;
                    cloud4.x += speed;
                }
            }
            handler.sendMessage(handler.obtainMessage());
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 设置云朵模块
     */
    public class CloudSprite {

        Bitmap bitmap;
        float x;
        float y;

        public CloudSprite(Bitmap bitmap, float x, float y) {
            super();
            this.bitmap = bitmap;
            this.x = x;
            this.y = y;
        }

    }
    public void setAlpha(int alpha){
        this.alpha=alpha;
    }

}
