/*
 * RecyclerView adapter that shows one card per cast name, with a circular image fetched from a URL
 * built from that name. Tapping a card opens the Search activity with the name as the query. The
 * static openSearch helper is also called by SeriesAdapter and VerticalSeriesAdapter for their
 * "View all" cards.
 */
package com.elmevik.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.elmevik.R;
import com.elmevik.Search;

public class CastAdapter extends RecyclerView.Adapter<CastAdapter.CastViewHolder> {



    /**
     * Used only by the holder's own click handler. onBindViewHolder replaces the item view's click
     * listener, so after binding, taps go to openSearch instead.
     */
    private static OnItemClickListener itemClickListener;

    private Context context;
    private String[] castNames;


    public CastAdapter( Context context,String[] castNames) {
        this.castNames = castNames;
        this.context = context;
    }

    /**
     * The view argument is unused; the query is the cast name at the bound position.
     */
    private void openSearch(int i, View v) {
        openSearch(context, castNames[i]);
    }

    /**
     * Static and package-private so the other adapters in this package can reuse it; the query
     * travels as the "searchStr" extra.
     */
    static void openSearch(Context context, String query) {
        Intent intent = new Intent(context, Search.class);
        intent.putExtra("searchStr", query);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return castNames.length;
    }

    @Override
    public void onBindViewHolder(CastViewHolder holder, int position) {
        try {
            // The file name comes from the cast name trimmed, with spaces turned into underscores
            // and lower-cased: " John Doe" loads .../john_doe.png. The placeholder shows while the
            // image loads, and the image is cropped to a circle at low priority.
            Glide.with(context)
                    .load("http://streaming.example/images/cast/"+castNames[position]
                            .trim().replace(" ", "_")
                            .toLowerCase()+".png")
                    .placeholder(R.drawable.cast_default_img)
                    .transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())
                    .priority(Priority.LOW)
                    .into(holder.imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.nameText.setText(castNames[position]);
        // The lambda captures the position given at bind time.
        holder.itemView.setOnClickListener(v -> openSearch(position, v));

    }

    @Override
    public CastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cast_card, parent, false);
        return new CastViewHolder(view);
    }

    public static class CastViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        ImageView imageView;

        CastViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.cast_name);
            imageView = itemView.findViewById(R.id.cast_img);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Uses getAdapterPosition, so the position matches the holder's current place in the
            // adapter.
            itemClickListener.onItemClick(getAdapterPosition(),v);
        }
    }


    public interface OnItemClickListener {
        void onItemClick(int pos, View v);
    }
}
