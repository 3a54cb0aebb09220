/*
 * Holds one story or rhyme's image URL, name, video ID, view count and last-seen time, all as
 * strings set once in the constructor and only read afterwards.
 */
package com.jalrolix.app.magicenglishsllttw.Items;

/**
 * One story or rhyme of a learning kit, with the learner's view count and last-seen time.
 */
public class StoriesItem
{
    private String storyImgURL;
    private String storyName;
    private String videoID;
    /**
     * Kept as text; in the kit tests an unwatched story has "0" here and an empty lastSeen.
     */
    private String views;
    private String lastSeen;

    public StoriesItem(String storyImgURL, String storyName, String videoID, String views, String lastSeen)
    {
        this.storyImgURL = storyImgURL;
        this.storyName = storyName;
        this.videoID = videoID;
        this.views = views;
        this.lastSeen = lastSeen;
    }

    public String getStoryImgURL() {
        return storyImgURL;
    }

    public String getStoryName() {
        return storyName;
    }

    public String getVideoID() {
        return videoID;
    }

    public String getViews() {
        return views;
    }

    public String getLastSeen() {
        return lastSeen;
    }
}
