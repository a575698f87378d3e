/*
 * Copies the trimmed text of the chosen spinner entry into the project text field.
 */
package eu.peltelor.android.egeocompasspro;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class ProjectSelectionListener implements AdapterView.OnItemSelectedListener {
    final ProjectPrompt prompt;

    ProjectSelectionListener(ProjectPrompt projectPrompt) {
        this.prompt = projectPrompt;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        // cancelable works as a one-shot flag: the first selection after it is set only clears it
        // and leaves the field unchanged.
        if (this.prompt.cancelable) {
            this.prompt.cancelable = false;
            return;
        }
        this.prompt.projectEdit.setText(((String) ((TextView) view).getText()).trim());
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
