/*
 * Names the player states as strings that callers compare by value. The advert roll states use the
 * same strings as the roll names in AdvertData, for example "pre_roll" and "mid_roll", so a roll
 * name can be matched directly against a state.
 */
package ru.sytario.playerlib.constants;

public class PlayerStates {
    public static final String INIT = "init";
    public static final String CHANGE_FRAME = "change_frame";
    public static final String CHANGE_VIDEO_DIMENSIONS = "change_video_dimensions";
    public static final String CHANGE_THUMBNAIL = "change_thumbnail";
    public static final String CHANGE_ADVERT_DIMENSIONS = "change_advert_dimensions";

    public static final String VIDEO_OVER = "video_over";
    public static final String VIDEO_READY = "video_ready";
    public static final String VIDEO_PLAYING = "video_playing";
    public static final String VIDEO_BUFFERING = "video_fuffering";
    public static final String VIDEO_PAUSED = "video_paused";
    public static final String VIDEO_START = "video_start";
    public static final String VIDEO_END = "video_end";

    /**
     * These must stay equal to AdvertData.PREROLL, MIDROLL, POSTROLL, PAUSEROLL and PAUSEPOSTROLL,
     * since the values are shared.
     */
    public static final String ADVERT_WAITING_PREROLL = "waiting_pre_roll";
    public static final String ADVERT_PREROLL = "pre_roll";
    public static final String ADVERT_MIDROLL = "mid_roll";
    public static final String ADVERT_POSTROLL = "post_roll";
    public static final String ADVERT_PAUSEROLL = "pause_roll";
    public static final String ADVERT_PAUSEPOSTROLL = "pause_post_roll";
    public static final String ADVERT_READY = "ready";
    public static final String ADVERT_WAITING = "waiting";
    public static final String ADVERT_FINISHED = "finished";
}
