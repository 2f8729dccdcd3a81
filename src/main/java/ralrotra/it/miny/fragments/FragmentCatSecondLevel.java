/*
 * Shows one category's subcategories as an expandable list under the category's name and image,
 * all taken from a serialized Category in the fragment arguments. onViewCreated reads that
 * argument, fills the header and installs the inner adapter. The adapter renders each subcategory
 * as a colored group row and that subcategory's own subcategories as child rows. The adapter reads
 * the fragment's mParentCategory for its palette and the fragment's list view to expand and
 * collapse groups, so it is only built after mParentCategory is set. Taps hand navigation to the
 * app router, which opens a product list, a third-level screen or the contact section.
 */
package ralrotra.it.miny.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ralrotra.common.ui.ULog;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.pojos.Category;
import ralrotra.it.miny.utils.ImageUtils;
import ralrotra.it.miny.utils.MiNyAnalyticUtils;

public class FragmentCatSecondLevel extends MiNyBaseFragment {

    private static final String TAG = "FragmentCatSecondLevel";

    private ExpandableListView mExpandableListSubCategories;
    private TextView mTextViewParentCategoryName;
    private ImageView mImageViewParentCategory;
    private Category mParentCategory;

    private static final int FALLBACK_COLOR = R.color.contacts_color3;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_category_second_level, container, false);
        mExpandableListSubCategories = (ExpandableListView) layout.findViewById(R.id.subcategories_expandable_list);

        mTextViewParentCategoryName = (TextView) layout.findViewById(R.id.fragment_category_parent_category_name);
        mImageViewParentCategory = (ImageView) layout.findViewById(R.id.fragment_category_second_level_image);


        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // A missing key leaves mParentCategory null, so nothing below is bound and the header and
        // list stay empty.
        mParentCategory = (Category) getArguments().getSerializable("second_level_category");
        if(mParentCategory != null){
            // The adapter is attached only when there is at least one subcategory; otherwise the
            // list has no adapter and shows nothing.
            if(mParentCategory.getCategories() != null && mParentCategory.getCategories().size() > 0){
                mExpandableListSubCategories.setAdapter(new ExpandableListCategoriesAdapter(mParentCategory.getCategories()));
            }

            mTextViewParentCategoryName.setText(mParentCategory.getName());
            // Picasso is skipped for a null or empty URL; the grey drawable is shown both while
            // loading and when the download fails.
            if(mParentCategory.getDefault_image() != null && mParentCategory.getDefault_image().length() > 0){
                Picasso.with(getActivity())
                        .load(mParentCategory.getDefault_image())
                        .placeholder(ImageUtils.getGreyBackground(getActivity()))
                        .error(ImageUtils.getGreyBackground(getActivity()))
                        .into(mImageViewParentCategory);
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        MiNyAnalyticUtils.categoryScreen();
    }

    /**
     * Color used whenever the parent category gives no parseable palette; it is resolved through
     * the hosting activity, so the fragment must be attached.
     */
    public int fallbackColor(){
        return ContextCompat.getColor(getActivity(), R.color.contacts_color3);
    }

    /**
     * Groups are the parent's direct subcategories, and each group's children are that
     * subcategory's own subcategories.
     */
    class ExpandableListCategoriesAdapter extends BaseExpandableListAdapter{

        private List<Category> mCategories;

        private Context mContext;
        private LayoutInflater mInflater;

        /**
         * Palette parsed from the parent category's hex strings; it can end up shorter than the
         * source list, or empty, when entries fail to parse.
         */
        private List<Integer> mColors;
        /**
         * Fixed cycle of four colors for customer-service groups, consulted only when mColors is
         * non-empty.
         */
        private List<Integer> mCustomerServiceColors;

        public ExpandableListCategoriesAdapter(List<Category> categories) {

            // The context comes from the hosting activity, so the adapter must be created while
            // the fragment is attached.
            mContext = getActivity();
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mCategories = categories;

            mColors = new ArrayList<>();

            mCustomerServiceColors = new ArrayList<>();
            mCustomerServiceColors.add(mContext.getResources().getColor(R.color.contacts_color1));
            mCustomerServiceColors.add(mContext.getResources().getColor(R.color.contacts_color2));
            mCustomerServiceColors.add(mContext.getResources().getColor(R.color.contacts_color3));
            mCustomerServiceColors.add(mContext.getResources().getColor(R.color.contacts_color4));

            if(mParentCategory != null && mParentCategory.getColors() != null){
                for (String color : mParentCategory.getColors()) {
                    try{
                        // Entries are stored without the leading '#', which is added here before
                        // parsing; an entry that Color.parseColor rejects is logged and dropped,
                        // so later colors move down one index.
                        mColors.add(Color.parseColor("#"+color));
                    }catch (IllegalArgumentException e){
                        ULog.e(TAG, "Error parsing the color: #"+color);
                    }
                }
            }
        }

        @Override
        public int getGroupCount() {
            return mCategories.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group whose subcategory list is null reports zero children instead of throwing.
            return mCategories.get(groupPosition).getCategories() == null ? 0 : mCategories.get(groupPosition).getCategories().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mCategories.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mCategories.get(groupPosition).getCategories().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are the position inside the group, so they repeat across groups;
            // hasStableIds reports false.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

            // Recycled header rows are reused, and for a non-null group their color, text and
            // click listener are overwritten below.
            if(convertView == null){
                convertView =  mInflater.inflate(R.layout.subcategory_expandable_list_header_item, parent, false);
            }

            Category group;
            if (getGroup(groupPosition) != null){
                group = (Category) getGroup(groupPosition);
            }else {
                group = null;
            }

            if(group != null){
                //bind the views
                final int currentGroupColor = getCurrentGroupColor(groupPosition, group);
                convertView.findViewById(R.id.subcategories_item_expandable_header_colorable_layout).setBackgroundColor(currentGroupColor);
                TextView convertGroupViewTextView = (TextView) convertView.findViewById(R.id.subcategories_item_expandable_header_textview);

                convertGroupViewTextView.setText(group.getName());

                final Category currentCategory = group;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Ordinary groups with children toggle open, and ordinary groups without
                        // children open their product list. Customer-service groups never expand;
                        // they go to the contact section or a third-level screen.
                        if (!currentCategory.isCustomerServices()){

                            if(currentCategory.getCategories() != null && currentCategory.getCategories().size()>0){

                                // isExpanded is the value passed when this row was last bound, not
                                // a fresh query of the list.
                                if (isExpanded){
                                    mExpandableListSubCategories.collapseGroup(groupPosition);
                                }else {
                                    // Collapses every open group before expanding the tapped one,
                                    // so only that group stays open. getCount counts visible rows
                                    // including children, which is at least the group count, so
                                    // every group index is checked.
                                    for (int i = 0; i < mExpandableListSubCategories.getCount(); i++){
                                        if(mExpandableListSubCategories.isGroupExpanded(i)){
                                            mExpandableListSubCategories.collapseGroup(i);
                                        }
                                    }
                                    // The second argument animates the expansion.
                                    mExpandableListSubCategories.expandGroup(groupPosition, true);
                                }
                            }else{
                                App.getRouter().openProductCategory(mContext, currentCategory.getId(), currentGroupColor);
                            }
                        }else {
                            // A customer-service group counts as the contact entry when its id
                            // equals the decimal text of the section_contact resource id. Any
                            // other customer-service group opens the third-level screen with the
                            // row color.
                            if(currentCategory.getId().equals(String.valueOf(R.string.section_contact))){
                                App.getRouter().openSectionByTag(mContext, R.string.section_contact);
                            }else{
                                App.getRouter().openCategoryThirdLevel(mContext, currentCategory, currentGroupColor);
                            }
                        }

                    }
                });

            }

            return convertView;
        }

        private int getCurrentGroupColor(int groupPosition, Category currentCategory) {
            // With three parsed colors, ordinary group 4 gets mColors[4 % 3] = mColors[1], and
            // customer-service group 5 gets mCustomerServiceColors[5 % 4], the second fixed color.
            // With an empty palette, every group, customer-service or not, gets fallbackColor().
            return (mColors != null && mColors.size() != 0) ? (currentCategory.isCustomerServices() ? mCustomerServiceColors.get(groupPosition % mCustomerServiceColors.size()) : mColors.get(groupPosition % mColors.size())) : fallbackColor();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            if(convertView == null){
                convertView = mInflater.inflate(R.layout.subcategory_expandable_list_item, parent, false);

                // The theme's selectable-item background is applied to the inner layout once, when
                // the row is inflated, giving press feedback above the group color painted on the
                // outer view below; recycled rows keep it.
                TypedValue outValue = new TypedValue();
                mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                convertView.findViewById(R.id.subcategories_item_expandable_colorable_layout).setBackgroundResource(outValue.resourceId);
            }
            int currentChildColor;
            // Children take their group's palette entry by group index and never use the
            // customer-service colors; with two colors, every child in group 3 gets mColors[1].
            if (mColors.size() == 0){
                currentChildColor = fallbackColor();
            }else{
                currentChildColor = mColors.get(groupPosition%mColors.size());
            }
            convertView.setBackgroundColor(currentChildColor);


            Category child;
            if (getChild(groupPosition, childPosition) != null){
                child = (Category) getChild(groupPosition, childPosition);
            }else {
                child = null;
            }

            if(child != null){
                TextView convertChildViewTextView = (TextView) convertView.findViewById(R.id.subcategories_item_expandable_item_textview);
                convertChildViewTextView.setText(child.getName());

                final Category currentChildCategory = child;
                final int childColor = currentChildColor;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A child with its own subcategories goes to the contact section when its
                        // id matches the section_contact id text, and to a third-level screen
                        // otherwise. A leaf child opens its product list. Both paths pass the
                        // child row's color on.
                        if(currentChildCategory.getCategories() != null && currentChildCategory.getCategories().size() > 0){
                            if(currentChildCategory.getId().equals(String.valueOf(R.string.section_contact))){
                                App.getRouter().openSectionByTag(mContext, R.string.section_contact);
                            }else{
                                App.getRouter().openCategoryThirdLevel(mContext, currentChildCategory, childColor);
                            }
                        }else{
                            App.getRouter().openProductCategory(mContext, currentChildCategory.getId(), childColor);
                        }
                    }
                });
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true lets child rows be selected; taps themselves are handled by the
            // listeners set in getChildView.
            return true;
        }
    }

}
