/*
 * Feeds every touch to a gesture detector, then seeks the player on finger-up and clears the
 * pending position on up or cancel; every event is reported as consumed.
 */
package app.site;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.media3.exoplayer.ExoPlayer;

import kotlin.jvm.internal.Ref;

import tv.pian.app.PlayerActivity;

public final class SeekTouchListener implements View.OnTouchListener {
  public final GestureDetector detector;
  public final Ref.ObjectRef goal;
  public final PlayerActivity activity;

  public SeekTouchListener(GestureDetector detector, Ref.ObjectRef goal, PlayerActivity activity) {
    this.detector = detector;
    this.goal = goal;
    this.activity = activity;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    // Runs first, so any change the detector makes to goal.element on this event is in place before the
    // up check reads it.
    detector.onTouchEvent(event);
    // Seek to the position chosen during the gesture once the finger lifts.
    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
      Long target = (Long) goal.element;
      if (target != null) {
        long position = target.longValue();
        ExoPlayer player = activity.player;
        if (player != null) {
          player.seekTo(position);
        }
      }
    }
    // Clearing on cancel as well keeps an abandoned gesture from seeking on a later up.
    if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
      goal.element = null;
    }
    return true;
  }

}
