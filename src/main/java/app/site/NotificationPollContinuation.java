/*
 * Resumes a suspended poll: stores the delivered value, sets the sign bit of resumeState, then
 * re-enters poll.fetch with this same continuation object.
 */
package app.site;

import tv.pian.app.NotificationPoll;

public final class NotificationPollContinuation extends E1.c_2 {
  public final NotificationPoll poll;
  public int resumeState;
  public Object result;

  public NotificationPollContinuation(NotificationPoll poll, C1.d_2 completion) {
    super(completion);
    this.poll = poll;
  }

  @Override public final Object i(Object value) {
    this.result = value;
    this.resumeState |= Integer.MIN_VALUE;
    return poll.fetch(this);
  }
}
