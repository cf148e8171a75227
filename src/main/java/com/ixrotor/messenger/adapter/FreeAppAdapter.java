/*
 * Shows catalog apps as circular icons that open their web page in WebViewActivity, passing the
 * app's name as the title along with its url. The adapter runs in one of two modes fixed at
 * construction: TYPE_HOME caps the grid at eight items, and any other value shows the whole list.
 */
package com.ixrotor.messenger.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrotor.messenger.R;
import com.ixrotor.messenger.WebViewActivity;
import com.ixrotor.messenger.model.Applications;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import static android.content.ContentValues.TAG;

public class FreeAppAdapter extends RecyclerView.Adapter<FreeAppAdapter.MyViewHolder> {
    private final Activity mContext;
    private final List<Applications> mItems;
    public static final String TYPE_HOME = "home";
    public static final String TYPE_ALL = "all";
    /**
     * Upper bound on the items shown in home mode.
     */
    private static final int home_item_count = 8;
    private final String currentType;

    public FreeAppAdapter(Activity context, List<Applications> items,String currentType) {
        this.mContext = context;
        this.mItems = items;
        this.currentType = currentType;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_free_app, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final Applications application = mItems.get(position);
        // An icon name that does not resolve to a drawable throws here. The catch logs the
        // position and lets binding go on, so the click listener is still set.
        try {
            holder.icon.setImageDrawable(mContext.getResources().getDrawable(mContext.getResources().getIdentifier(application.getIconResourceId(), "drawable", mContext.getPackageName())));
        }catch (Exception e){
            e.printStackTrace();
            Log.e("check", "position "+position );
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(mContext,WebViewActivity.class);
                intent.putExtra("title",application.getName());
                intent.putExtra("url",application.getUrl());
                mContext.startActivity(intent);
            }
        });
    }


    @Override
    public int getItemCount() {
        Log.d(TAG, "getItemCount: "+mItems.size());
        // Only the exact string TYPE_HOME limits the count: in home mode 20 items show 8 and 5
        // items show 5, while TYPE_ALL or any other string shows all 20.
        return TYPE_HOME.equals(currentType) ? Math.min(mItems.size(), home_item_count) : mItems.size();
    }



    /**
     * Holds only the icon view, because the tap is handled on the whole item view.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        CircleImageView icon;
        MyViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
        }
    }
}
