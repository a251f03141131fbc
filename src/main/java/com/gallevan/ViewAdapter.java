/*
 * Binds a list of Selected_Item_Beans to rows inflated from filtet_list_item, showing five strings
 * from each bean. When a row is first built, its views are looked up once and cached in a
 * ViewHolder kept as the row's tag, and recycled rows fetch that holder instead. One row button
 * passes the bean's view string to a registered customButtonListener, and the other asks the
 * system to open the bean's pdf string as a URI.
 */
package com.gallevan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belteren.R;

import java.util.List;

public class ViewAdapter extends ArrayAdapter<Selected_Item_Beans>
{
    /**
     * Null until setCustomButtonListner is called, and while it is null the view button does
     * nothing.
     */
    customButtonListener customListner;
    private Context c;
    private int resource;
    private List<Selected_Item_Beans> list;

    public interface customButtonListener {
        public void onButtonClickListner(int position, String value);
    }

    public void setCustomButtonListner(customButtonListener listener)
    {
        this.customListner = listener;
    }

    public ViewAdapter(Context context, int resource, List<Selected_Item_Beans> list)
    {
        super(context, resource, list);
        this.c = context;
        this.resource = resource;
        // This is the same list given to the superclass, so getView reads the items the adapter
        // was built with.
        this.list = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.filtet_list_item, parent, false);
            holder = new ViewHolder();

            holder.tv_output = convertView.findViewById(R.id.li_tv_output);
            holder.tv_footcode = convertView.findViewById(R.id.li_tv_footcode);
            holder.tv_effic = convertView.findViewById(R.id.li_tv_effic);
            holder.tv_frame = convertView.findViewById(R.id.li_tv_frame);
            holder.tv_speed = convertView.findViewById(R.id.li_tv_speed);

            holder.btn_view = convertView.findViewById(R.id.li_btn_view);
            holder.btn_download = convertView.findViewById(R.id.li_btn_download);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        // Each shown field is read with toString(), so all five must be set on a bean before its
        // row is drawn.
        holder.tv_output.setText(list.get(position).getOutput().toString());
        holder.tv_footcode.setText(list.get(position).getFootcode().toString());
        holder.tv_effic.setText(list.get(position).getEffic().toString());
        holder.tv_frame.setText(list.get(position).getFrame().toString());
        holder.tv_speed.setText(list.get(position).getSpeed().toString());

        // Listeners are set on every call, not only when inflating, because a recycled row would
        // otherwise still act on the position it showed before.
        holder.btn_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (customListner != null)
                    customListner.onButtonClickListner(position,list.get(position).getView().toString());
            }
        });
        holder.btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uri.parse takes the pdf string as given, and ACTION_VIEW lets the system pick an
                // app that handles that URI.
                c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(list.get(position).getPdf())));
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        private TextView tv_output, tv_footcode, tv_effic, tv_frame, tv_speed;
        private ImageButton btn_view, btn_download;
    }
}
