/*
 * Adds nothing to Series2; only the type differs, which SeriesAdapter2's list requires.
 */
package com.elmevik.adapters;

public class Series extends Series2 {
    public Series(String id, String title, String cast, String thumb) {
        super(id, title, cast, thumb);
    }
}
