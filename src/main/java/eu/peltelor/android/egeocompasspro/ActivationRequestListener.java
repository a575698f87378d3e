/*
 * Opens the device browser on an activation-code request page when clicked, passing the prompt's
 * versionName and deviceSerial as the ver and sn query parameters.
 */
package eu.peltelor.android.egeocompasspro;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class ActivationRequestListener implements View.OnClickListener {
    final UnlockPrompt prompt;

    ActivationRequestListener(UnlockPrompt unlockPrompt) {
        this.prompt = unlockPrompt;
    }

    @Override
    public final void onClick(View w) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.activation.example/compass/requestactivationcode_pro.php?ver=" + this.prompt.versionName + "&sn=" + this.prompt.deviceSerial));
        // BROWSABLE limits the intent to activities that can be opened from a link.
        intent.addCategory("android.intent.category.BROWSABLE");
        this.prompt.startActivity(intent);
    }
}
