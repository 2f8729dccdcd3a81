package ralrotra.common.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Keeps one toast at a time so new messages replace the old one instead of queuing.
 */
public class UToast {
	private final static String TAG = "UToast";
	private static Toast mToast;
	
	public static void show(Context context, String message, boolean showShort){
		// Cancels the previous toast first so the new message appears right away; a text toast has
		// no view since Android 11, so isShowing() cannot tell whether it is still on screen.
		if(mToast != null)
			mToast.cancel();
		
        if (showShort) {
			mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		} else {
			mToast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		}
        
        mToast.show();
	}
	
	public static void show(Context context, int resource, boolean showShort){
        UToast.show(context, context.getString(resource), showShort);
	}
	
	public static void show(Context context, String message){
		UToast.show(context, message, false);
	}
	
	public static void show(Context context, int resource){
		UToast.show(context, context.getString(resource), false);
	}
	
	/**
	 * Treats a toast without a view, or with an invisible or gone view, as not showing.
	 */
	public static boolean isShowing(){
		if(mToast == null)
			return false;
		else if(mToast.getView() == null)
			return false;
		else if(mToast.getView().getVisibility() == View.INVISIBLE)
			return false;
		else if(mToast.getView().getVisibility() == View.GONE)
			return false;
		else
			return true;
	}
	
	/**
	 * Drops the message if another toast is already visible.
	 */
	public static void showIfNoOther(Context context, String message, boolean showShort){
		if(!UToast.isShowing())
			UToast.show(context, message, showShort);
	}
	
	public static void cancel(){
		if(mToast != null)
			mToast.cancel();
	}
}
