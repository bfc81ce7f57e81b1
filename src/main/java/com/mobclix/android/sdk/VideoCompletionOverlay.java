package com.mobclix.android.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

/*
 * Black overlay that swallows all touches and, on each draw, hooks a completion
 * listener onto the media player behind the HTML5 video view.
 */
final class VideoCompletionOverlay extends FrameLayout {
    CustomViewHolder owner;

    /**
     * Black background, with drawing enabled. Without setWillNotDraw(false) a FrameLayout skips
     * onDraw, and the completion listener would never be attached.
     */
    public VideoCompletionOverlay(Context context, CustomViewHolder parent) {
        super(context);
        owner = parent;
        this.setBackgroundColor(Color.BLACK);
        this.setWillNotDraw(false);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        try {   // reach the HTML5 video's media player through the custom view's outer instance
            Field videoViewField = owner.customView.getClass().getDeclaredField("this$0");
            videoViewField.setAccessible(true);
            Object videoView = videoViewField.get(owner.customView);
            Field playerField = Class.forName("android.webkit.HTML5VideoView").getDeclaredField("mPlayer");
            playerField.setAccessible(true);
            MediaPlayer mediaPlayer = (MediaPlayer) playerField.get(videoView);
            // Runs on every draw, so each draw sets a fresh listener in place of the last one. Any
            // reflection or cast failure leaves the player as it was.
            mediaPlayer.setOnCompletionListener(new VideoCompletionListener(this));
        } catch (Exception e) {
            return;
        }
    }
    
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Consuming every touch keeps input from reaching the views underneath.
        return true;
    }
}
