/*
 * Shows a screen where the user types or picks the current project. The text field is prefilled
 * with the DATA_PROJECT setting, and a spinner lists the project names already present in the
 * measurements table. Picking an item is handled by ProjectSelectionListener and the OK button by
 * ProjectSaveListener, both reading this activity's package-visible fields. BACK is swallowed, so
 * OK is the only way out.
 */
package eu.peltelor.android.egeocompasspro;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import eu.peltelor.android.egeocompasspro.settings.MeasurementDatabase;

/**
 * Prompt for choosing the current project. It is left by pressing the OK Button.
 */
public class ProjectPrompt extends Activity{
	
	MeasurementDatabase database;
	EditText projectEdit;	
	private Spinner projectSpinner;
	String selectedProject;
	private String currentProject;
	private final String tag = "ProjectPrompt";
	
	public boolean cancelable = true;
	
	/**
	 * Creates a new empty ProjectPrompt object.
	 */
	public ProjectPrompt() {
		database = new MeasurementDatabase(this);
	}
	
	/**
	 * Sets up the project field and the spinner of existing projects.
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_dialog);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		projectEdit = (EditText) findViewById(R.id.ProjectEditText);
		currentProject = database.getSetting("DATA_PROJECT");
		projectEdit.setText(currentProject);
		
		projectSpinner = (Spinner) findViewById(R.id.projectSpinner);
		database.open();
		// The first SELECT adds one blank row, and UNION drops duplicates so it appears only once;
		// every row gets _id '0' because a cursor adapter needs an _id column. The blank row sorts
		// ahead of names that start with letters or digits. Both halves read from measurements, so
		// an empty table yields no rows at all.
		Cursor cursor = database.database.rawQuery( "SELECT '0' AS _id, '          ' AS project FROM measurements UNION SELECT DISTINCT '0' AS _id,project FROM measurements ORDER BY project", null );
		// The activity closes the cursor when it is destroyed.
		startManagingCursor(cursor);
		// With no rows the spinner is hidden and only the text field can set the project.
		if ( cursor.getCount() > 0 ) {
			String[] from = new String[] { "project" };
			int[] to = new int[] { android.R.id.text1 };
			SimpleCursorAdapter projectsadapter = new ProjectSpinnerAdapter( this, this, cursor, from, to );		
			projectsadapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
			projectSpinner.setAdapter(projectsadapter);
			projectSpinner.setOnItemSelectedListener( new ProjectSelectionListener(this));	    				
		} else {
			projectSpinner.setVisibility( Spinner.GONE );
		}
		
      	Button okButton = (Button) findViewById(R.id.OKButton);
		okButton.setText(R.string.prompt_project_okbutton);
		okButton.setOnClickListener(new ProjectSaveListener(this));
	}
	
	
	/**
	 * Consumes the BACK button so the prompt is only left with the OK button.
	 * {@inheritDoc}
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) 
    {
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{ 
			return true; 
	     }	        	 
		return super.onKeyDown(keyCode, msg);
    }
	

	
}
