package com.talrovan.robot.common.rx;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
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
        // Every subscriber receives events on the Android main thread. An RxEvents constant is
        // one shared object, so the payload it had at send is put back on it just before each
        // delivery: a second send of it before the first is delivered no longer overwrites it.
        downStream = upStream.observeOn(AndroidSchedulers.mainThread()).map(new Function<Object, Object>() {
            @Override
            public Object apply(Object o) {
                return o instanceof Sent ? ((Sent) o).deliver() : o;
            }
        });
    }

    public
    void send(Object o) {
        try {
            upStream.onNext(o instanceof RxEvents ? new Sent((RxEvents) o) : o);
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

    /**
     * An RxEvents constant with the payload it carried when it was sent.
     */
    private static final class Sent {
        private final RxEvents event;
        private final Object data;

        Sent(RxEvents event) {
            this.event = event;
            this.data = event.getData();
        }

        RxEvents deliver() {
            event.setData(data);
            return event;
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
