/*
 * Turns touch gestures on the player into playback controls: a double tap switches the engine
 * between setPlayWhenReady(true) and setPlayWhenReady(false) depending on getPlayWhenReady(), a confirmed single tap becomes a click on
 * playerView, and a drag seeks, sets window brightness or sets music volume. onDown must run first
 * in each gesture. It resets the shared mode and seek holders and takes snapshots of the start
 * position, volume and brightness. onScroll then computes each value from those snapshots plus the
 * total drag distance, never from the previous scroll step.
 */
package app.site;

import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.media3.exoplayer.ExoPlayer;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;

import tv.pian.app.PlayerActivity;

public final class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Gesture mode for the current touch: 0 until the first scroll decides it, then fixed until
     * the next onDown; the holder is supplied by the creator, so its value is shared with it.
     */
    public final Ref.IntRef scrollMode;
    /**
     * Seek target picked by the drag, or null when the current gesture has not seeked; this
     * listener only records it and never seeks the engine itself.
     */
    public final Ref.ObjectRef seekPosition;
    public final Ref.LongRef startPosition;
    public final PlayerActivity activity;
    public final Ref.IntRef startVolume;
    public final Ref.FloatRef startBrightness;

    public PlayerGestureListener(Ref.IntRef scrollMode, Ref.ObjectRef seekPosition, Ref.LongRef startPosition, PlayerActivity activity, Ref.IntRef startVolume, Ref.FloatRef startBrightness) {
        super();
        this.scrollMode = scrollMode;
        this.seekPosition = seekPosition;
        this.startPosition = startPosition;
        this.activity = activity;
        this.startVolume = startVolume;
        this.startBrightness = startBrightness;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        ExoPlayer engine = activity.player;
        if (engine != null) {
            if (engine.getPlayWhenReady()) {
                engine.setPlayWhenReady(false);
            } else {
                engine.setPlayWhenReady(true);
            }
        }
        return true;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        scrollMode.element = 0;
        Ref.ObjectRef seek = this.seekPosition;
        seek.element = null;
        PlayerActivity activity = this.activity;
        ExoPlayer engine = activity.player;
        long position = engine != null ? engine.getCurrentPosition() : 0L;
        startPosition.element = position;
        AudioManager manager = activity.audioManager;
        if (manager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("audio");
            throw null;
        }
        // Stream 3 is AudioManager.STREAM_MUSIC; its level at touch-down is the base for volume
        // drags.
        int streamVolume = manager.getStreamVolume(3);
        startVolume.element = streamVolume;
        // A negative window brightness means no override is set, so the drag starts from 0.5
        // instead; -1 becomes 0.5 while 0.3 is kept.
        float screenBrightness = activity.getWindow().getAttributes().screenBrightness;
        Float windowBrightness = null;
        Float boxedBrightness = screenBrightness;
        if (screenBrightness >= 0.0F) {
            windowBrightness = boxedBrightness;
        }
        float brightness = windowBrightness != null ? windowBrightness.floatValue() : 0.5F;
        startBrightness.element = brightness;
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent event, MotionEvent last, float distanceX, float distanceY) {
        Intrinsics.checkNotNullParameter(last, "last");
        if (event == null) {
            return false;
        }
        // Both deltas are measured from the first event of the gesture, not from the previous
        // scroll: dx grows as the finger moves right and dy grows as it moves up.
        float dx = last.getX() - event.getX();
        float dy = event.getY() - last.getY();
        Ref.IntRef mode = this.scrollMode;
        int currentMode = mode.element;
        PlayerActivity activity = this.activity;
        // The mode is fixed on the first scroll of a touch: 1 seeks, 2 sets brightness, 3 sets volume.
        if (currentMode == 0) {
            int newMode;
            if (Math.abs(dx) > Math.abs(dy)) {
                newMode = 1;
            } else {
                float x = event.getX();
                View view = activity.playerView;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("view");
                    throw null;
                }
                // A vertical drag is sorted by where the gesture started: the left half of
                // playerView gives brightness and the right half gives volume; on a 1080-wide
                // view, x 400 gives 2.
                newMode = x < view.getWidth() / 2.0F ? 2 : 3;
            }
            mode.element = newMode;
        }
        ExoPlayer engine = activity.player;
        if (engine == null) {
            return false;
        }
        int action = mode.element;
        String hint;
        if (action != 1) {
            if (action != 2) {
                if (action != 3) {
                    return true;
                }
                AudioManager manager = activity.audioManager;
                if (manager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("audio");
                    throw null;
                }
                int streamMaxVolume = manager.getStreamMaxVolume(3);
                // A maximum below 1 is raised to 1, so the percentage below never divides by zero.
                if (streamMaxVolume < 1) {
                    streamMaxVolume = 1;
                }
                float startVolumeValue = startVolume.element;
                View view = activity.playerView;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("view");
                    throw null;
                }
                // A drag over the full view height changes the volume by the whole range; max 15,
                // height 1000, dy 200 and start 5 give 3 + 5 = 8 before rounding.
                float targetVolume = dy / view.getHeight() * streamMaxVolume + startVolumeValue;
                if (Float.isNaN(targetVolume)) {
                    throw new IllegalArgumentException("Cannot round NaN value.");
                }
                int volume = RangesKt.coerceIn(Math.round(targetVolume), 0, streamMaxVolume);
                AudioManager manager1 = activity.audioManager;
                if (manager1 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("audio");
                    throw null;
                }
                // The stream is written only when the level actually changes, and a failure to set
                // it goes to ResultKt.createFailure instead of ending the gesture.
                if (volume != manager1.getStreamVolume(3)) {
                    try {
                        AudioManager manager2 = activity.audioManager;
                        if (manager2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("audio");
                            throw null;
                        }
                        manager2.setStreamVolume(3, volume, 0);
                    } catch (Throwable e1) {
                        ResultKt.createFailure(e1);
                    }
                }
                hint = "音量 " + volume * 100 / streamMaxVolume + "%";
            } else {
                float startBrightnessValue = startBrightness.element;
                View view = activity.playerView;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("view");
                    throw null;
                }
                // Brightness moves one full unit per view height and is kept within 0.02 to 1.0;
                // start 0.5 with dy 300 on a 1000-high view gives 0.8, shown as 80%.
                float brightness = dy / view.getHeight() + startBrightnessValue;
                float minBrightness = 0.02F;
                if (!(brightness < 0.02F)) {
                    minBrightness = 1.0F;
                    if (brightness > 1.0F) {
                        brightness = minBrightness;
                    }
                } else {
                    brightness = minBrightness;
                }
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                attributes.screenBrightness = brightness;
                window.setAttributes(attributes);
                float percent = brightness * 100;
                if (Float.isNaN(percent)) {
                    throw new IllegalArgumentException("Cannot round NaN value.");
                }
                hint = "亮度 " + Math.round(percent) + "%";
            }
        } else {
            // Seeking is skipped unless engine.isCurrentMediaItemSeekable() is true and getDuration() is positive, yet the gesture
            // still counts as handled.
            if (!engine.isCurrentMediaItemSeekable() || engine.getDuration() <= 0L) {
                return true;
            }
            long start = startPosition.element;
            View view = activity.playerView;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("view");
                throw null;
            }
            // A full-width drag moves from the start position by getDuration() or 180000, whichever is
            // smaller, and the sum goes through RangesKt.coerceIn with 0 and getDuration(); getDuration() 600000, width 1000
            // and dx 500 add 90000.
            Long position = RangesKt.coerceIn(start + (long) (dx / view.getWidth() * Math.min(engine.getDuration(), 180000L)), 0L, engine.getDuration());
            seekPosition.element = position;
            hint = VideoHelpers.formatDuration(((Number) position).longValue());
        }
        PlayerActivity.showHint(activity, hint);
        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        View view = activity.playerView;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("view");
            throw null;
        }
        // This callback fires only after the detector has ruled out a double tap, so a double tap
        // never also counts as a click.
        view.performClick();
        return true;
    }
}
