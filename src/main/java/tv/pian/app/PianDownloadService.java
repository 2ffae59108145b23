/*
 * Service started by MainActivity.onResume with media3's download INIT action.
 */
package tv.pian.app;

import X.q_2;

public final class PianDownloadService
extends q_2 {
}
