/*
 * Runs a countdown of a given number of seconds with a linear ValueAnimator that moves an int from
 * that number down to 0. delay reports only when the value reaches 0, while repeat passes the
 * remaining value on each update.
 */
package com.velleno.p6slite.utils;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

// 使用ValueAnimator实现延迟执行和倒计时回调
public class SafeDelay {


    public static void delay(int second, DelayCallback callback) {
        ValueAnimator animator = ValueAnimator.ofInt(second, 0);
        // Duration is in milliseconds, so 5 seconds runs for 5000 ms over values 5 down to 0.
        animator.setDuration(second * 1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // 动画结束时调用任务
                if (value == 0) {
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }
        });
        animator.start();
    }

    public static void repeat(int second, RepeatCallback callback) {
        ValueAnimator animator = ValueAnimator.ofInt(second, 0);
        animator.setDuration(second * 1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // 每次更新时回调剩余秒数
                if (callback != null) {
                    // This runs on every animation frame, so the same remaining-seconds value
                    // usually arrives many times in a row.
                    callback.onRepeat(value);
                }
            }
        });
        animator.start();
    }

    // 定义一个接口来回调任务
    public interface DelayCallback {
        void onFinish();
    }
    
    // 定义一个接口来回调重复任务
    public interface RepeatCallback {
        void onRepeat(int listTime);
    }
}
