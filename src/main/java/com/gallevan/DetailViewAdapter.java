/*
 * Turns a list of Detail_Item_Beans into list rows that each show one field name beside its value.
 * getView inflates the row layout passed to the constructor only when no recycled view arrives. It
 * keeps the row's two TextViews in a ViewHolder set as the view's tag, then fills them from the
 * item at the given position.
 */
package com.gallevan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belteren.R;

import java.util.List;

public class DetailViewAdapter extends ArrayAdapter<Detail_Item_Beans>
{
    private int resource;
    private List<Detail_Item_Beans> list;

    public DetailViewAdapter(Context context, int resource, List<Detail_Item_Beans> list)
    {
        super(context, resource, list);
        this.resource = resource;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            holder = new ViewHolder();

            holder.tv_fieldname = convertView.findViewById(R.id.di_tv_fieldname);
            holder.tv_fieldvalue = convertView.findViewById(R.id.di_tv_fieldvalue);
            // Later calls that get this view back as convertView read the holder from the tag
            // instead of searching the layout again.
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.tv_fieldname.setText(list.get(position).getFieldname());
        holder.tv_fieldvalue.setText(list.get(position).getFieldvalue());
        return convertView;
    }

    public static class ViewHolder {
        private TextView tv_fieldname, tv_fieldvalue;
    }
}
