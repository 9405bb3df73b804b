/*
 * Binds notice entries to rows that show title, notice id, time and a handled or unhandled status.
 * The two status icons are loaded and sized once in the constructor, and the same Drawable objects
 * are then attached to every row rather than loaded on each bind. getView reuses a recycled row
 * through its tagged holder and rewrites all five child views each time, so no value from a
 * previous position stays visible.
 */
package com.alvenix.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvenix.data.NoticeData;
import com.alvenix.iscore.R;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {

    List<NoticeData> noticeDatas;
    LayoutInflater inflater;
    Context context;
    Drawable dealDrawabl, unDealDrawabl;

    public NoticeAdapter(Context context, List<NoticeData> noticeDatas) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.noticeDatas = noticeDatas;

        // setCompoundDrawables uses a drawable's bounds as given and draws nothing without them,
        // so each icon's bounds are set here from its minimum width and height.
        dealDrawabl = context.getResources().getDrawable(R.drawable.deal);

        dealDrawabl.setBounds(0, 0, dealDrawabl.getMinimumWidth(), dealDrawabl.getMinimumHeight());
        unDealDrawabl = context.getResources().getDrawable(R.drawable.un_deal);

        unDealDrawabl.setBounds(0, 0, unDealDrawabl.getMinimumWidth(), unDealDrawabl.getMinimumHeight());

    }

    @Override
    public int getCount() {
        return noticeDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Holds the five child views, which are found once per inflated row.
     */
    class ViewHolder {
        TextView titleTextView, idTextView, statusTextView, timeTextView;
        ImageView leftImageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_notice, null);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            holder.idTextView = (TextView) convertView.findViewById(R.id.idTextView);
            holder.statusTextView = (TextView) convertView.findViewById(R.id.statusTextView);
            holder.leftImageView = (ImageView) convertView.findViewById(R.id.leftImageView);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NoticeData data = noticeDatas.get(position);
        holder.titleTextView.setText(data.getTITLE());
        holder.idTextView.setText(data.getNOTICEID());
        holder.timeTextView.setText(data.getTime());

        // Both branches set the icon, text color, label and left image, which keeps recycled rows
        // consistent. When isDown is true the row shows the deal label in the gray color with the
        // left drawable; when it is false the row shows the not-deal label in green with
        // left_gray.
        if (data.isDown()) {
            holder.statusTextView.setCompoundDrawables(null, dealDrawabl, null, null);
            holder.statusTextView.setTextColor(context.getResources().getColor(R.color.gray_press));
            holder.statusTextView.setText(R.string.deal);
            holder.leftImageView.setImageResource(R.drawable.left);
        } else {
            holder.statusTextView.setCompoundDrawables(null, unDealDrawabl, null, null);
            holder.statusTextView.setTextColor(context.getResources().getColor(R.color.green));
            holder.statusTextView.setText(R.string.not_deal);
            holder.leftImageView.setImageResource(R.drawable.left_gray);
        }

        return convertView;
    }
}
