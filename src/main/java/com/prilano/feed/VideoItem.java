/*
 * Holds the data for one feed video and can be changed after it is built. The SAX handlers, the
 * favorites JSON reader and the download tasks fill it. Numeric fields start at -1, meaning
 * unknown. When an id is set, the id alone decides equals and hashCode, and so the contains and
 * remove lookups in lists.
 */
package com.prilano.feed;

import java.sql.Date;

public final class VideoItem {
    private String id;
    private String title, description;
    /**
     * Milliseconds, as toString passes this value to java.sql.Date; -1 means unknown.
     */
    private long published = -1;
    /**
     * Seconds, taken from the feed's seconds attribute; -1 means unknown.
     */
    private int duration = -1;
    private String imageUrl;
    private String videoUrl;
    /**
     * Set only after a screenshot is on disk, or copied from the shared cache. It is not saved
     * with favorites.
     */
    private String localImagePath;
    private String author;
    private int likes = -1, dislikes = -1;
    private long viewCount = -1;

    public VideoItem() { }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getTitle() {
        return title;
    }

    public final String getDescription() {
        return description;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final long getPublished() {
        return published;
    }

    public final void setPublished(long publishedDate) {
        this.published = publishedDate;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final String getVideoUrl() {
        return videoUrl;
    }

    public final void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public final String getLocalImagePath() {
        return localImagePath;
    }

    public final String getAuthor() {
        return author;
    }

    public final void setAuthor(String author) {
        this.author = author;
    }

    public final long getViewCount() {
        return viewCount;
    }

    public final int getDuration() {
        return duration;
    }

    public final void setDuration(int duration) {
        this.duration = duration;
    }

    public final void setLocalImagePath(String path) {
        this.localImagePath = path;
    }

    public final int getLikes() {
        return likes;
    }

    public final int getDislikes() {
        return dislikes;
    }

    public final void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    public final void setLikes(int likes) {
        this.likes = likes;
    }

    public final void setDislikes(int dislikes) {
        this.dislikes = dislikes;
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // With published still at -1, the date printed is one millisecond before the epoch.
        builder.append("VideoItem  author =").append(author)
               .append(" title = ").append(title)
               .append(" description = ").append(description)
               .append(" published = ").append(new Date(published).toString())
               .append(" duration = ").append(duration)
               .append(" urls = ").append(videoUrl).append(", ").append(imageUrl)
               .append(" id = ").append(id)
               .append("(").append(likes).append("/").append(dislikes).append("}")
               .append(" viewCount=").append(viewCount);
        return builder.toString();
    }

    @Override
    public final boolean equals(Object object) {
        // Two items are equal when they are the same object, or when this item has a non-null id
        // equal to the other's. With a null id, Object.equals leaves only identity.
        boolean result = this == object;
        if (!result) {
            if ((object instanceof VideoItem) &&
                (this.id != null && this.id.equals(((VideoItem)object).id))) {
                result = true;
            } else {
                result = super.equals(object);
            }
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // Matches equals: equal ids give equal hashes, and an item without an id uses its identity
        // hash. Setting the id while the item sits in a hash-based collection changes its hash.
        return this.id != null ? this.id.hashCode() : super.hashCode();
    }
}
