/*
 * Lists cast members as round photo cards, taking each name from a Series2's cast field and the
 * photo from its thumb. Glide loads photos at low priority with a circle crop and shows a default
 * picture meanwhile. Tapping a card opens CastAdapter's search for that name. The static
 * newCastCard helper also serves GenreAdapter, so the cast_card layout and holder are shared.
 */
package com.elmevik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.elmevik.R;

import java.util.ArrayList;

public class StarAdapter extends RecyclerView.Adapter<CastAdapter.CastViewHolder> {

    private final Context context;
    private final ArrayList<Series2> stars;

    // The text argument is not used
    public StarAdapter(Context context, ArrayList<Series2> stars, String text) {
        this.context = context;
        this.stars = stars;
    }

    @Override
    public int getItemCount() {
        return stars.size();
    }

    @Override
    public void onBindViewHolder(CastAdapter.CastViewHolder holder, int position) {
        // The name is read once and captured by the listener, so the search uses the same text the
        // card shows.
        String name = stars.get(position).getCast();
        holder.nameText.setText(name);
        Glide.with(context)
                .load(stars.get(position).getThumb())
                .placeholder(R.drawable.cast_default_img)
                .transform(new CircleCrop())
                .priority(Priority.LOW)
                .into(holder.imageView);
        holder.itemView.setOnClickListener(v -> CastAdapter.openSearch(context, name));
    }

    @Override
    public CastAdapter.CastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newCastCard(parent);
    }

    // A cast_card item, held as CastAdapter holds it; GenreAdapter uses it too
    static CastAdapter.CastViewHolder newCastCard(ViewGroup parent) {
        return new CastAdapter.CastViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cast_card, parent, false));
    }
}
