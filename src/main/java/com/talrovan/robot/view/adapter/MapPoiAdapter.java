package com.talrovan.robot.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.vo.BaseVo;
import com.talrovan.robot.vo.MapPoiVo;

import java.util.List;

/**
 * Lists map POIs with single selection. getIsHidden holds View.VISIBLE on the selected item and
 * View.GONE on every other one.
 */
public class MapPoiAdapter extends BaseItemAdapter {
    public MapPoiAdapter(Context context, List<BaseVo> data) {
        super(context, data);
    }

    @Override
    public View _getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(convertView, parent, inflater);
        final MapPoiVo item = (MapPoiVo) data.get(position);
        if (View.GONE == item.getIsHidden()){
            holder.selected.setVisibility(View.GONE);
        } else {
            holder.selected.setVisibility(View.VISIBLE);
        }

        holder.title.setText(item.getTitle());
        holder.address.setText(item.getAddress());
        // The listener is set again on every bind because rows are recycled. It captures this
        // binding's item and position.
        holder.self.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.setIsHidden(View.VISIBLE);
                // Setting every other item to GONE keeps at most one item selected.
                for (int i=0, NI=data.size(); i<NI; i++){
                    if (position != i){
                        MapPoiVo vo = (MapPoiVo) data.get(i);
                        vo.setIsHidden(View.GONE);
                    }
                }
                // The checkmarks are redrawn first, then the chosen POI is published on the shared
                // event.
                notifyDataSetChanged();
                RxEvents.MAP_SELECT_POI_EVT.setData(item);
                RxBusEvt2.getInstance().send(RxEvents.MAP_SELECT_POI_EVT);
            }
        });
        return holder.self;
    }

    public static class ViewHolder{
        public View self;
        public TextView title;
        public TextView address;
        public ImageView selected;

        ViewHolder(View view){
            self = view;
            title = (TextView) view.findViewById(R.id.title);
            address = (TextView) view.findViewById(R.id.info);
            selected = (ImageView) view.findViewById(R.id.select);
            view.setTag(this);
        }

        public static ViewHolder get(View view, ViewGroup parent, LayoutInflater inflater){
            ViewHolder holder;
            if (view == null){
                // Passing false for attachToRoot lets the parent supply layout params while the
                // ListView attaches the row itself.
                View self = inflater.inflate(R.layout.adapter_map_poi, parent, false);
                holder = new ViewHolder(self);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            return holder;
        }
    }
}
