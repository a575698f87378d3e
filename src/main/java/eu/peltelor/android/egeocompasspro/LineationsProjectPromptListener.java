/*
 * Opens the ProjectPrompt activity when the lineations button on the main screen is pressed. It
 * uses request code 6, and on RESULT_OK for that code the main screen goes on to start Lineations.
 */
package eu.peltelor.android.egeocompasspro;

import android.content.Intent;
import android.view.View;

final class LineationsProjectPromptListener implements View.OnClickListener {

  /**
   * The main activity that receives the prompt's result and whose settings helper is closed first.
   */
  final EGEOCompassPro owner;

  LineationsProjectPromptListener(EGEOCompassPro owner) {
    this.owner = owner;
  }

  /**
   * Request code 6 identifies this result among the 4, 5 and 6 prompts. The database is closed
   * before the prompt opens.
   */
  @Override
  public final void onClick(View view) {

    // close the database to allow the new activity to access it.
    owner.settings.helper.close();

    // Create new intent, which fires the ProjectPrompt.java activity.
    Intent i = new Intent(view.getContext(),
        ProjectPrompt.class);

    // Start ProjectPrompt for a result with request code 6.
    owner.startActivityForResult(i, 6);
  }
}
