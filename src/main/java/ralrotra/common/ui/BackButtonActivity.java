/*
 * An activity that turns on the action bar's home/up button and finishes itself when that button
 * is pressed; page titles get their first letter capitalised.
 */
package ralrotra.common.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

@Deprecated
public class BackButtonActivity extends FragmentActivity {

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there is no action bar, getActionBar() returns null and the resulting exception is
        // swallowed, so the screen opens without an up button.
        try{
	        ActionBar actionBar = getActionBar();
	        actionBar.setHomeButtonEnabled(true);
	        actionBar.setDisplayHomeAsUpEnabled(true);
	    }
	    catch(NullPointerException e){
        }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
	    switch(item.getItemId()){
	        case android.R.id.home:
	            this.finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	public void setPageTitle(String pageTitle) {
		// Upper-cases only the first character, e.g. "settings" becomes "Settings"; an empty title
		// throws from charAt(0).
		setTitle(Character.toUpperCase(pageTitle.charAt(0)) + pageTitle.substring(1));
	}
}
