/*
 * Immutable value of id, title, cast and thumbnail. SeriesAdapter2 reads all four through Series,
 * while StarAdapter reads only cast as a name and thumb as a photo.
 */
package com.elmevik.adapters;

public class Series2 {
    private final String id, title, cast, thumb;

    public Series2(String id, String title, String cast, String thumb) {
        this.id = id;
        this.title = title;
        this.cast = cast;
        this.thumb = thumb;
    }

    public String getSeriesId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCast() {
        return cast;
    }

    public String getThumb() {
        return thumb;
    }
}
