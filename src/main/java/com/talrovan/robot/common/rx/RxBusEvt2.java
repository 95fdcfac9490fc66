package com.talrovan.robot.common.rx;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

import org.reactivestreams.Subscriber;

/**
 * 事件总线
 * 主要用于页面之间的数据回传
 */


public class RxBusEvt2 {
    /**
     * Volatile so the double-checked lock in getInstance never hands out a half-built bus.
     */
    private static volatile RxBusEvt2 instance;

    private final
    FlowableProcessor<Object> upStream;
    private final
    Flowable<Object> downStream;

    private RxBusEvt2() {
        // Serialized so send may be called from any thread; a publish processor keeps no history,
        // so only current subscribers get an event.
        upStream = PublishProcessor.create().toSerialized();
        // Every subscriber receives events on the Android main thread.
        downStream = upStream.observeOn(AndroidSchedulers.mainThread());
    }

    public
    void send(Object o) {
        try {
            upStream.onNext(o);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public
    Flowable<Object> toObserverable() {
        return this.downStream;
    }


    public
    Subscriber<Object> toSubscriber() {
        return this.upStream;
    }

    public
    void un(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public static
    RxBusEvt2 getInstance() {
        if (instance == null) {
            synchronized (RxBusEvt2.class) {
                if (instance == null) {
                    instance = new RxBusEvt2();
                }
            }
        }
        return instance;
    }

}
