/*
 * RecyclerView adapter for series cards, each with a title, a cast line and a thumbnail from a
 * Series2 item. An item titled "View all" is drawn with a fixed image and the header text. Tapping
 * it opens the search screen with the item's cast field as the query; every other item opens the
 * Episodes screen through openEpisodes, which VerticalSeriesAdapter also uses.
 */
package com.elmevik.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.elmevik.Episodes;
import com.elmevik.R;

import java.util.ArrayList;

public class SeriesAdapter extends RecyclerView.Adapter<SeriesAdapter
        .SeriesViewHolder> {


    private static OnItemClickListener itemClickListener;
    private ArrayList<Series2> items;
    /**
     * Shown only on "View all" cards, in place of a cast line.
     */
    private String headerText;
    private Context context;


    public SeriesAdapter(Context context, ArrayList<Series2> items, String text) {
        this.items = items;
        headerText = text;
        this.context = context;
    }

    private void openSeriesOrSearch(int pos, View view) {
        // This match is case-sensitive, unlike the lower-cased check in onBindViewHolder.
        if (items.get(pos).getTitle().equals("View all")) {
            // For "View all" items the cast field holds the search query.
            CastAdapter.openSearch(context, items.get(pos).getCast());
            return;
        }

        openEpisodes(context, items.get(pos).getSeriesId(), items.get(pos).getTitle(),
                items.get(pos).getCast(), items.get(pos).getThumb());
    }

    // Opens a series with the extras Episodes reads for a "series" launch
    static void openEpisodes(Context context, String id, String title, String cast, String thumb) {
        Intent intent = new Intent(context, Episodes.class);
        intent.putExtra("from", "series");
        intent.putExtra("SERIES_ID", id);
        intent.putExtra("title", title);
        intent.putExtra("cast", cast);
        intent.putExtra("thumb", thumb);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SeriesAdapter.SeriesViewHolder holder, int position) {
        holder.titleText.setText(items.get(position).getTitle());
        // Compared in lower case, so "View all" and "VIEW ALL" both get the centred layout.
        if (items.get(position).getTitle().toLowerCase().equals("view all")) {
            holder.titleText.setGravity(Gravity.CENTER);
            holder.descText.setGravity(Gravity.CENTER_HORIZONTAL);
            holder.descText.setText(headerText);

            // The same drawable is used as the placeholder, decoded at 300 by 300 pixels.
            Glide.with(context)
                    .load(R.drawable.view_all_img)
                    .override(300, 300)
                    .placeholder(R.drawable.view_all_img)
                    .priority(Priority.NORMAL)
                    .into(holder.promoImage);

        } else {
            // A recycled "view all" holder keeps its centring unless it is reset here.
            holder.titleText.setGravity(Gravity.TOP | Gravity.START);
            holder.descText.setGravity(Gravity.TOP | Gravity.START);
            holder.descText.setText(items.get(position).getCast());
            try {
                // The thumbnail URL is loaded at 300 by 300 pixels; a failure to start the load is
                // only printed.
                Glide.with(context)
                        .load(items.get(position).getThumb())
                        .override(300, 300)
                        .into(holder.promoImage);
            } catch (Exception e) {

                e.printStackTrace();
            }


        }
        // Replaces the click listener the holder set in its constructor, so taps reach
        // openSeriesOrSearch with the bind-time position.
        holder.itemView.setOnClickListener(view -> openSeriesOrSearch(position, view));

    }

    @Override
    public SeriesAdapter.SeriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.series_dynamic_card, parent, false);
        return new SeriesAdapter.SeriesViewHolder(view);
    }

    /**
     * Holds the title, description and promo image views found in series_dynamic_card.
     */
    public static class SeriesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleText;
        TextView descText;

        ImageView promoImage;

        SeriesViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.series_name);
            descText = itemView.findViewById(R.id.series_desc);
            promoImage = itemView.findViewById(R.id.series_promo_img);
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
