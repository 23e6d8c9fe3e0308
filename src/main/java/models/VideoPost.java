/*
 * Holds one video post's text fields together with mutable player state. currentWindow,
 * playbackPosition and playWhenReady start from the constructor and are changed through setters,
 * so the same object carries the state from one play session of its row to the next. Several
 * accessors are aliases under other names, and the thumbnail getters all read screenshotUrl.
 */
package models;

/**
 * A video post of the feed, with the player state (window, position, play flag) saved when its
 * row stops playing, so playback resumes there.
 */
public class VideoPost {
    private String id;
    private String explain;
    private String type;
    private String date;
    private String title;
    private String storeId;
    private String storeName;
    private String storeLogo;
    private String videoUrl;
    /**
     * currentWindow, playbackPosition and playWhenReady are the only fields that change after
     * construction; everything else is fixed.
     */
    private int currentWindow;
    private long playbackPosition;
    private boolean playWhenReady;
    private String screenshotUrl;
    private String fairId;
    // The last three arguments are always "", "1", "" and nothing reads them.
    private String extra1;
    private String extra2;
    private String extra3;

    public VideoPost(String id, String explain, String type, String date, String title, String storeId,
                     String storeName, String storeLogo, String videoUrl, int currentWindow,
                     long playbackPosition, boolean playWhenReady, String screenshotUrl, String fairId,
                     String extra1, String extra2, String extra3) {
        this.id = id;
        this.explain = explain;
        this.type = type;
        this.date = date;
        this.title = title;
        this.storeId = storeId;
        this.storeName = storeName;
        this.storeLogo = storeLogo;
        this.videoUrl = videoUrl;
        this.currentWindow = currentWindow;
        this.playbackPosition = playbackPosition;
        this.playWhenReady = playWhenReady;
        this.screenshotUrl = screenshotUrl;
        this.fairId = fairId;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
    }

    public String getId() {
        return id;
    }

    public String getExplain() {
        return explain;
    }

    /**
     * getDescription returns explain, the same text as getExplain.
     */
    public String getDescription() {
        return explain;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreLogo() {
        return storeLogo;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setCurrentWindow(int currentWindow) {
        this.currentWindow = currentWindow;
    }

    /**
     * Has the same effect as setCurrentWindow: despite its name, it saves only the window index,
     * not the position or the play flag, so those need their own setters.
     */
    public void setSavedPlayerState(int currentWindow) {
        this.currentWindow = currentWindow;
    }

    public long getPlaybackPosition() {
        return playbackPosition;
    }

    /**
     * Each call replaces the stored long position rather than adding to it.
     */
    public void setPlaybackPosition(long playbackPosition) {
        this.playbackPosition = playbackPosition;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    /**
     * Alias of setPlayWhenReady; both write the one flag, so calls through either name override
     * each other.
     */
    public void setPlaying(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public String getScreenshotUrl() {
        return screenshotUrl;
    }

    /**
     * getThumbnail and getThumbnailUrl both return screenshotUrl, the same value as
     * getScreenshotUrl.
     */
    public String getThumbnail() {
        return screenshotUrl;
    }

    public String getThumbnailUrl() {
        return screenshotUrl;
    }

    public String getFairId() {
        return fairId;
    }
}
