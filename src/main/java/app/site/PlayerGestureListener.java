/*
 * Turns touch gestures on the player into playback controls: a double tap switches the engine
 * between M(true) and M(false) depending on z(), a confirmed single tap becomes a click on
 * playerView, and a drag seeks, sets window brightness or sets music volume. onDown must run first
 * in each gesture. It resets the shared mode and seek holders and takes snapshots of the start
 * position, volume and brightness. onScroll then computes each value from those snapshots plus the
 * total drag distance, never from the previous scroll step.
 */
package app.site;

import N.G_2;

import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import tv.pian.app.PlayerActivity;

public final class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Gesture mode for the current touch: 0 until the first scroll decides it, then fixed until
     * the next onDown; the holder is supplied by the creator, so its value is shared with it.
     */
    public final L1.l_2 scrollMode;
    /**
     * Seek target picked by the drag, or null when the current gesture has not seeked; this
     * listener only records it and never seeks the engine itself.
     */
    public final L1.n_2 seekPosition;
    public final L1.m_2 startPosition;
    public final PlayerActivity player;
    public final L1.l_2 startVolume;
    public final L1.k_2 startBrightness;

    public PlayerGestureListener(L1.l_2 scrollMode, L1.n_2 seekPosition, L1.m_2 startPosition, PlayerActivity activity, L1.l_2 startVolume, L1.k_2 startBrightness) {
        super();
        this.scrollMode = scrollMode;
        this.seekPosition = seekPosition;
        this.startPosition = startPosition;
        this.player = activity;
        this.startVolume = startVolume;
        this.startBrightness = startBrightness;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        L1.h_2.e(e, "e");
        G_2 engine = player.player;
        if (engine != null) {
            if (engine.z()) {
                engine.M(false);
            } else {
                engine.M(true);
            }
        }
        return true;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        L1.h_2.e(e, "e");
        scrollMode.n = 0;
        L1.n_2 seek = this.seekPosition;
        seek.n = null;
        PlayerActivity activity = this.player;
        G_2 engine = activity.player;
        long position = engine != null ? engine.t() : 0L;
        startPosition.n = position;
        AudioManager manager = activity.audioManager;
        if (manager == null) {
            L1.h_2.g("audio");
            throw null;
        }
        // Stream 3 is AudioManager.STREAM_MUSIC; its level at touch-down is the base for volume
        // drags.
        int streamVolume = manager.getStreamVolume(3);
        startVolume.n = streamVolume;
        // A negative window brightness means no override is set, so the drag starts from 0.5
        // instead; -1 becomes 0.5 while 0.3 is kept.
        float screenBrightness = activity.getWindow().getAttributes().screenBrightness;
        Float f = null;
        Float f2 = screenBrightness;
        if (screenBrightness >= 0.0F) {
            f = f2;
        }
        float f3 = f != null ? f.floatValue() : 0.5F;
        startBrightness.n = f3;
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent event, MotionEvent last, float distanceX, float distanceY) {
        L1.h_2.e(last, "last");
        if (event == null) {
            return false;
        }
        // Both deltas are measured from the first event of the gesture, not from the previous
        // scroll: dx grows as the finger moves right and dy grows as it moves up.
        float dx = last.getX() - event.getX();
        float dy = event.getY() - last.getY();
        L1.l_2 mode = this.scrollMode;
        int currentMode = mode.n;
        PlayerActivity activity = this.player;
        // The mode is fixed on the first scroll of a touch: 1 seeks, 2 sets brightness, 3 sets volume.
        if (currentMode == 0) {
            int i;
            if (Math.abs(dx) > Math.abs(dy)) {
                i = 1;
            } else {
                float x = event.getX();
                View view = activity.playerView;
                if (view == null) {
                    L1.h_2.g("view");
                    throw null;
                }
                // A vertical drag is sorted by where the gesture started: the left half of
                // playerView gives brightness and the right half gives volume; on a 1080-wide
                // view, x 400 gives 2.
                i = x < view.getWidth() / 2.0F ? 2 : 3;
            }
            mode.n = i;
        }
        G_2 engine = activity.player;
        if (engine == null) {
            return false;
        }
        int action = mode.n;
        String s;
        if (action != 1) {
            if (action != 2) {
                if (action != 3) {
                    return true;
                }
                AudioManager manager = activity.audioManager;
                if (manager == null) {
                    L1.h_2.g("audio");
                    throw null;
                }
                int streamMaxVolume = manager.getStreamMaxVolume(3);
                // A maximum below 1 is raised to 1, so the percentage below never divides by zero.
                if (streamMaxVolume < 1) {
                    streamMaxVolume = 1;
                }
                float startVolumeValue = startVolume.n;
                View view = activity.playerView;
                if (view == null) {
                    L1.h_2.g("view");
                    throw null;
                }
                // A drag over the full view height changes the volume by the whole range; max 15,
                // height 1000, dy 200 and start 5 give 3 + 5 = 8 before rounding.
                float f6 = dy / view.getHeight() * streamMaxVolume + startVolumeValue;
                if (Float.isNaN(f6)) {
                    throw new IllegalArgumentException("Cannot round NaN value.");
                }
                int volume = o1.f_2.e(Math.round(f6), streamMaxVolume);
                AudioManager manager1 = activity.audioManager;
                if (manager1 == null) {
                    L1.h_2.g("audio");
                    throw null;
                }
                // The stream is written only when the level actually changes, and a failure to set
                // it goes to f1.z_2.h instead of ending the gesture.
                if (volume != manager1.getStreamVolume(3)) {
                    try {
                        AudioManager manager2 = activity.audioManager;
                        if (manager2 == null) {
                            L1.h_2.g("audio");
                            throw null;
                        }
                        manager2.setStreamVolume(3, volume, 0);
                    } catch (Throwable e1) {
                        f1.z_2.h(e1);
                    }
                }
                s = "音量 " + volume * 100 / streamMaxVolume + "%";
            } else {
                float startBrightnessValue = startBrightness.n;
                View view = activity.playerView;
                if (view == null) {
                    L1.h_2.g("view");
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
                s = "亮度 " + Math.round(percent) + "%";
            }
        } else {
            // Seeking is skipped unless engine.f() is true and y() is positive, yet the gesture
            // still counts as handled.
            if (!engine.f() || engine.y() <= 0L) {
                return true;
            }
            long start = startPosition.n;
            View view = activity.playerView;
            if (view == null) {
                L1.h_2.g("view");
                throw null;
            }
            // A full-width drag moves from the start position by y() or 180000, whichever is
            // smaller, and the sum goes through o1.f_2.f with 0 and y(); y() 600000, width 1000
            // and dx 500 add 90000.
            Long position = o1.f_2.f(start + (long) (dx / view.getWidth() * Math.min(engine.y(), 180000L)), 0L, engine.y());
            seekPosition.n = position;
            int requestCode = PlayerActivity.REQUEST_CODE;
            s = NavigationUtils.formatDuration(((Number) position).longValue());
        }
        PlayerActivity.showHint(activity, s);
        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        L1.h_2.e(e, "e");
        View view = player.playerView;
        if (view == null) {
            L1.h_2.g("view");
            throw null;
        }
        // This callback fires only after the detector has ruled out a double tap, so a double tap
        // never also counts as a click.
        view.performClick();
        return true;
    }
}
