/*
 * Lists Season entries as series cards, built and filled through SeriesAdapter2's shared helpers,
 * with the season label as the second line. Tapping a card opens the episodes screen for that
 * season's id with an empty cast.
 */
package com.elmevik.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SeasonAdapter extends RecyclerView.Adapter<SeriesAdapter.SeriesViewHolder> {

    private final Context context;
    private final ArrayList<Season> items;

    public SeasonAdapter(Context context, ArrayList<Season> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SeriesAdapter.SeriesViewHolder holder, int position) {
        Season season = items.get(position);
        SeriesAdapter2.bindCard(holder, season.getTitle(), season.getSeason(), season.getThumb());
        // Cast is passed as "" because a Season holds none.
        holder.itemView.setOnClickListener(v -> SeriesAdapter.openEpisodes(context, season.getId(),
                season.getTitle(), "", season.getThumb()));
    }

    @Override
    public SeriesAdapter.SeriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return SeriesAdapter2.newCard(parent);
    }
}
