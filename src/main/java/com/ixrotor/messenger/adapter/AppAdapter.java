/*
 * Binds the stored list of apps to cards that show each app's icon, name, last-use time, launch
 * count and share of all launches, and opens StartApplicationActivity when a card is tapped. A tap
 * updates shared state in a fixed order: the daily counter in ApplicationData, the app's counter,
 * the list order and the last-used time. The whole list is then written back as JSON through
 * ApplicationData.saveData before the activity starts. The percentages take their total from that
 * saved data, so they depend on this write.
 */
package com.ixrotor.messenger.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrotor.messenger.R;
import com.ixrotor.messenger.StartApplicationActivity;
import com.ixrotor.messenger.data.ApplicationData;
import com.ixrotor.messenger.model.Applications;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static android.content.ContentValues.TAG;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.MyViewHolder> {

    private final Activity mContext;
    private final List<Applications> mItems;
    /**
     * Shared with the click handler: it supplies the total for the percentages and stores the list
     * after each tap.
     */
    private ApplicationData data;
    Gson gson;

    public AppAdapter(Activity context, List<Applications> items, ApplicationData data, Gson gson) {
        this.mContext = context;
        this.mItems = items;
        this.data = data;
        this.gson = gson;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_app, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final Applications application = mItems.get(position);
        // The icon is found by the drawable name held in the model, looked up in this app's
        // package, so every item's icon name must match a drawable here.
        holder.icon.setImageDrawable(mContext.getResources().getDrawable(mContext.getResources().getIdentifier(application.getIconResourceId(), "drawable", mContext.getPackageName())));
        holder.name.setText(application.getName());
        holder.lastUsed.setText(application.getLastUsed());
        holder.count.setText(application.getCounter() + " time");
        Log.d(TAG, "onBindViewHolder: " + (int) (100f * application.getCounter() / data.getTotalCount()));
        // Multiplying by 100f first makes the division floating point, and the cast then
        // truncates: counter 3 of total 12 gives 25, and 1 of 3 gives 33.
        holder.percentage.setText((int) (100f * application.getCounter() / data.getTotalCount()) + "%");
        holder.progressBar.setProgress((int) (100f * application.getCounter() / data.getTotalCount()));
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                data.addDailyUsage();
                final Intent intent = new Intent(mContext, StartApplicationActivity.class);
                application.setCounter(application.getCounter() + 1);
                // Orders by counter, highest first (o2 minus o1), so a tapped app can move up: if
                // the second item goes from 4 to 6 above a first item at 5, the two swap.
                Collections.sort(mItems, new Comparator<Applications>() {
                    @Override
                    public int compare(Applications o1, Applications o2) {
                        return o2.getCounter() - o1.getCounter();
                    }
                });
                notifyDataSetChanged();
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
                // application still refers to the same object after the sort, so the new time
                // lands on the tapped app wherever it moved; this card's text is set directly.
                application.setLastUsed(dateFormat.format(new Date()));
                holder.lastUsed.setText(application.getLastUsed());
                // The full re-sorted list replaces the saved DATA entry, which getTotalCount and
                // later refreshes read.
                data.saveData(gson.toJson(mItems, new TypeToken<List<Applications>>() {
                }.getType()));
                intent.putExtra("package", application.getPackageName());
                // Sends the counter after this tap's increment.
                intent.putExtra("count", application.getCounter());
                mContext.startActivity(intent);
            }
        });
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView name;
        ImageView icon;
        TextView lastUsed;
        TextView count;
        TextView percentage;
        ProgressBar progressBar;

        public MyViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            name = itemView.findViewById(R.id.name);
            icon = itemView.findViewById(R.id.icon);
            lastUsed = itemView.findViewById(R.id.lastUse);
            count = itemView.findViewById(R.id.useCount);
            percentage = itemView.findViewById(R.id.percentage);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
