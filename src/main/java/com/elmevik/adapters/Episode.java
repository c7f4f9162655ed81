/*
 * Immutable value for one episode row: title, episode label, duration and URL, all set once in the
 * constructor and read back by EpisodeAdapter through getters.
 */
package com.elmevik.adapters;

public class Episode {
    private final String title, episode, duration, url;

    public Episode(String title, String episode, String duration, String url) {
        this.title = title;
        this.episode = episode;
        this.duration = duration;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getEpisode() {
        return episode;
    }

    public String getDuration() {
        return duration;
    }

    public String getUrl() {
        return url;
    }
}
