package com.elmevik.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.elmevik.Episodes;
import com.elmevik.R;

import java.util.ArrayList;

public class SeriesAdapter2 extends RecyclerView.Adapter<SeriesAdapter2.CardViewHolder> {

    private final Context context;
    private final ArrayList<Series> items;

    public SeriesAdapter2(Context context, ArrayList<Series> items) {
        this.context = context;
        this.items = items;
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
    public void onBindViewHolder(CardViewHolder holder, int position) {
        Series series = items.get(position);
        holder.bind(series.getTitle(), series.getCast(), series.getThumb());
        holder.itemView.setOnClickListener(v -> openEpisodes(context, series.getSeriesId(),
                series.getTitle(), series.getCast(), series.getThumb()));
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardViewHolder(parent);
    }

    // A series_dynamic_card row; SeasonAdapter uses it too
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final TextView descText;
        final ImageView promoImage;

        CardViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.series_dynamic_card, parent, false));
            titleText = itemView.findViewById(R.id.series_name);
            descText = itemView.findViewById(R.id.series_desc);
            promoImage = itemView.findViewById(R.id.series_promo_img);
        }

        void bind(String title, String desc, String thumb) {
            titleText.setText(title);
            descText.setText(desc);
            Glide.with(itemView.getContext())
                    .load(thumb)
                    .override(300, 300)
                    .priority(Priority.NORMAL)
                    .into(promoImage);
        }
    }
}
