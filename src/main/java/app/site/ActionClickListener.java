/*
 * Click listener of the buttons UiUtils.createButton makes: every click runs the button's action.
 */
package app.site;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ActionClickListener implements View.OnClickListener {
  public final Function0 action;

  public ActionClickListener(Function0 action) {
    this.action = action;
  }

  @Override
  public void onClick(View view) {
    action.invoke();
  }
}
