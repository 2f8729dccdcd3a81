/*
 * A ViewPager that can drive optional previous and next buttons named by layout attributes. The
 * constructor reads the two resource ids, and onAttachedToWindow finds the buttons in the parent
 * view and hides them. initButtons then shows or hides each button as pages are selected, and
 * clicks move one page. Wiring needs both the buttons and an adapter, so it happens in whichever
 * of onAttachedToWindow and setAdapter runs second.
 */
package ralrotra.common.ui.images;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import ralrotra.common.R;
import ralrotra.common.ui.ULog;

public class UCarousel extends ViewPager {
	
	private static final String TAG = "UCarousel";
	
	/**
	 * Resource ids from the btnPrev and btnNext attributes. A value of 0 means the attribute was
	 * absent, and both ids must be non-zero for the buttons to be used.
	 */
	int btnPrevId;
	int btnNextId;
	View btnPrev;
	View btnNext;
	
	public UCarousel(Context context) {
		super(context);
	}
	
	public UCarousel(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UCarousel);
		btnPrevId = typedArray.getResourceId(R.styleable.UCarousel_btnPrev, 0);
		btnNextId = typedArray.getResourceId(R.styleable.UCarousel_btnNext, 0);
		typedArray.recycle();

	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
        View parent = (View) getParent();
        if (parent == null) ULog.e(TAG, "parent is null");
        
        if (btnPrevId != 0 && btnNextId != 0) {
        	btnPrev = parent.findViewById(btnPrevId);
        	btnNext = parent.findViewById(btnNextId);
        	
        	btnPrev.setVisibility(GONE);
        	btnNext.setVisibility(GONE);
        	// an adapter set before attaching is wired to the buttons now
        	if (getAdapter() != null)
        		initButtons();
        }
    }
	
	/**
	 * Buttons are found in onAttachedToWindow, which wires them to an adapter set before
	 * attaching.
	 */
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		if (btnPrev != null && btnNext != null && adapter != null)
			initButtons();
	}
	
	private void initButtons() {
    	addOnPageChangeListener(new SimpleOnPageChangeListener() {
    		@Override
    		public void onPageSelected(int position) {
    			// With a count of 3: position 2 hides next, position 0 hides prev, and position 1
    			// shows both.
    			if (position == getAdapter().getCount() - 1)
    				btnNext.setVisibility(GONE);
    			else
    				btnNext.setVisibility(VISIBLE);
    			
    			if (position == 0)
    				btnPrev.setVisibility(GONE);
    			else
    				btnPrev.setVisibility(VISIBLE);
    		}
    	});

    	// The first page shows the next button whenever there is a second page, as onPageSelected does.
    	if (getAdapter().getCount() > 1) {
    		btnNext.setVisibility(VISIBLE);
    	}

    	btnNext.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// ViewPager's setCurrentItem clamps the index to the adapter's range, so a click
    			// at either end stays on the same page.
    			setCurrentItem(getCurrentItem() + 1);
    		}
    	});

    	btnPrev.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			setCurrentItem(getCurrentItem() - 1);
    		}
    	});
    }

}
