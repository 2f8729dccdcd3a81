/*
 * A fragment activity that drives a left navigation drawer whose list items are section names.
 * Choosing an item, by a real tap or through openSection, closes the drawer and then, after a
 * short delay, passes the name to the subclass's addSectionFragment. Setup must run as init, then
 * initDrawerButton, then setMenu, because each uses views or the toggle created by the one before.
 * The section names and the back stack are static, so every instance shares them. On a tablet in
 * landscape the drawer can be pinned open, and the content can slide along with the drawer.
 */
package ralrotra.common.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Stack;

@Deprecated
public abstract class DrawerMenuActivity extends FragmentActivity implements PreloaderInterface {
	private static String TAG = "DrawerMenuActivity";
	/**
	 * These are shared across instances; currentSection is read by reload and onResume but is not
	 * assigned in this class.
	 */
	protected static String oldSection, currentSection;
	protected static Stack<String> customBackStack = new Stack<String>();

	protected DrawerLayout drawerLayout;
	private ListView drawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	protected int homeRes, container2Res;
	protected FrameLayout container;
	View btn_drawer;
	/**
	 * Starts true, so the first onResume only clears it instead of reopening a section.
	 */
	protected boolean sharing = true;
	/**
	 * Set by openSection before its simulated click and cleared once the delayed section load has
	 * run.
	 */
	protected boolean simulatedTap = false;
	
	protected boolean drawerOpened = false;
	private String[] menuItems;

	public void reload() {
		openSection(currentSection);
	}
	
	public void hideKeyboard(){
		try{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        // getCurrentFocus() is null when no view has focus; that exception is caught and
	        // printed.
	        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The last offset applied by the pre-Honeycomb animation path, used as the start of the next
	 * zero-length animation.
	 */
	private float lastTranslate = 0.0f;
	private boolean blockOnTabletLandscape = false;
	private boolean traslateContent = false;
	protected abstract void addSectionFragment(String _section);
	
	/**
	 * Finds the views that initDrawerButton and setMenu rely on, so it must be called before
	 * either.
	 */
	protected void init(boolean _traslateContent, int _homeRes, int _drawerLayoutRes, int _drawerListView, int _containerRes, int _container2Res){
		traslateContent = _traslateContent;
		homeRes = _homeRes;
		drawerLayout = (DrawerLayout) findViewById(_drawerLayoutRes);
		drawerList = (ListView) findViewById(_drawerListView);
		container = (FrameLayout) findViewById(_containerRes);
		container2Res = _container2Res;
	}
	
	protected void initDrawerButton(int _mainRes, int _openRes, int _closeRes, int _btnDrawerRes){		
		btn_drawer = findViewById(_btnDrawerRes);
		// The open and close callbacks keep drawerOpened current, and both the drawer button and
		// onBackPressed rely on it.
		mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, _mainRes, _openRes, _closeRes)
		{public void onDrawerClosed(View view){
				drawerOpened = false;
			 	super.onDrawerClosed(view);
			 	invalidateOptionsMenu(); }
			
		 	public void onDrawerOpened(View drawerView){
		 		drawerOpened = true;
		 		super.onDrawerOpened(drawerView);
		 		invalidateOptionsMenu(); }
		 	
			public void onDrawerSlide(View drawerView, float slideOffset){
				if(traslateContent){
					// The content shifts by the list width times the open fraction, e.g. a 300 px
					// list at offset 0.5 moves it 150 px.
					float moveFactor = (drawerList.getWidth() * slideOffset);
					if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						container.setTranslationX(moveFactor);
					} else{
						// Older platforms lack setTranslationX, so a zero-length animation with
						// fill-after holds the content at the new offset.
						TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
						anim.setDuration(0);
						anim.setFillAfter(true);
						container.startAnimation(anim);
						lastTranslate = moveFactor;
					}
				}
			}
		};

		drawerLayout.setDrawerListener(mDrawerToggle);
		
		btn_drawer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(drawerOpened)
					drawerLayout.closeDrawers();
				else
					drawerLayout.openDrawer(Gravity.LEFT);
			}
		});
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Phones are locked to portrait; tablets may rotate.
		if(!isTablet())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	public void openPreloader(){}
	
	public void closePreloader() {}
	
	public void setMenu(String[] _menuArray, String _currentSection, ArrayAdapter<String> _navigationDraweradapter){
		setMenu(_menuArray, _currentSection, _navigationDraweradapter, false);
	}
	
	/**
	 * Needs init and initDrawerButton first, and ends by opening _currentSection, so that name has
	 * to be in _menuArray.
	 */
	public void setMenu(String[] _menuArray, String _currentSection, ArrayAdapter<String> _navigationDraweradapter, boolean _fixOnTabletLandscape){
		blockOnTabletLandscape = _fixOnTabletLandscape;

		menuItems = _menuArray;

		drawerList.setAdapter(_navigationDraweradapter); 
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				int delay = 0;
				if(drawerLayout.getDrawerLockMode(Gravity.LEFT) != DrawerLayout.LOCK_MODE_LOCKED_OPEN){ //nel caso non sia forzatamente aperto
					drawerLayout.closeDrawers();
					// Waits 275 ms after closing the drawer before loading; a drawer pinned open
					// loads at once.
					delay = 275;
				}

				ULog.d(TAG, "drawer item tapped " + position + " " + menuItems[position]);
				Handler myHandler = new Handler();
				myHandler.postDelayed(new Runnable(){
					@Override
					public void run() {
						addSectionFragment(menuItems[position]);
						simulatedTap = false;
					}   
				}, delay);  		        
			}
		});

		drawerLayout.setDrawerListener(mDrawerToggle);
		
		if(traslateContent) 
			drawerLayout.setScrimColor(Color.TRANSPARENT);
		// A tablet already in landscape is pinned open now, not only after a configuration change.
		if(blockOnTabletLandscape)
			impostaDrawer(getResources().getConfiguration());

		openSection(_currentSection);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		try{
			mDrawerToggle.syncState();
		}
		catch(Exception exc){
			exc.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is reported as handled, whether or not the toggle consumed it.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return true;
	}

	public void openSection(String _currentSection){
		simulatedTap = true;
		// Looks up the position by name; with duplicate names the first match wins.
		int index = Arrays.asList(menuItems).indexOf(_currentSection);

		// The simulated click runs the listener set in setMenu, so it takes the same
		// close-and-delay path as a real tap.
		drawerList.performItemClick(
				drawerList.getChildAt(index),
				index,
				drawerList.getItemIdAtPosition(index));
	}

	public abstract boolean isTablet();

	@Override
	public void onBackPressed(){
		// An open drawer is closed first. Otherwise, with two or more entries, the top one is
		// dropped and the one beneath is popped and reopened; with fewer, the activity finishes.
		if(drawerOpened){
			drawerLayout.closeDrawers();
		}
		else if(customBackStack.size() > 1){
			customBackStack.pop();
			this.openSection(customBackStack.pop());
		}
		else{
			finish();
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		// After the first resume, each return to the activity reloads the current section.
		if(!sharing){
			openSection(currentSection);
		}
		else{
			sharing = false;
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(blockOnTabletLandscape)
			impostaDrawer(newConfig);
	}
	
	/**
	 * On a tablet in landscape the drawer is locked open and its button hidden; in any other case
	 * it is unlocked, the button is shown and the drawers are closed.
	 */
	private void impostaDrawer(Configuration _config){
		if(_config.orientation == Configuration.ORIENTATION_LANDSCAPE &&
			isTablet()){
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
			drawerLayout.requestDisallowInterceptTouchEvent(false);
			btn_drawer.setVisibility(View.GONE);
		}
		else{
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			drawerLayout.requestDisallowInterceptTouchEvent(true);
			btn_drawer.setVisibility(View.VISIBLE);
			drawerLayout.closeDrawers();
			ULog.d(TAG, "Dovrei aver chiuso i drawers");
		}
	}

}
