/*
 * Resumes a suspended poll: stores the delivered value, sets the sign bit of resumeState, then
 * re-enters poll.doWork with this same continuation object.
 */
package app.site;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import tv.pian.app.NotificationPoll;

public final class NotificationPollContinuation extends ContinuationImpl {
  public final NotificationPoll poll;
  public int resumeState;
  public Object result;

  public NotificationPollContinuation(NotificationPoll poll, Continuation completion) {
    super(completion);
    this.poll = poll;
  }

  @Override public final Object invokeSuspend(Object value) {
    this.result = value;
    this.resumeState |= Integer.MIN_VALUE;
    return poll.doWork(this);
  }
}
