/*
 * Lists genre strings as cast cards with the image hidden. Tapping one opens CastAdapter's search
 * for the genre with surrounding spaces trimmed, e.g. " Drama" searches "Drama".
 */
package com.elmevik.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class GenreAdapter extends RecyclerView.Adapter<CastAdapter.CastViewHolder> {

    private final Context context;
    private final String[] genres;

    public GenreAdapter(Context context, String[] genres) {
        this.context = context;
        this.genres = genres;
    }

    @Override
    public int getItemCount() {
        return genres.length;
    }

    @Override
    public void onBindViewHolder(CastAdapter.CastViewHolder holder, int position) {
        String genre = genres[position];
        holder.nameText.setText(genre);
        // Only the search text is trimmed; the card shows the string as given.
        holder.itemView.setOnClickListener(v -> CastAdapter.openSearch(context, genre.trim()));
    }

    @Override
    public CastAdapter.CastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CastAdapter.CastViewHolder holder = StarAdapter.newCastCard(parent);
        // Genres have no picture, so the shared cast card's image view is hidden once, when the
        // holder is made.
        holder.imageView.setVisibility(View.GONE);
        return holder;
    }
}
