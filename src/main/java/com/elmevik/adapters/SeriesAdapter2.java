/*
 * Lists Series entries as series_dynamic_card rows that use SeriesAdapter's holder type. The
 * static newCard and bindCard helpers inflate and fill that card and are shared with
 * SeasonAdapter, so changing the layout or the binding here changes both lists. In this list the
 * cast fills the description slot, and a tap opens the episodes screen with all four series
 * fields.
 */
package com.elmevik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.elmevik.R;

import java.util.ArrayList;

public class SeriesAdapter2 extends RecyclerView.Adapter<SeriesAdapter.SeriesViewHolder> {

    private final Context context;
    private final ArrayList<Series> items;

    public SeriesAdapter2(Context context, ArrayList<Series> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SeriesAdapter.SeriesViewHolder holder, int position) {
        Series series = items.get(position);
        bindCard(holder, series.getTitle(), series.getCast(), series.getThumb());
        holder.itemView.setOnClickListener(v -> SeriesAdapter.openEpisodes(context, series.getSeriesId(),
                series.getTitle(), series.getCast(), series.getThumb()));
    }

    @Override
    public SeriesAdapter.SeriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newCard(parent);
    }

    // A series_dynamic_card row, held as SeriesAdapter holds it; SeasonAdapter uses it too
    static SeriesAdapter.SeriesViewHolder newCard(ViewGroup parent) {
        return new SeriesAdapter.SeriesViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.series_dynamic_card, parent, false));
    }

    /**
     * Sets title and description, then has Glide load the thumbnail into the promo image,
     * downsampled to 300 by 300 pixels. Glide is bound to the row view's context, not the
     * adapter's.
     */
    static void bindCard(SeriesAdapter.SeriesViewHolder holder, String title, String desc, String thumb) {
        holder.titleText.setText(title);
        holder.descText.setText(desc);
        Glide.with(holder.itemView.getContext())
                .load(thumb)
                .override(300, 300)
                .priority(Priority.NORMAL)
                .into(holder.promoImage);
    }
}
