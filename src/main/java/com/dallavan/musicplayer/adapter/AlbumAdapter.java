/*
 * Supplies album rows to a RecyclerView and supports search in place. It keeps two lists.
 * displayedAlbums is the very list the caller passed in; it backs the rows and filterAlbums
 * rebuilds it. allAlbums is a private copy that is the source for filtering, sorting and
 * replacement. Each bound row reports taps on the row and on its more button to the matching
 * listener, as the holder's current adapter position.
 */
package com.dallavan.musicplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.musicplayer.listener.ItemMenuListener;
import com.dallavan.musicplayer.listener.OnItemClickListener;
import com.dallavan.musicplayer.model.TaggedSortItem;
import com.dallavan.musicplayer.media.MediaLibrary;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Same list object the caller supplied, so clearing and refilling it in filterAlbums is also
     * visible to the caller.
     */
    private List<TaggedSortItem> displayedAlbums;
    private List<TaggedSortItem> allAlbums;
    private OnItemClickListener clickListener;
    private ItemMenuListener moreListener;

    public AlbumAdapter(Context context, List<TaggedSortItem> albums, OnItemClickListener clickListener) {
        this.context = context;
        this.displayedAlbums = albums;
        this.clickListener = clickListener;
        allAlbums = new ArrayList<>();
        // Elements are copied into a separate list, so clearing displayedAlbums during a filter
        // does not empty the source being filtered.
        allAlbums.addAll(albums);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    public AlbumViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_album, viewGroup, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAlbum((AlbumViewHolder) holder, position);
    }

    public void bindAlbum(final AlbumViewHolder holder, int position) {
        // The position indexes the displayed list, so after a filter it refers to the filtered
        // rows, not to allAlbums.
        TaggedSortItem album = displayedAlbums.get(position);

        holder.titleView.setText(album.getTitle());
        holder.artistView.setText(album.getName());
        // Loading through the application context ties the request to the app rather than to an
        // activity. Both caches are skipped, so the art is fetched again on every bind, and the
        // placeholder shows until an image arrives.
        Glide.with(context.getApplicationContext())
                .load(MediaLibrary.getAlbumArtUri(album.getId()))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .placeholder(R.drawable.ic_album_default)
                .into(holder.thumbnailView);
        // Listeners are rebuilt on every bind and read the position only at click time, so a row
        // that has moved still reports its current index; during a pending layout change
        // getAdapterPosition can return RecyclerView.NO_POSITION (-1).
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // moreListener stays null until setMoreListener is called, and taps on the more
                // button do nothing until then.
                if (moreListener != null) {
                    moreListener.onMoreClick(holder.getAdapterPosition());
                }
            }
        });
    }

    public void setMoreListener(ItemMenuListener moreListener) {
        this.moreListener = moreListener;
    }

    @Override
    public int getItemCount() {
        return displayedAlbums.size();
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        View rowView;
        TextView titleView;
        TextView artistView;
        ImageView thumbnailView;
        View moreButton;

        public AlbumViewHolder(View itemView) {
            super(itemView);

            rowView = itemView.findViewById(R.id.item_album);
            titleView = itemView.findViewById(R.id.album_title);
            artistView = itemView.findViewById(R.id.album_artist);
            thumbnailView = itemView.findViewById(R.id.album_thumbnail);
            moreButton = itemView.findViewById(R.id.more_action);
        }
    }

    /**
     * Only allAlbums is sorted, by the items' own compareTo order; the displayed rows take the new
     * order the next time filterAlbums rebuilds them.
     */
    public void sortAlbums() {
        Collections.sort(allAlbums);
        notifyDataSetChanged();
    }

    /**
     * Does a case-insensitive substring match on each title, and text must be non-null. An empty
     * string matches every title and restores the full list; "ROCK" keeps "Classic Rock" because
     * both sides are lowercased. Returns how many rows are now shown.
     */
    public int filterAlbums(String text) {
        displayedAlbums.clear();
        String lowerCaseText = text.toLowerCase();

        for (TaggedSortItem album : allAlbums) {
            if (album.getTitle().toLowerCase().contains(lowerCaseText.toLowerCase())) {
                displayedAlbums.add(album);
            }
        }

        notifyDataSetChanged();

        return displayedAlbums.size();
    }

    /**
     * Replaces only the filter source and sends no change notification, so the rows on screen stay
     * as they are until the next filterAlbums call.
     */
    public void replaceAlbums(List<TaggedSortItem> albums) {
        allAlbums.clear();
        allAlbums.addAll(albums);
    }
}
