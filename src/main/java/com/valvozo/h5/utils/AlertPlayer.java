/*
 * Plays a notification sound, a vibration, or both, from requests that trigger turns into a bit
 * mask (1 ring, 2 vibrate) and pushes through a subject. The subject's stream keeps only the first
 * request in each 1.2-second window and runs the chosen actions on the main thread. The sound
 * loads asynchronously: a ring asked for before loading ends sets ringPending, and the load
 * callback plays it then. A single shared instance is created by the first getInstance call.
 */
package com.valvozo.h5.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.valvozo.web.R;

import io.reactivex.BackpressureStrategy;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.concurrent.TimeUnit;

/**
 * 数据提醒：消息提示音、振动播放器
 */
public class AlertPlayer {
    private static volatile AlertPlayer instance;

    public static AlertPlayer getInstance(Context context) {
        if (instance == null) {
            // The context from the first call is kept; later calls get this same instance whatever
            // context they pass.
            instance = new AlertPlayer(context, R.raw.qq_ding);
        }
        return instance;
    }

    // 外部请求播放震动控制的 Subject
    private final Subject<Integer> subject;
    // 播放音频由于异步载入的情况，需要维护一个状态位
    private volatile boolean ready = false;
    // a ring asked for before the sound had loaded
    private volatile boolean ringPending = false;
    private final SoundPool soundPool;
    private final Vibrator vibrator;

    private AlertPlayer(Context context, int res) {
        // Up to 10 simultaneous streams on the system audio stream; the last argument is the
        // sample-rate quality.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                // Only one sample is loaded, so id 1 is that sound. It plays once as soon as
                // loading finishes if a ring was asked for before then.
                if (sampleId == 1 && ringPending) {
                    playSound();
                }
                ready = true;
            }
        });
        // Loading runs in the background; onLoadComplete above reports when the sample can play.
        soundPool.load(context, res, 1);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // 响铃操作回调
        subject = PublishSubject.create();
        // throttleFirst passes the first request and drops every other one within 1200 ms, so
        // requests are not combined. trigger(false, true) followed 500 ms later by trigger(true,
        // false) plays only the sound.
        subject.toFlowable(BackpressureStrategy.LATEST)
                .throttleFirst(1200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Bits are tested separately, so an action of 3 plays the sound and
                        // vibrates.
                        if ((integer & 1) == 1) {
                            playIfReady();
                        }
                        if ((integer & 2) == 2) {
                            vibrate();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    private void playSound() {
        // Sample 1 at full left and right volume, priority 0, no loop, normal rate.
        soundPool.play(1, 1, 1, 0, 0, 1);
    }

    private void playIfReady() {
        if (ready) {
            playSound();
        } else {
            ringPending = true;
        }
    }

    private void vibrate() {
        // Waits 100 ms, vibrates 500 ms, pauses 100 ms, vibrates 500 ms; -1 means the pattern
        // plays once.
        long[] pattern = {100, 500, 100, 500};
        vibrator.vibrate(pattern, -1);
    }

    /**
     * 播放提示音或振动(通过rxjava来合并1.2秒内的播放请求)
     *
     * @param vibrate 是否振动
     * @param ring    是否响铃
     */
    public void trigger(boolean vibrate, boolean ring) {
        // Ring plus vibrate gives 3. Both false gives 0, which plays nothing yet still opens a
        // 1.2-second window that drops the next request.
        int action = 0;
        if (ring) {
            action |= 1;
        }
        if (vibrate) {
            action |= 2;
        }
        if (subject != null) {
            subject.onNext(action);
        }
    }
}
