/*
 * Poster-only version of SeriesAdapter. Tapping a card does the same as there: a "View all" item
 * opens the search screen with its cast field, and any other item opens the Episodes screen
 * through SeriesAdapter.openEpisodes. The "View all" card uses the fixed image at 200 by 200
 * pixels.
 */
package com.elmevik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.elmevik.R;

import java.util.ArrayList;

public class VerticalSeriesAdapter extends RecyclerView.Adapter<VerticalSeriesAdapter
        .VerticalSeriesViewHolder> {


    private static OnItemClickListener itemClickListener;
    private ArrayList<Series2> items;
    private Context context;

    /**
     * The text argument is accepted but never stored, so no header text is shown.
     */
    public VerticalSeriesAdapter(Context context, ArrayList<Series2> items, String text) {
        this.items = items;
        this.context = context;
    }

    private void openSeriesOrSearch(int pos, View view) {
        // This match is case-sensitive, unlike the lower-cased check in onBindViewHolder.
        if (items.get(pos).getTitle().equals("View all")) {
            CastAdapter.openSearch(context, items.get(pos).getCast());
            return;
        }

        SeriesAdapter.openEpisodes(context, items.get(pos).getSeriesId(), items.get(pos).getTitle(),
                items.get(pos).getCast(), items.get(pos).getThumb());
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(VerticalSeriesAdapter.VerticalSeriesViewHolder holder, int position) {

        // Compared in lower case, so any capitalisation of "view all" gets the fixed image.
        if (items.get(position).getTitle().toLowerCase().equals("view all")) {
            Glide.with(context)
                    .load(R.drawable.view_all_img)
                    .override(200, 200)
                    .placeholder(R.drawable.view_all_img)
                    .priority(Priority.NORMAL)
                    .into(holder.posterImage);

        } else {
            try {
                // image_bg_vertical shows while the thumbnail loads; a failure to start the load
                // is only printed.
                Glide.with(context)
                        .load(items.get(position).getThumb())
                        .placeholder(R.drawable.image_bg_vertical)
                        .into(holder.posterImage);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        // Replaces the holder's own click listener, so taps reach openSeriesOrSearch with the
        // bind-time position.
        holder.itemView.setOnClickListener(view -> openSeriesOrSearch(position, view));


    }

    @Override
    public VerticalSeriesAdapter.VerticalSeriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.series_dynamic_vertical_card, parent, false);
        return new VerticalSeriesAdapter.VerticalSeriesViewHolder(view);
    }

    /**
     * Holds only the poster image from series_dynamic_vertical_card.
     */
    public static class VerticalSeriesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView posterImage;

        VerticalSeriesViewHolder(View itemView) {
            super(itemView);
            posterImage = itemView.findViewById(R.id.series_promo_img);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onItemClick(getAdapterPosition(), v);
        }
    }


    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }


}
