/*
 * Stores the trimmed code typed in the unlock prompt, compares it with the prompt's expectedKey,
 * shows a toast and finishes with RESULT_OK (-1) on a match or RESULT_CANCELED (0) otherwise.
 */
package eu.peltelor.android.egeocompasspro;

import android.view.View;
import android.widget.Toast;

final class UnlockClickListener implements View.OnClickListener {
    final UnlockPrompt prompt;

    UnlockClickListener(UnlockPrompt unlockPrompt) {
        this.prompt = unlockPrompt;
    }

    @Override
    public final void onClick(View w) {
        this.prompt.unlockCode = this.prompt.codeEdit.getText().toString().trim();
        // The code is saved before the comparison, so a code that fails the check is stored too.
        this.prompt.database.updateSetting("UNLOCKING_KEY", this.prompt.unlockCode);
        if (this.prompt.expectedKey.equals(this.prompt.unlockCode)) {
            Toast.makeText(this.prompt.context, R.string.unlockprompt_unlocksuccess, Toast.LENGTH_LONG).show();
            this.prompt.setResult(-1);
        } else {
            Toast.makeText(this.prompt.context, R.string.unlockprompt_unlockfailed, Toast.LENGTH_LONG).show();
            this.prompt.setResult(0);
        }
        this.prompt.finish();
    }
}
