/*
 * Supplies playlist rows to a RecyclerView in one of two layouts chosen when the adapter is built.
 * The full layout shows a title, a song count and a more button. The title-only layout shows just
 * the title and has no more button. Rows come from displayedPlaylists, the caller's own list,
 * which filterPlaylists rebuilds. allPlaylists is a private copy that sorting, filtering and
 * replacement work from. Taps are reported as the holder's current adapter position.
 */
package com.dallavan.musicplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.musicplayer.listener.ItemMenuListener;
import com.dallavan.musicplayer.listener.OnItemClickListener;
import com.dallavan.musicplayer.model.IndexedSortItem;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Value of the viewType constructor argument that selects the full layout.
     */
    public static final int VIEW_TYPE_FULL = 1;
    /**
     * Any viewType other than VIEW_TYPE_FULL, including this one, selects the title-only layout.
     */
    public static final int VIEW_TYPE_TITLE_ONLY = 2;

    private Context context;
    private List<IndexedSortItem> displayedPlaylists;
    private List<IndexedSortItem> allPlaylists;
    /**
     * Fixed for the adapter's lifetime: every row uses the same layout.
     */
    private int viewType;
    private OnItemClickListener clickListener;
    private ItemMenuListener moreListener;

    public PlaylistAdapter(Context context, List<IndexedSortItem> displayedPlaylists, int viewType,
                           OnItemClickListener clickListener) {
        this.context = context;
        this.displayedPlaylists = displayedPlaylists;
        this.viewType = viewType;
        this.clickListener = clickListener;
        allPlaylists = new ArrayList<>();
        // Elements are copied, so filterPlaylists can clear the displayed list and still filter
        // from the full set.
        allPlaylists.addAll(displayedPlaylists);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // The viewType parameter is ignored in favor of the field, because getItemViewType is not
        // overridden and RecyclerView would pass its default value here.
        if (this.viewType == VIEW_TYPE_FULL) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_playlist, viewGroup, false);
            viewHolder = new PlaylistViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_playlist_only_title, viewGroup, false);
            viewHolder = new PlaylistHeaderViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The position indexes displayedPlaylists, which after a filter holds only the matches.
        IndexedSortItem row = displayedPlaylists.get(position);

        // The holder's class records which layout was inflated, so the binding is chosen by type
        // rather than by the viewType field.
        if (holder instanceof PlaylistViewHolder) {
            final PlaylistViewHolder realViewHolder = (PlaylistViewHolder) holder;
            realViewHolder.titleView.setText(row.getTitle());
            // Example: 7 songs give "7 <songs label>", with the label taken from a string
            // resource.
            realViewHolder.trackCountView.setText(row.getSongCount() + " " + context.getString(R.string.num_of_songs));
            realViewHolder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click does nothing while no listener is set; the position is read at click
                    // time and can be RecyclerView.NO_POSITION (-1) during a pending layout
                    // change.
                    if (clickListener != null) {
                        clickListener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });
            realViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreListener != null) {
                        moreListener.onMoreClick(holder.getAdapterPosition());
                    }
                }
            });
        } else if (holder instanceof PlaylistHeaderViewHolder) {
            // The title-only layout has no more button, so moreListener is never invoked in this
            // mode.
            final PlaylistHeaderViewHolder realViewHolder = (PlaylistHeaderViewHolder) holder;
            realViewHolder.titleView.setText(row.getTitle());
            realViewHolder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    public void setMoreListener(ItemMenuListener moreListener) {
        this.moreListener = moreListener;
    }

    @Override
    public int getItemCount() {
        return displayedPlaylists.size();
    }

    private class PlaylistViewHolder extends RecyclerView.ViewHolder {
        View rowView;
        TextView titleView;
        TextView trackCountView;
        View moreButton;

        public PlaylistViewHolder(View itemView) {
            super(itemView);

            rowView = itemView.findViewById(R.id.item_playlist);
            titleView = itemView.findViewById(R.id.playlist_title);
            trackCountView = itemView.findViewById(R.id.num_of_song);
            moreButton = itemView.findViewById(R.id.btn_more);
        }
    }

    /**
     * Looks up the same view ids as PlaylistViewHolder, so both layouts must define item_playlist
     * and playlist_title.
     */
    private class PlaylistHeaderViewHolder extends RecyclerView.ViewHolder {
        View rowView;
        TextView titleView;

        public PlaylistHeaderViewHolder(View itemView) {
            super(itemView);

            rowView = itemView.findViewById(R.id.item_playlist);
            titleView = itemView.findViewById(R.id.playlist_title);
        }
    }

    /**
     * Only allPlaylists is sorted, by IndexedSortItem's compareTo; the displayed rows follow after
     * the next filterPlaylists call.
     */
    public void sortPlaylists() {
        Collections.sort(allPlaylists);
        notifyDataSetChanged();
    }

    /**
     * Keeps playlists whose lowercased title contains the lowercased text; text must be non-null,
     * and an empty string keeps all of them. Returns the number of rows now shown.
     */
    public int filterPlaylists(String text) {
        displayedPlaylists.clear();
        String lowerCaseText = text.toLowerCase();

        for (IndexedSortItem playlist : allPlaylists) {
            if (playlist.getTitle().toLowerCase().contains(lowerCaseText.toLowerCase())) {
                displayedPlaylists.add(playlist);
            }
        }

        notifyDataSetChanged();

        return displayedPlaylists.size();
    }

    /**
     * Replaces the filter source without notifying the view; the rows shown change on the next
     * filterPlaylists call.
     */
    public void replacePlaylists(List<IndexedSortItem> playlists) {
        allPlaylists.clear();
        allPlaylists.addAll(playlists);
    }

}
