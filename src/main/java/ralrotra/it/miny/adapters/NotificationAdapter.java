/*
 * Lists notifications in rows built from the push_row layout, recycling each row through a
 * ViewHolder kept in the view's tag. Each row shows the push message and marks unread entries with
 * a visible left indent.
 */
package ralrotra.it.miny.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import ralrotra.it.miny.R;
import ralrotra.it.miny.data.Notification;

public class NotificationAdapter extends ArrayAdapter<Notification> {
	
	private LayoutInflater mInflater;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if(convertView==null)
			{
				convertView = mInflater.inflate(R.layout.push_row, parent, false);
				vh = ViewHolder.create((RelativeLayout)convertView);
				convertView.setTag(vh);
		
			}
			else
			{
			vh = (ViewHolder)convertView.getTag();
				
			}
			
			Notification item = getItem(position);
			vh.promoTitle.setText(item.getPush().getMessage());
			// A read value of 0 means unread. Any other value hides the indent with INVISIBLE
			// rather than GONE, so the indent keeps its space in the row either way.
			if (item.getRead() == 0) {
				vh.leftIndent.setVisibility(View.VISIBLE);
			}
			else {
				vh.leftIndent.setVisibility(View.INVISIBLE);
			}
			return vh.message_row_root_layout;
		}
		
		public NotificationAdapter(Context ctx, List<Notification> objects) {
			// Resource id 0 is passed because getView inflates push_row itself and never uses the
			// base class's item layout.
			super(ctx, 0, objects);
			mInflater = LayoutInflater.from(ctx);
		}
		
		public NotificationAdapter(Context context, Notification[] objects) {
			super(context, 0, objects);
			mInflater = LayoutInflater.from(context);
		}
		
		
		private static class ViewHolder {
			public final RelativeLayout message_row_root_layout;
			public final View leftIndent;
			public final TextView promoTitle;

			private ViewHolder(RelativeLayout l, View i, TextView t) {
				message_row_root_layout = l;
				leftIndent = i;
				promoTitle=t;
			}

			/**
			 * Looks up the indent and title views once per inflated row, so later binds read them
			 * from the holder instead of searching the view tree.
			 */
			public static ViewHolder create(RelativeLayout l) {
				View lIndent = l.findViewById(R.id.left_indent);
				TextView pTitle = (TextView) l.findViewById(R.id.promo_title);
				return new ViewHolder(l, lIndent,pTitle);
			}
		}
}
