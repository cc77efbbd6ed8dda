/*
 * Binds song rows to a RecyclerView and keeps two lists: filteredSongs, which is the caller's list
 * object and is what the rows show, and allSongs, a private copy of the full set. filterSongs
 * rebuilds filteredSongs in place from allSongs; sortSongs and replaceSongs work on allSongs. The
 * row whose id matches PlayerState.songId shows an animated WaveBar in place of its duration, and
 * playingId remembers that song so refreshPlaying can redraw its row when playback moves.
 */
package com.dallavan.musicplayer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.musicplayer.listener.ItemMenuListener;
import com.dallavan.musicplayer.listener.OnItemClickListener;
import com.dallavan.musicplayer.media.AppUtils;
import com.dallavan.musicplayer.media.MediaLibrary;
import com.dallavan.musicplayer.media.PlayerState;
import com.dallavan.musicplayer.model.DetailedSortItem;
import com.dallavan.musicplayer.view.WaveBar;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {
    private Context context;
    private List<DetailedSortItem> filteredSongs;
    private OnItemClickListener clickListener;
    private ItemMenuListener moreListener;
    private List<DetailedSortItem> allSongs;

    /**
     * Id of the song last bound as playing; it starts at 0 and is set only in bindHolder.
     */
    private long playingId = 0;

    public SongAdapter(Context context, List<DetailedSortItem> songs, OnItemClickListener listener) {
        this.context = context;
        this.filteredSongs = songs;
        this.clickListener = listener;

        allSongs = new ArrayList<>();
        allSongs.addAll(songs);
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public SongViewHolder inflateHolder(ViewGroup parent, int viewType){
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
        return new SongViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SongViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(final SongViewHolder holder, int position){
        final DetailedSortItem song = filteredSongs.get(position);
        holder.titleView.setText(song.getTitle());
        holder.artistView.setText(song.getArtist());

        // A stored duration under one second is treated as missing and read from the file instead.
        long duration = song.getLength();
        if(duration == 0 || duration < 1000){
            duration = AppUtils.getDuration(song.getPath());
        }
        holder.durationView.setText(AppUtils.formatDuration(duration));

        // INVISIBLE rather than GONE keeps the duration's space, so the playing row does not
        // change layout; the bar animates unless playback is paused.
        if(song.getId() == PlayerState.songId){
            playingId = song.getId();
            holder.waveBar.setPlaying(!PlayerState.isPaused);
            holder.waveBar.setVisibility(View.VISIBLE);

            holder.durationView.setVisibility(View.INVISIBLE);
        }else{
            holder.waveBar.setPlaying(false);
            holder.waveBar.setVisibility(View.GONE);

            holder.durationView.setVisibility(View.VISIBLE);
        }

        // Loads album art by URI; if loading fails, the default song icon is shown.
        ImageLoader.getInstance().displayImage(MediaLibrary.getAlbumArtUri(song.getAlbumId()).toString(), holder.thumbnailView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                holder.thumbnailView.setImageResource(R.drawable.ic_song_default);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                holder.thumbnailView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(moreListener != null){
                    // The position is read at click time, so it stays correct after rows move.
                    moreListener.onMoreClick(holder.getAdapterPosition());
                }
            }
        });

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    clickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    public void setMoreListener(ItemMenuListener moreListener) {
        this.moreListener = moreListener;
    }

    /**
     * Redraws the first row holding the previously playing song and then the row at index. For
     * example, if row 2 was playing and index is 5, rows 2 and 5 rebind, which moves the wave bar.
     */
    public void refreshPlaying(int index){
        for(int i=0;i<filteredSongs.size();i++){
            if(filteredSongs.get(i).getId() == playingId){
                notifyItemChanged(i);
                break;
            }
        }
        notifyItemChanged(index);
    }

    @Override
    public int getItemCount() {
        return filteredSongs.size();
    }

    public void sortSongs(){
        // Sorts only the full list by the items' natural order; the visible rows come from
        // filteredSongs, which filterSongs rebuilds.
        Collections.sort(allSongs);
        notifyDataSetChanged();
    }

    /**
     * Keeps songs whose title contains the text, ignoring case; for example "rock" matches "Hard
     * Rock". An empty string matches every song. Returns the number of visible rows.
     */
    public int filterSongs(String filterText) {
        filteredSongs.clear();
        filterText = filterText.toLowerCase();
        for (DetailedSortItem song : allSongs) {
            if (song.getTitle().toLowerCase().contains(filterText.toLowerCase())) {
                filteredSongs.add(song);
            }
        }
        notifyDataSetChanged();

        return filteredSongs.size();
    }

    public List<DetailedSortItem> getAllSongs() {
        return allSongs;
    }

    public void replaceSongs(List<DetailedSortItem> items) {
        // Replaces the contents of the full list only and sends no notification.
        allSongs.clear();
        allSongs.addAll(items);
    }


    public void removeSong(DetailedSortItem song) {
        // The position is taken before removal, because notifyItemRemoved needs the row's old
        // index.
        int pos = filteredSongs.indexOf(song);
        filteredSongs.remove(song);
        allSongs.remove(song);
        notifyItemRemoved(pos);
    }

    public void addSong(DetailedSortItem song) {
        filteredSongs.add(song);
        allSongs.add(song);

        // Both lists are re-sorted, so the new song's row can land anywhere and the whole list is
        // redrawn.
        Collections.sort(filteredSongs);
        Collections.sort(allSongs);

        notifyDataSetChanged();
    }

    /**
     * The position is a row of the visible list; the full list is updated where it holds that
     * row's song, which may be elsewhere after a filter.
     */
    public void updateSong(int position, DetailedSortItem song) {
        allSongs.set(allSongs.indexOf(filteredSongs.get(position)), song);
        filteredSongs.set(position, song);

        // Only this row is redrawn, since its position in the visible list does not change.
        notifyItemChanged(position);
    }

    class SongViewHolder extends RecyclerView.ViewHolder {
        View rootView, moreButton;
        ImageView thumbnailView;
        WaveBar waveBar;
        TextView titleView, artistView;

        TextView durationView;

        public SongViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.item_song);
            moreButton = itemView.findViewById(R.id.more_action);
            titleView = itemView.findViewById(R.id.song_title);
            artistView = itemView.findViewById(R.id.song_artist);
            waveBar = itemView.findViewById(R.id.ic_selected);
            thumbnailView = itemView.findViewById(R.id.song_thumbnail);
            durationView = itemView.findViewById(R.id.song_duration);
        }

    }
}
