/*
 * Mutable pair of a Handler and a LoadEventListener, both public and unset until assigned.
 */
package app.media;

import android.os.Handler;

public final class ListenerHolder {
    public Handler handler;
    public LoadEventListener listener;
}
