/*
 * Supplies folder rows to a RecyclerView as a name plus a detail line of song count and parent
 * path; there is no image. displayedFolders is the caller's list and backs the rows, and
 * filterFolders rebuilds it. allFolders is the private copy that filtering, sorting and
 * replacement work from. Taps on a row or its more button reach the listeners as the holder's
 * current adapter position.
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
import com.dallavan.musicplayer.model.MetaSortItem;
import com.mp3.music.multimed.iafarshidapps.musicplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The caller's own list; filterFolders clears and refills it in place.
     */
    private List<MetaSortItem> displayedFolders;
    private List<MetaSortItem> allFolders;
    private OnItemClickListener clickListener;
    private ItemMenuListener moreListener;

    public FolderAdapter(Context context, List<MetaSortItem> folders, OnItemClickListener clickListener) {
        this.context = context;
        this.displayedFolders = folders;
        this.clickListener = clickListener;
        allFolders = new ArrayList<>();
        // Elements are copied so that a filter, which empties displayedFolders first, still has
        // every folder to choose from.
        allFolders.addAll(folders);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    public FolderViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_folder, viewGroup, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFolder((FolderViewHolder) holder, position);
    }

    public void bindFolder(final FolderViewHolder holder, int position) {
        MetaSortItem folder = displayedFolders.get(position);
        holder.nameView.setText(folder.getTitle());
        // Example: 5 songs under parent path /music gives "5 <songs label> /music", separated by
        // single spaces.
        holder.detailView.setText(
                folder.getSongCount() + " " + context.getString(R.string.num_of_songs) + " " + folder.getParentPath());
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click does nothing while no listener is set; the index is read at click time,
                // so it reflects any move since binding.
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

    @Override
    public int getItemCount() {
        return displayedFolders.size();
    }

    public void setMoreListener(ItemMenuListener moreListener) {
        this.moreListener = moreListener;
    }

    /**
     * Public, unlike the other adapters' holders, and bound only through bindFolder.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {
        View rowView;
        TextView nameView;
        TextView detailView;
        View moreButton;

        public FolderViewHolder(View itemView) {
            super(itemView);

            rowView = itemView.findViewById(R.id.item_folder);
            nameView = itemView.findViewById(R.id.folder_name);
            detailView = itemView.findViewById(R.id.folder_detail);
            moreButton = itemView.findViewById(R.id.btn_more);
        }
    }

    /**
     * Only allFolders is sorted, by MetaSortItem's compareTo; the displayed rows pick up that
     * order on the next filterFolders call.
     */
    public void sortFolders() {
        Collections.sort(allFolders);
        notifyDataSetChanged();
    }

    /**
     * Uses a case-insensitive substring match on each title and needs a non-null text. An empty
     * string restores every folder. Returns the count of rows now shown.
     */
    public int filterFolders(String text) {
        displayedFolders.clear();
        String lowerCaseText = text.toLowerCase();

        for (MetaSortItem item : allFolders) {
            if (item.getTitle().toLowerCase().contains(lowerCaseText.toLowerCase())) {
                displayedFolders.add(item);
            }
        }

        notifyDataSetChanged();

        return displayedFolders.size();
    }

    /**
     * Swaps the filter source only; no change notification is sent, and the rows on screen update
     * after the next filterFolders call.
     */
    public void replaceFolders(List<MetaSortItem> folders) {
        allFolders.clear();
        allFolders.addAll(folders);
    }
}
