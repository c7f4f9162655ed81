/*
 * Immutable value for one season card: id, title, season label and thumbnail URL. SeasonAdapter
 * reads it to fill a card and to open that season's episodes.
 */
package com.elmevik.adapters;

public class Season {
    private final String id, title, season, thumb;

    public Season(String id, String title, String season, String thumb) {
        this.id = id;
        this.title = title;
        this.season = season;
        this.thumb = thumb;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSeason() {
        return season;
    }

    public String getThumb() {
        return thumb;
    }
}
