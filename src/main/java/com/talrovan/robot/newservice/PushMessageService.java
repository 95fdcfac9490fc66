/*
 * Receives push data messages and leaves all handling to the SDK's
 * CompatibleDataMessageCallbackService.
 */
package com.talrovan.robot.newservice;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

public class PushMessageService extends CompatibleDataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        // Passes the application context so the base handling keeps no shorter-lived context.
        super.processMessage(context.getApplicationContext(), dataMessage);

    }
}
