/*
 * Cursor adapter for the project spinner that uses the standard spinner layout but hides row 0
 * from the open drop-down list. getView is not overridden, so the closed spinner can still show
 * row 0 while the user can pick only the other rows.
 */
package eu.peltelor.android.egeocompasspro;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

final class ProjectSpinnerAdapter extends SimpleCursorAdapter {
    final ProjectPrompt prompt;

    ProjectSpinnerAdapter(ProjectPrompt projectPrompt, Context context, Cursor cursor, String[] strArr, int[] iArr) {
        super(context, android.R.layout.simple_spinner_item, cursor, strArr, iArr);
        this.prompt = projectPrompt;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        View dropDownView;
        // Row 0 gets a fresh zero-height TextView instead of a bound row.
        if (position == 0) {
            // The first entry is hidden from the drop-down list
            TextView hiddenView = new TextView(this.prompt.getBaseContext());
            dropDownView = hiddenView;
            hiddenView.setHeight(0);
            // Together with a height of 0, GONE keeps row 0 out of the open list.
            hiddenView.setVisibility(View.GONE);
        } else {
            // Passing null rather than convertView keeps a recycled hidden row from being reused
            // for a real entry.
            dropDownView = super.getDropDownView(position, null, parent);
        }
        // Runs for every row built, so the list never shows a vertical scrollbar.
        parent.setVerticalScrollBarEnabled(false);
        return dropDownView;
    }
}
