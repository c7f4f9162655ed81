/*
 * Shows a list of Episode rows in a RecyclerView, each inflated from the episode_card layout and
 * filled from the Episode at its position. A tap on a row starts YoutubePlayer with the episode's
 * URL, the series id and the episode label. The row whose URL equals latestEpisode shows its
 * continue label, and every other row hides it.
 */
package com.elmevik.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.R;
import com.elmevik.YoutubePlayer;

import java.util.ArrayList;

public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder> {

    private final Context context;
    private final ArrayList<Episode> episodes;
    private final String latestEpisode; // url of the episode to continue, or null
    private final String seriesId;

    public EpisodeAdapter(Context context, ArrayList<Episode> episodes, RelativeLayout rootLayout,
                          String latestEpisode, String seriesId) {
        this.context = context;
        this.episodes = episodes;
        this.latestEpisode = latestEpisode;
        this.seriesId = seriesId;
    }

    /**
     * Extras sent: "from" fixed to "ep", "url", "sid" from the adapter's seriesId, and "eid" as
     * the episode label, e.g. "Episode 2".
     */
    private void play(Episode episode) {
        Intent intent = new Intent(context, YoutubePlayer.class);
        intent.putExtra("from", "ep");
        intent.putExtra("url", episode.getUrl());
        intent.putExtra("sid", seriesId);
        intent.putExtra("eid", episode.getEpisode());
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    @Override
    public void onBindViewHolder(EpisodeViewHolder holder, int position) {
        Episode episode = episodes.get(position);
        holder.titleText.setText(episode.getTitle());
        holder.episodeText.setText(episode.getEpisode());
        holder.durationText.setText(episode.getDuration());
        // equals is called on the episode's URL, so a null latestEpisode hides the continue label
        // on every row.
        holder.continueText.setVisibility(
                episode.getUrl().equals(latestEpisode) ? View.VISIBLE : View.GONE);
        // The listener captures this row's Episode, so when a recycled holder is bound again it
        // gets a new listener for the new row's episode.
        holder.itemView.setOnClickListener(v -> play(episode));
    }

    @Override
    public EpisodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.episode_card, parent, false);
        return new EpisodeViewHolder(view);
    }

    public static class EpisodeViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final TextView episodeText;
        final TextView durationText;
        final TextView continueText;

        /**
         * Looks up the four text views once per inflated card, so binding does not search the view
         * tree again.
         */
        EpisodeViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.episode_title);
            episodeText = itemView.findViewById(R.id.episode_no);
            durationText = itemView.findViewById(R.id.episode_duration);
            continueText = itemView.findViewById(R.id.episode_continue);
        }
    }
}
