/*
 * Receives map screenshots from the AMap 2D SDK and writes each bitmap as a PNG into the app's
 * image cache directory under a unique name. It then reports the outcome as a finish event
 * carrying a MapLocationInfoVo, with the file name and path on success and nulls on failed
 * compression or an I/O error. The event goes to the subscriber given at construction or, if none
 * was given, to the RxBusEvt2 bus subscriber.
 */
package com.talrovan.robot.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.amap.api.maps2d.AMap;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.vo.MapLocationInfoVo;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.reactivestreams.Subscriber;

public class AMapShotListenerController implements AMap.OnMapScreenShotListener {
    public static final String MAP_SCREEN_SHOT = "map_screen_shot";
    private Context context;
    private String path;
    private String name;
    private Subscriber<Object> subscriber;

    /**
     * One info object is reused and overwritten on every shot, and the same shared event object
     * carries it to listeners.
     */
    private MapLocationInfoVo mapLocationInfoVo;

    public AMapShotListenerController(Context context) {
        this(context, null);
    }

    public AMapShotListenerController(Context context, Subscriber<Object> subscriber) {

        this.context = context;
        this.subscriber = subscriber;
        // Without an explicit subscriber, results go to the app-wide RxBusEvt2 bus.
        if (this.subscriber == null)
            this.subscriber = RxBusEvt2.getInstance().toSubscriber();
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            name = Common.getUniqueImageName(".png");
            path = Common.getImageCacheDir(context) + "/" + name;
            fos = new FileOutputStream(path);
            // PNG is lossless, so the quality argument has no effect; when compress returns false,
            // the info gets a null name and path.
            boolean b = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

            Intent intent = new Intent(MAP_SCREEN_SHOT);
            intent.putExtra("screenShot", b);
            if (b) {
                intent.putExtra("shotPath", path);
            }
            if (mapLocationInfoVo == null)
                mapLocationInfoVo = new MapLocationInfoVo();
            mapLocationInfoVo.setFileName(b ? name : null);
            mapLocationInfoVo.setFilePath(b ? path : null);

            RxEvents.MAP_SCREEN_SHOT_FINISH_EVT.setData(mapLocationInfoVo);
            subscriber.onNext(RxEvents.MAP_SCREEN_SHOT_FINISH_EVT);


        } catch (FileNotFoundException e) {
            // Opening the cache path failed; listeners still receive one finish event, with a null
            // name and path.
            e.printStackTrace();
            postShotFailed();
        } catch (IOException e) {
            e.printStackTrace();
            postShotFailed();
        } finally {
            // Closes the stream again for the case where an exception was thrown before the close
            // above.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void postShotFailed() {
        if (mapLocationInfoVo == null)
            mapLocationInfoVo = new MapLocationInfoVo();
        mapLocationInfoVo.setFileName(null);
        mapLocationInfoVo.setFilePath(null);
        RxEvents.MAP_SCREEN_SHOT_FINISH_EVT.setData(mapLocationInfoVo);
        subscriber.onNext(RxEvents.MAP_SCREEN_SHOT_FINISH_EVT);
    }
}
