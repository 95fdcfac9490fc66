/*
 * Ties one TCP request to one BaseView through a numeric id taken from the construction time in
 * milliseconds. With a view, the constructor subscribes to the RxBusEvt2 bus and starts a
 * 10-second timer that posts the id itself onto the bus. A ZBServicePacket whose back method
 * begins with "[id]" has that prefix stripped and goes to the view, after which both subscriptions
 * are dropped. If the id comes back first, timeout hides loading and counts a TCP failure.
 */
package com.talrovan.robot.controller;

import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.view.activity.base.BaseView;
import com.zb.client.poco.ZBServicePacket;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class BaseTcpController {
    protected BaseView baseView;
    /**
     * Replies and the timeout are matched on this value, so two controllers built in the same
     * millisecond share an id.
     */
    protected final long id = System.currentTimeMillis();
    /**
     * Gives the anonymous bus consumer a reference to this controller, since this inside it means
     * the consumer.
     */
    public BaseTcpController baseController = this;

    Disposable subscription, timeout;

    public long getId() {

        return id;
    }

    /**
     * Leaves the view unset and subscribes to nothing; a view must be set before observeRxBusEvt,
     * because a matching packet calls the view.
     */
    public BaseTcpController() {
    }

    public BaseTcpController(BaseView baseView) {
        this();

        setBaseView(baseView);
        observeRxBusEvt();
    }

    public void observeRxBusEvt() {

        subscription = RxBusEvt2.getInstance().toObserverable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (o instanceof ZBServicePacket
                        && baseView.ableUpdate()) {
                    ZBServicePacket packet = (ZBServicePacket) o;
                    String backMethod = packet.getBackMethod();
                    // backMethod is prefixed with "[<controller id>]"
                    if (backMethod != null && backMethod.startsWith("[")) {
                        // For "[42]onReply", p is 3 and r is 42; if id is 42, the back method
                        // becomes "onReply" before the view sees it. Without a closing bracket r
                        // stays 0, which never equals a millisecond timestamp.
                        int p = backMethod.indexOf("]", 1);
                        long r = 0;
                        if (p > 0) {
                            String v = backMethod.substring(1, p);
                            r = Common.tryParseLong(v, 0);
                        }
                        if (id == r) {
                            backMethod = backMethod.substring(p + 1);
                            packet.setBackMethod(backMethod);
                            baseView.updateView(packet, baseController);
                            // Each controller handles one reply: after delivery, both the bus
                            // subscription and the timer are released.
                            destroy();
                        }
                    }
                } else if (o instanceof Long && o.equals(id)) {
                    // The timer's own id came back over the bus, meaning no matching reply arrived
                    // within 10 seconds.
                    timeout();
                }

            }
        });
        // After 10 seconds on the io scheduler, the id is posted to the bus, where the subscriber
        // above turns it into a timeout() call.
        timeout = Observable.just(id)
                .delay(10, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.trampoline())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        RxBusEvt2.getInstance().send(id);
                    }
                });
    }

    private void releaseTimeout() {
        if (timeout != null && !timeout.isDisposed()) {
            timeout.dispose();
            timeout = null;
        }
    }

    public void destroy() {
        RxBusEvt2.getInstance().un(subscription);
        releaseTimeout();
    }

    public void timeout() {
        RxBusEvt2.getInstance().un(subscription);
        releaseTimeout();
        if (baseView.ableUpdate())
            baseView.hideLoading();
        if (Globals.sTcpClientCallBack!=null){
            Globals.sTcpClientCallBack.incTcpFailCount();
        }
    }

    public BaseView getBaseView() {
        return baseView;
    }

    public void setBaseView(BaseView baseView) {
        this.baseView = baseView;
    }


}
