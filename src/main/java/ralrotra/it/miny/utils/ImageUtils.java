/*
 * Lazily creates and caches two ColorDrawables from color resources, returning the same instance
 * on every later call.
 */
package ralrotra.it.miny.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;

import ralrotra.it.miny.R;

public class ImageUtils {

   /**
    * After the first call the context argument is ignored, and every caller shares one drawable
    * instance, so a change made to it, such as setAlpha, shows everywhere it is used.
    */
   private static ColorDrawable mGreyBackground = null;
   private static ColorDrawable mBlackBackground = null;

   public static ColorDrawable getGreyBackground(@NonNull Context context) {
      if (mGreyBackground == null)
         mGreyBackground = new ColorDrawable(context.getResources().getColor(R.color.light_grey_background));
      return mGreyBackground;
   }

   public static ColorDrawable getBlackBackground(@NonNull Context context) {
      if (mBlackBackground == null)
         mBlackBackground = new ColorDrawable(context.getResources().getColor(R.color.primary));
      return mBlackBackground;
   }
}
