/*
 * Sends chat messages through ChatService and waits on the event bus for the matching reply. Each
 * outgoing request carries this controller's id; the observer accepts a ZBServicePacket only when
 * the view can still update and the id inside its back method matches, then strips the prefix,
 * hands the packet to the view and calls destroy(), so one controller handles one reply.
 */
package com.talrovan.robot.controller;

import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.service.ChatService;
import com.talrovan.robot.view.activity.base.BaseView;
import com.zb.client.poco.ZBServicePacket;

import io.reactivex.functions.Consumer;

public class ChatTcpController extends BaseTcpController {

    public ChatTcpController(BaseView baseView) {
        super(baseView);
    }

    public void sendMsg(final ChatMsgDB chatMsgDB, String backMethod) {
        ChatService.sendMsg(chatMsgDB, backMethod, id);
    }

    public void sendTestMsg(String backMethod) {
        ChatService.sendTestMsg(backMethod, id);
    }

    @Override
    public void observeRxBusEvt() {
        subscription = RxBusEvt2.getInstance().toObserverable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object object) {
                if (object instanceof ZBServicePacket) {
                    final ZBServicePacket servicePacket = (ZBServicePacket) object;
                    // Packets arriving while ableUpdate() is false are dropped before the id is
                    // even checked.
                    if (!baseView.ableUpdate()) {
                        return;
                    }
                    String backMethod = servicePacket.getBackMethod();
                    // backMethod is prefixed with the controller id, e.g. "[id]method"
                    if (backMethod != null && backMethod.startsWith("[")) {
                        // Searching from index 1 skips the opening bracket: for "[42]onSend" the
                        // closing bracket is at 3, ids is "42", and a controller whose id is 42
                        // passes "onSend" on. An unparsable id becomes 0.
                        int a = backMethod.indexOf("]", 1);
                        long id = 0;
                        if (a > 0) {
                            String ids = backMethod.substring(1, a);
                            id = Common.tryParseLong(ids, 0L);
                        }
                        if (ChatTcpController.this.id == id) {
                            servicePacket.setBackMethod(backMethod.substring(a + 1));
                            baseView.updateView(servicePacket, baseController);
                            destroy();
                        }
                    }
                }
            }
        });
    }
}
