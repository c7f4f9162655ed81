/*
 * Feeds a ViewPager one poster page for each entry of a JSON array of series. Each page is
 * inflated, given the THUMB1 image by Glide at high priority, added to the container and returned
 * as its own key. isViewFromObject matches that key by identity, and destroyItem removes the page.
 * Tapping a page opens the episodes screen with the entry's ID, TITLE, CAST and THUMB1.
 */
package com.elmevik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.elmevik.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecentPagerAdapter extends PagerAdapter {

    private final Context context;
    private final JSONArray topSeries;

    public RecentPagerAdapter(Context context, JSONArray topSeries) {
        this.context = context;
        this.topSeries = topSeries;
    }

    @Override
    public int getCount() {
        return topSeries.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // optString yields "" for any missing key, so an entry without CAST opens the episodes
        // screen with an empty cast.
        JSONObject series = topSeries.optJSONObject(position);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.series_dynamic_vertical_card, container, false);
        ImageView posterImage = view.findViewById(R.id.series_promo_img);
        Glide.with(context)
                .load(series.optString("THUMB1"))
                .placeholder(R.drawable.image_bg_vertical)
                .priority(Priority.HIGH)
                .into(posterImage);
        view.setOnClickListener(v -> SeriesAdapter.openEpisodes(context, series.optString("ID"),
                series.optString("TITLE"), series.optString("CAST"), series.optString("THUMB1")));
        // The page has to be added to the container here, because the pager only keeps track of
        // the returned object.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
