/*
 * Full-screen splash image added onto an activity's decor view, with a single instance and its
 * timing held in static fields. showSplashView builds it, and tick then polls every 100 ms,
 * stepping the background drawable's level every 500 ms to page through its frames. The splash
 * ends once it has shown for at least miniTime and onGameLoad has been called, or once timeLimit
 * is reached. finishSplash fades it out over 200 ms, removes it 50 ms later, and then calls the
 * finish listener once.
 */
package com.dl.core.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.DrawableContainer;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.dl.core.tool.util.LogUtil;
import com.dl.core.tool.util.ResourceUtil;
import com.dl.core.tool.util.ThreadUtils;

@SuppressLint("AppCompatCustomView")
public class DLSplashView extends ImageView {

    /**
     * 最小显示时间=张数*0.5
     */
    private static int miniTime = 600;

    /**
     * 最长显示时间
     */
    private static int timeLimit = 10000;

    /**
     * 当前显示时间
     */
    private static int curTime = 0;

    /**
     * skd是否加载完成
     */
    private static boolean gameReady = false;


    /**
     * The splash on screen, or null; tick and the fade read it from posted callbacks.
     */
    private static DLSplashView instance;
    /**
     * Called once at the end of the splash and then cleared, so a second finish does not call it
     * again.
     */
    private static SplashFinishListener finishListener;

    public DLSplashView(Context context) {
        super(context);
    }

    /**
     * With no splash on screen, the listener is called at once with no fade.
     */
    private static void finishSplash() {
        LogUtil.debug("闪屏关闭了, miniTime:" + miniTime + " timeLimit:" + timeLimit + " curTime:" + curTime + " gameReady:" + gameReady);
        if (instance != null) {
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    if (instance == null) {
                        animation.cancel();
                        return;
                    }
                    // The animated value goes from 0 to 1 over 200 ms, and alpha is 1 minus it; at
                    // 1, alpha is set to exactly 0 before removal.
                    if (value < 1f) {
                        instance.setAlpha(1 - value);
                    } else {
                        animation.cancel();
                        instance.setAlpha(0);

                        // Removal and the finish callback are posted 50 ms after the fade ends;
                        // both fields are set to null so each runs at most once.
                        ThreadUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (instance != null) {
                                    instance.removeFromParent();
                                    instance = null;
                                }

                                if (finishListener != null) {
                                    finishListener.onFinish();
                                    finishListener = null;
                                }
                            }
                        }, 50);

                    }
                }
            });
            animator.start();
        } else {
            if (finishListener != null) {
                finishListener.onFinish();
                finishListener = null;
            }
        }

    }

    /**
     * Clears the image drawable before the view leaves its parent.
     */
    private void removeFromParent() {
        instance.setImageDrawable(null);
        ViewGroup parent = (ViewGroup) this.getParent();
        parent.removeView(this);
    }


    public interface SplashFinishListener {
        void onFinish();
    }

    /**
     * 供skd调用
     */
    public static void onGameLoad() {
        // gameReady is private and nothing here sets it back to false, so a later splash in the
        // same process ends as soon as its miniTime has passed.
        gameReady = true;
        LogUtil.debug("游戏加载完成");
    }

    public static void showSplashView(Activity activity, SplashFinishListener listener) {
        finishListener = listener;
        DLSplashView.show((ViewGroup) activity.getWindow().getDecorView(), activity);
    }

    /**
     * Each pass adds 100 ms to curTime and either finishes or schedules the next pass. With 4
     * images, miniTime is 2000; levels 1 to 4 show from 0, 500, 1000 and 1500 ms; at 2000 ms it
     * finishes if the game is ready. Otherwise level 5 is past imgCount, so frame 4 stays up until
     * the game is ready or 10000 ms pass.
     */
    public static void tick(final int imgCount) {
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                curTime += 100;
                // The view's tag holds the level now shown, so setLevel is called only when the
                // level changes.
                int shownLevel = (int) instance.getTag();
                if ((curTime >= miniTime && gameReady) || curTime >= timeLimit) {
                    finishSplash();
                } else {
                    int level = curTime / 500 + 1;
                    if (level != shownLevel && level <= imgCount) {
                        instance.setTag(level);
                        instance.getBackground().setLevel(level);
                    }
                    tick(imgCount);
                }
            }
        }, 100);
    }

    /**
     * Sets tag and level to 1 first, so the first frame shows and tick has a level to compare
     * with. The child count is read from the background's DrawableContainerState; if the
     * background is not a drawable container, the cast fails and the count stays 1.
     */
    private static void show(ViewGroup root, Context context) {
        instance = new DLSplashView(context);
        instance.setBackgroundResource(ResourceUtil.findDrawableIdByName("launch_screens"));
        instance.setTag(1);
        instance.getBackground().setLevel(1);

        int imageCount = 1;
        try {
            imageCount = ((DrawableContainer.DrawableContainerState) instance.getBackground().getConstantState()).getChildCount();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        root.addView(instance);

        // Several frames need 500 ms each, and timeLimit is raised if it is shorter: 3 images give
        // miniTime 1500 and timeLimit 10000. A single frame gets the fixed 600 and 10000 back,
        // since these static values may still hold a previous splash's numbers.
        if (imageCount > 1) {
            miniTime = imageCount * 500;
            timeLimit = Math.max(miniTime, timeLimit);
        } else {
            miniTime = 600;
            timeLimit = 10000;
        }

        // curTime is static and would otherwise keep counting from a previous splash.
        curTime = 0;
        tick(imageCount);
    }

}
