package eu.peltelor.android.egeocompasspro;

import android.os.Handler;
import android.os.Message;

/**
 * This class shows the activity's dialogs in response to messages
 * posted to it.
 */
final class DialogHandler extends Handler {

  /**
   * Points to the EGEOCompassPro instance that instantiated this
   * DialogHandler.
   */
  final EGEOCompassPro owner;

  /**
   * Constructor.
   *
   * @param owner
   *          Points to the activity that instantiated this Handler.
   */
  DialogHandler(EGEOCompassPro owner) {
    // The no-argument Handler binds to the looper of the thread that creates it, so messages are
    // handled on that thread.
    super();
    this.owner = owner;
  }

  @Override
  public final void handleMessage(Message msg) {

    // Determine which dialog we want to display.
    switch (msg.what) {

      // Senders must post these exact codes. Code 101 opens dialog 2, and 105 opens dialog 1,
      // which ExitDialogListener dismisses.
      case 101:
        owner.showDialog(2);
        break;

      // Show the exit dialog.
      case 105:
        owner.showDialog(1);
        break;

      // Any other code is ignored.
      default:
    }
  }
}
