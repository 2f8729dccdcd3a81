/*
 * Expandable menu adapter over a list of Category objects. Each top-level Category is a group, and
 * its getCategories() list gives the children. Group rows change background colour with their
 * expanded state. For groups that have sub-categories, the same state is also pushed to the
 * indicator drawable and the row background. Null lists count as empty, and ids are plain
 * positions.
 */
package ralrotra.it.miny.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallara.advadapters.widget.PatchedExpandableListAdapter;

import java.util.List;

import ralrotra.it.miny.R;
import ralrotra.it.miny.pojos.Category;

public class SecondaryMenuAdapter extends PatchedExpandableListAdapter {
    private static final String TAG = "SecondaryMenuAdapter";
    private List<Category> items;

    private static final int[] EMPTY_STATE_SET = {};
    private static final int[] GROUP_EXPANDED_STATE_SET =
            {android.R.attr.state_expanded};
    /**
     * Indexed by expansion: 0 is the collapsed (empty) state set and 1 is the expanded one,
     * applied to the indicator and the background in getGroupView.
     */
    private static final int[][] GROUP_STATE_SETS = {
            EMPTY_STATE_SET, // 0
            GROUP_EXPANDED_STATE_SET // 1
    };

    public SecondaryMenuAdapter(Context activity, List<Category> items) {
        super(activity);
        this.items = items;
    }

    @NonNull
    @Override
    public View getChildView(@NonNull LayoutInflater layoutInflater, int groupPosition, int childPosition, boolean isLastChild, View convertView, @NonNull ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.secondary_menu_subitem, viewGroup, false);
        }
        TextView txt_label = (TextView) convertView.findViewById(R.id.txt_label);
        Category item = (Category) getChild(groupPosition, childPosition);
        txt_label.setText(item.getName());
        return convertView;
    }

    @NonNull
    @Override
    public View getGroupView(@NonNull LayoutInflater layoutInflater, int groupPosition, boolean isExpanded, View convertView, @NonNull ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.secondary_menu_item, viewGroup, false);
        }

        // Set on every call because a recycled row may come from a group in the other state.
        if (isExpanded)
            convertView.setBackgroundColor(getContext().getResources().getColor(R.color.secondary));
        else
            convertView.setBackgroundColor(getContext().getResources().getColor(R.color.primary));

        TextView txt_label = (TextView) convertView.findViewById(R.id.txt_label);
        Category item = (Category) getGroup(groupPosition);
        txt_label.setText(item.getName());
        ImageView indicator = (ImageView) convertView.findViewById(R.id.group_indicator);

        Drawable drawable = indicator.getDrawable();

        // INVISIBLE rather than GONE keeps the indicator's space, so labels stay aligned whether
        // or not a group has sub-categories.
        if (item.getCategories() == null || item.getCategories().size() == 0) {
            indicator.setVisibility(View.INVISIBLE);
        } else {
            indicator.setVisibility(View.VISIBLE);
            int index;
            if (!isExpanded) {
                index = 0;
            } else {
                index = 1;
            }
            // Setting the state set lets a state-dependent drawable pick its collapsed or expanded
            // image.
            drawable.setState(GROUP_STATE_SETS[index]);
            convertView.getBackground().setState(GROUP_STATE_SETS[index]);
        }

        return convertView;
    }

    @Override
    public int getGroupCount() {
        // A null list gives zero groups instead of failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null sub-list counts as zero children.
        return items.get(groupPosition).getCategories() != null ? items.get(groupPosition).getCategories().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Assumes the sub-list is non-null, which holds for any group whose getChildrenCount is
        // above zero.
        return items.get(groupPosition).getCategories().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child's position is used, so children of different groups share the ids 0, 1, 2
        // and so on.
        return childPosition;
    }
}
