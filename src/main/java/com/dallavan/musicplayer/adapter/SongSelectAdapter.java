/*
 * Shows songs with checkboxes for multi-selection. The selection is kept as song ids rather than
 * positions, so every rebind of a recycled row sets its checkbox from selectedIds. getSelectedIds
 * returns the live list that row taps change.
 */
package com.dallavan.musicplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.musicplayer.media.MediaLibrary;
import com.dallavan.musicplayer.model.DetailedSortItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class SongSelectAdapter extends RecyclerView.Adapter<SongSelectAdapter.SongSelectHolder> {
    private Context context;
    private List<DetailedSortItem> songs;
    private List<Long> selectedIds;

    public SongSelectAdapter(Context context, List<DetailedSortItem> songs) {
        this.context = context;
        this.songs = songs;
        selectedIds = new ArrayList<>();
    }

    @Override
    public SongSelectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public SongSelectHolder inflateHolder(ViewGroup parent, int viewType){
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_select, parent, false);
        return new SongSelectHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SongSelectHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(final SongSelectHolder holder, int position){
        final DetailedSortItem item = songs.get(position);
        holder.titleView.setText(item.getTitle());
        holder.artistView.setText(item.getArtist());
        // Album art is loaded with the application context and with disk and memory caching off,
        // so it is fetched again on every bind; the placeholder shows until the load finishes.
        Glide.with(context.getApplicationContext())
                .load(MediaLibrary.getAlbumArtUri(item.getAlbumId()))
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .placeholder(R.drawable.ic_song_default).into(holder.thumbnailView);

        holder.checkBox.setChecked(selectedIds.contains(item.getId()));

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap toggles membership. The id is a long boxed into Long, so remove deletes it
                // by value, not by index.
                if(selectedIds.contains(item.getId())){
                    holder.checkBox.setChecked(false);
                    selectedIds.remove(item.getId());
                }else{
                    holder.checkBox.setChecked(true);
                    selectedIds.add(item.getId());
                }
            }
        });
    }

    public List<Long> getSelectedIds() {
        return selectedIds;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    class SongSelectHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView titleView, artistView;
        CheckBox checkBox;
        ImageView thumbnailView;

        public SongSelectHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.item_song);
            titleView = itemView.findViewById(R.id.song_title);
            artistView = itemView.findViewById(R.id.song_artist);
            thumbnailView = itemView.findViewById(R.id.song_thumbnail);
            checkBox = itemView.findViewById(R.id.checkbox);
        }

    }
}
