/*
 * An info-window view for a map point of interest. It inflates its layout into the inherited view
 * field without adding it to this layout, shows the point's city and snippet in a text view, and
 * offers a navigate button. setPoiItem stores the point and refreshes the text, and the button
 * later hands the same point to the first installed map app.
 */
package com.talrovan.robot.view.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.MapUtils;
import com.talrovan.robot.view.component.base.BaseComponentRelativeLayout;

public class MapMarkerInfoWindowComponent extends BaseComponentRelativeLayout {

    public MapMarkerInfoWindowComponent(Context context) {
        this(context, null);

    }

    public MapMarkerInfoWindowComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public MapMarkerInfoWindowComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        view = LayoutInflater.from(context).inflate(R.layout.component_map_marker_info_window, null);
        textView  = (TextView) view.findViewById(R.id.text_view);
        mapUtils =MapUtils.getInstance(context);
        mapNav = (Button) view.findViewById(R.id.map_nav);
        mapNav.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tries the GaoDe map app first, then BaiDu, and shows an alert only when neither
                // is installed.
                if(mapUtils.isExistsGaoDe()) {
                    mapUtils.openGaoDeMap(poiItem);
                }else if(mapUtils.isExistsBaiDu()){
                    mapUtils.openBaiDu(poiItem);
                }else {
                    Common.alert(context, R.string.please_install_AMAP_BMAP);
                }
            }
        });

    }

    public PoiItem getPoiItem() {
        return poiItem;
    }

    public void setPoiItem(PoiItem poiItem) {
        this.poiItem = poiItem;
        this.initTextViewInfo();
    }

    private void initTextViewInfo() {
        // A null or empty city becomes an empty string before concatenation, so the text is the
        // city followed directly by the snippet; for example, city X and snippet Y give XY.
        String text = poiItem.getCityName();
        if(TextUtils.isEmpty(text)){
            text = "";
        }
        if(textView!=null) {
            textView.setText(text+poiItem.getSnippet());
        }
    }

    private PoiItem poiItem;
    private TextView textView;
    private Button  mapNav;
    private MapUtils mapUtils;
}
