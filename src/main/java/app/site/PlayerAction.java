/*
 * Runs one player-screen action chosen by actionId: close the screen, pick a playback speed from a
 * dialog, start an offline download of the current video, or return the video_progress
 * preferences.
 */
package app.site;

import android.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import tv.pian.app.PlayerActivity;

public final class PlayerAction extends Lambda implements Function0 {
  public final int actionId;
  public final PlayerActivity activity;

  public PlayerAction(PlayerActivity activity, int actionId) {
    super(0);
    this.actionId = actionId;
    this.activity = activity;
  }

  @Override
  public final Object invoke() {
    Unit unit = Unit.INSTANCE;
    PlayerActivity activity = this.activity;
    switch (actionId) {
      case 0:
        activity.finish();
        return unit;
      case 1: {
        float[] speeds = {0.5F, 0.75F, 1.0F, 1.25F, 1.5F, 2.0F};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("播放速度");
        // The labels are in the same order as speeds, so a dialog index maps straight to a speed
        // value.
        CharSequence[] labels = new String[]{"0.5×", "0.75×", "1×", "1.25×", "1.5×", "2×"};
        // Pre-select the current speed, or nothing if it is not one of the choices.
        int checked = 0;
        while (true) {
          if (checked >= 6) {
            // A speed not in the list, such as 1.1, leaves -1 so the dialog opens with no row
            // checked; 1.25 gives index 3.
            checked = -1;
            break;
          }
          if (speeds[checked] == activity.playbackSpeed) {
            break;
          }
          checked++;
        }
        builder.setSingleChoiceItems(labels, checked, new OptionDialogListener(activity, speeds, 1)).show();
        return unit;
      }
      case 2:
        DownloadHelper.startDownload(activity, activity.video);
        return unit;
      default:
        return activity.getSharedPreferences("video_progress", 0);
    }
  }
}
