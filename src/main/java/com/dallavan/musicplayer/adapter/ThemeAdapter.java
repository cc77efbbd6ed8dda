/*
 * Shows wallpaper drawable ids as a selectable list with one checked position, which starts at the
 * index passed in. A tap moves the check mark, and the owner reads the choice through
 * getSelectedPosition.
 */
package com.dallavan.musicplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {
    private Context context;
    private List<Integer> wallpapers;
    private int selectedPosition = 0;

    public ThemeAdapter(Context context, List<Integer> wallpapers, int selectedIndex) {
        this.context = context;
        this.wallpapers = wallpapers;
        selectedPosition = selectedIndex;
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public ThemeViewHolder inflateHolder(ViewGroup parent, int viewType){
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme, parent, false);
        return new ThemeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ThemeViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(final ThemeViewHolder holder, int position){
        Glide.with(context)
                .load(wallpapers.get(position))
                .centerCrop().into(holder.wallpaperView);

        // Only the row at selectedPosition shows the check mark; every other row hides it.
        if(position == selectedPosition){
            holder.checkView.setVisibility(View.VISIBLE);
        }else{
            holder.checkView.setVisibility(View.GONE);
        }

        holder.wallpaperItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole list is redrawn because the old row must lose its check mark as well
                // as the new row gaining one.
                selectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
            }
        });
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        View wallpaperItem, checkView;
        ImageView wallpaperView;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            wallpaperView = itemView.findViewById(R.id.iv_wallpaper);
            wallpaperItem = itemView.findViewById(R.id.item_wallpaper);
            checkView = itemView.findViewById(R.id.iv_check);
        }

    }
}
