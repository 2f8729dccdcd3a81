/*
 * Holds the views of one coupon card, looked up by id once when the holder is created, so
 * CouponAdapter can fill them on every bind without searching the layout again.
 */
package ralrotra.it.miny.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ralrotra.it.miny.R;

public class CouponViewHolder extends RecyclerView.ViewHolder{
    CardView container;
    ImageView icon;
    FrameLayout foreground;
    TextView name;
    TextView secondary;
    TextView state;
    ImageView separator;

    public CouponViewHolder(View itemView) {
        super(itemView);

        container = (CardView) itemView.findViewById(R.id.card_container);
        icon = (ImageView) itemView.findViewById(R.id.icon);
        // CouponAdapter sets this frame's foreground to draw the expired overlay, and clears it on
        // other binds.
        foreground = (FrameLayout) itemView.findViewById(R.id.foregrounder);
        name = (TextView) itemView.findViewById(R.id.main_text);
        secondary = (TextView) itemView.findViewById(R.id.secondary_text);
        state = (TextView) itemView.findViewById(R.id.status_text);
        separator = (ImageView) itemView.findViewById(R.id.separator);
    }
}
