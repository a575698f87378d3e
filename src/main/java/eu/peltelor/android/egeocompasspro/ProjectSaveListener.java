/*
 * Saves the text typed in the project prompt as the DATA_PROJECT setting, then closes the prompt
 * with RESULT_OK.
 */
package eu.peltelor.android.egeocompasspro;

import android.app.Activity;
import android.view.View;

final class ProjectSaveListener implements View.OnClickListener {
    final ProjectPrompt prompt;

    ProjectSaveListener(ProjectPrompt projectPrompt) {
        this.prompt = projectPrompt;
    }

    @Override
    public final void onClick(View w) {
        // Quotes and semicolons are removed before trimming, e.g. ' "A;1" ' becomes "A1".
        this.prompt.selectedProject = this.prompt.projectEdit.getText().toString().replace("\"", "").replace(";", "").trim();
        this.prompt.database.updateSetting("DATA_PROJECT", this.prompt.selectedProject);
        this.prompt.database.helper.close();
        this.prompt.setResult(Activity.RESULT_OK);
        this.prompt.finish();
    }
}
