/*
 * Supplies artist rows to a RecyclerView, each with a name, album and song counts, and a picture.
 * The picture is borrowed from one of the artist's albums through a shared MediaLibrary map. As
 * with the other list adapters, rows come from displayedArtists, which is the caller's own list
 * and is rebuilt by filterArtists. allArtists is a private copy that sorting, filtering and
 * replacement work from. Taps are reported as the holder's current adapter position.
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
import com.dallavan.musicplayer.model.CountedSortItem;
import com.dallavan.musicplayer.media.MediaLibrary;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArtistAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The caller's list object itself, cleared and refilled by filterArtists.
     */
    private List<CountedSortItem> displayedArtists;
    private List<CountedSortItem> allArtists;
    private OnItemClickListener clickListener;
    private ItemMenuListener moreListener;

    public ArtistAdapter(Context context, List<CountedSortItem> artists,
                         OnItemClickListener clickListener) {
        this.context = context;
        this.displayedArtists = artists;
        this.clickListener = clickListener;
        allArtists = new ArrayList<>();
        // A separate copy, so clearing the displayed list during a filter leaves the filter source
        // intact.
        allArtists.addAll(artists);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    public ArtistViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_artist, viewGroup, false);
        return new ArtistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindArtist((ArtistViewHolder) holder, position);
    }

    public void bindArtist(final ArtistViewHolder holder, int position) {
        // The position indexes displayedArtists, which after filtering holds only the matches.
        CountedSortItem artist = displayedArtists.get(position);

        holder.titleView.setText(artist.getTitle());
        // Example: 3 albums and 12 songs give "3 <albums label>, 12 <songs label>", with both
        // labels taken from string resources.
        holder.trackCountView.setText(
                artist.getAlbumCount() + " " + context.getString(R.string.num_of_albums) + ", " +
                artist.getSongCount() + " " + context.getString(R.string.num_of_songs));
        // The map is keyed by the artist's title, and the album id found there supplies the
        // artist's picture; a title missing from the map gives null.
        Long albumId = MediaLibrary.artistAlbumIds.get(artist.getTitle());

        if (albumId != null) {
            // Both Glide caches are skipped, so the art is fetched again on each bind; the
            // application context ties the request to the app rather than to an activity.
            Glide.with(context.getApplicationContext())
                    .load(MediaLibrary.getAlbumArtUri(albumId))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.ic_artist_default)
                    .into(holder.thumbnailView);
        } else {
            // With no known album the default icon is set directly, so a recycled row does not
            // keep the previous artist's picture.
            holder.thumbnailView.setImageResource(R.drawable.ic_artist_default);
        }

        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click does nothing while no listener is set; the position is read at click
                // time and can be RecyclerView.NO_POSITION (-1) during a pending layout change.
                if (clickListener != null) {
                    clickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // moreListener is null until setMoreListener is called.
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
        return displayedArtists.size();
    }

    class ArtistViewHolder extends RecyclerView.ViewHolder {
        View rowView;
        TextView titleView;
        TextView trackCountView;
        ImageView thumbnailView;
        View moreButton;

        ArtistViewHolder(View itemView) {
            super(itemView);

            rowView = itemView.findViewById(R.id.item_artist);
            titleView = itemView.findViewById(R.id.artist_title);
            trackCountView = itemView.findViewById(R.id.num_of_track);
            thumbnailView = itemView.findViewById(R.id.artist_thumbnail);
            moreButton = itemView.findViewById(R.id.btn_more);
        }
    }

    /**
     * Only allArtists is reordered, by CountedSortItem's compareTo; the displayed rows follow that
     * order after the next filterArtists call.
     */
    public void sortArtists() {
        Collections.sort(allArtists);
        notifyDataSetChanged();
    }

    /**
     * Matches case-insensitively on the title as a substring; text must be non-null, and an empty
     * string keeps every artist. Returns the number of rows now shown.
     */
    public int filterArtists(String text) {
        displayedArtists.clear();
        String lowerCaseText = text.toLowerCase();

        for (CountedSortItem artist : allArtists) {
            if (artist.getTitle().toLowerCase().contains(lowerCaseText.toLowerCase())) {
                displayedArtists.add(artist);
            }
        }

        notifyDataSetChanged();

        return displayedArtists.size();
    }

    /**
     * Swaps the filter source without notifying the view; the rows shown change only when
     * filterArtists runs again.
     */
    public void replaceArtists(List<CountedSortItem> artists) {
        allArtists.clear();
        allArtists.addAll(artists);
    }

}
