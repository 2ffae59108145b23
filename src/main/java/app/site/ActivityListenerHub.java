/*
 * Shared per-activity state: a copy-on-write listener list whose iterators see a snapshot, a flag
 * fixed at true, and a replaceable callback.
 */
package app.site;

import java.util.concurrent.CopyOnWriteArrayList;

import tv.pian.app.MainActivity;

public final class ActivityListenerHub {
  public final MainActivity activity;
  public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
  public final boolean enabled = true;
  public K1.a_2 scrollUpCallback;

  public ActivityListenerHub(MainActivity activity) {
    this.activity = activity;
  }
}
