/*
 * Lists each app's name and launch count next to a dot tinted with the app's color, with no click
 * handling.
 */
package com.ixrotor.messenger.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrotor.messenger.R;
import com.ixrotor.messenger.model.Applications;

import java.util.List;

public class UsageListAdapter extends RecyclerView.Adapter<UsageListAdapter.MyViewHolder> {

    private final Activity mContext;
    private final List<Applications> mItems;

    public UsageListAdapter(Activity context, List<Applications> items) {
        this.mContext = context;
        this.mItems = items;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_app_usage, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Applications application = mItems.get(position);
        holder.name.setText(application.getName());
        // The count text is the raw counter followed by " time", so 3 becomes "3 time".
        holder.count.setText(application.getCounter() + " time");
        // The model's color string goes through Color.parseColor, which accepts forms like
        // #RRGGBB, #AARRGGBB or a few color names and throws IllegalArgumentException on anything
        // else, so every item needs a valid color.
        holder.point.setColorFilter(Color.parseColor(application.getColor()));
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {


        TextView name;
        TextView count;
        ImageView point;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            count = itemView.findViewById(R.id.usage);
            point = itemView.findViewById(R.id.point);
        }
    }
}
