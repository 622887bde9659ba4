package android.seattletimes.com.seattletimesmobile.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.seattletimes.android.SeattleTimesMobileNews.R;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter for the navigation drawer. Each group is a section name, and its children are the
 * strings stored under that name in the map. Group rows and child rows are inflated from separate
 * layouts.
 */
public class DrawerListAdapter extends BaseExpandableListAdapter {

  private Context context;
  private List<String> groups;
  private HashMap<String, List<String>> children;

  public DrawerListAdapter(
      Context context,
      ExpandableListView expandableListView,
      List<String> sectionNames,
      HashMap<String, List<String>> listChildData) {
    this.context = context;
    // Both collections are kept by reference, so later changes to them show on the next redraw.
    // Every group name needs a key in the children map, or the child lookups below throw
    // NullPointerException.
    this.groups = sectionNames;
    this.children = listChildData;
  }

  /**
   * Returns the child at the specified position in the group at the specified position.
   *
   * @param groupPosition the position of the group that contains the childPosition child
   * @param childPosition the position of the child within the group
   * @return object representing the child at the specified child position within the group at the
   * specified group position
   */
  @Override
  public Object getChild(int groupPosition, int childPosition) {
    String key = this.groups.get(groupPosition);
    return children.get(key).get(childPosition);
  }

  /**
   * Get the row ID for the child
   *
   * @param groupPosition the position of the group that contains the child
   * @param childPosition the position of the child within the group
   * @return the row ID of the child
   */
  @Override
  public long getChildId(int groupPosition, int childPosition) {
    // Ids are unique only within a group, because the first child of every group gets 0. This
    // matches hasStableIds returning false.
    return childPosition;
  }

  /**
   * Get a View that displays the child at the specified position in the group at the specified
   * position. Return the view for the child.
   *
   * @param groupPosition the position of the group that contains the child
   * @param childPosition the position of the child within the group for which the View is returned
   * @param isLastChild   Whether the child is the last child within the group
   * @param convertView   the old view to reuse, if possible. You should check that this view is
   *                      non-null and of an appropriate type before using. If it is not possible
   *                      to convert this view to display the correct data, this method can create a
   *                      new view.
   * @param parent        the parent that this view will eventually be attached to
   * @return a view that displays the child at the specified position in the group at the specified
   * position
   */
  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    final String child = (String) getChild(groupPosition, childPosition);

    LayoutInflater inflater;
    if (convertView == null) {
      inflater =
          (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.drawer_list_item, parent, false);
    }

    TextView txtListChild = (TextView) convertView
        .findViewById(R.id.lblListItem);
    txtListChild.setText(child);

    return convertView;
  }

  /**
   * @param groupPosition the position of the group for which the children count should be returned
   * @return the number of children in the specified group
   */
  @Override
  public int getChildrenCount(int groupPosition) {
    // A group with no entry in the map fails here with NullPointerException instead of counting as
    // zero children.
    return this.children.get(this.groups.get(groupPosition)).size();
  }

  /**
   * Get the data associated with the specified group position
   *
   * @param groupPosition the position of the group
   * @return the data of the specified group
   */
  @Override
  public Object getGroup(int groupPosition) {
    return this.groups.get(groupPosition);
  }

  /**
   * @return the number of groups
   */
  @Override
  public int getGroupCount() {
    return this.groups.size();
  }

  /**
   * @param groupPosition the position of the group
   * @return the row ID of the group, which is the position
   */
  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  /**
   * Return a {@link View} for a group
   *
   * @param groupPosition the position of the group for which the View is returned
   * @param isExpanded    Whether the group is expanded or collapsed
   * @param convertView   the old view to reuse, if possible. You should check that this view is
   *                      non-null and of an appropriate type before using. If it is not possible
   *                      to convert this view to display the correct data, this method can create a
   *                      new view.
   * @param parent        the parent that this view will eventually be attached to
   * @return a view that displays the given group
   */
  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    String headerTitle = (String) getGroup(groupPosition);

    LayoutInflater inflater;
    if (convertView == null) {
      inflater =
          (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.drawer_list_group, parent, false);
    }

    ImageView indicator = (ImageView) convertView.findViewById(R.id.group_indicator);
    // Groups with zero or one child get no arrow. Both branches set visibility because a recycled
    // view keeps the state of the row it last showed.
    if (getChildrenCount(groupPosition) <= 1) {
      indicator.setVisibility(View.GONE);
    } else {
      indicator.setVisibility(ImageView.VISIBLE);
      indicator.setImageResource(isExpanded ? R.drawable.ic_keyboard_arrow_up
          : R.drawable.ic_keyboard_arrow_down);
      // The tint is set again on every bind so a recycled view always shows the same color.
      indicator.setColorFilter(ContextCompat.getColor(context, R.color.mid_light_gray), PorterDuff.Mode.SRC_ATOP);
    }

    ImageView headerIcon = (ImageView) convertView
        .findViewById(R.id.group_icon);
    headerIcon.setImageResource(getGroupIcon(groupPosition));

    TextView lblListHeader = (TextView) convertView
        .findViewById(R.id.group_heading);
    // With a null typeface, the BOLD style picks the default bold face.
    lblListHeader.setTypeface(null, Typeface.BOLD);
    lblListHeader.setText(headerTitle);

    return convertView;
  }

  /**
   * Maps a group position to its icon. Position 0 and any position above 9 get the default
   * reading-list icon, so reordering the groups list changes which icon each section shows.
   */
  private int getGroupIcon(int groupPosition) {
    switch (groupPosition) {
      case 1: {
        return R.drawable.local_on_grey_48dp;
      }
      case 2: {
        return R.drawable.biztech_grey_48dp;
      }
      case 3: {
        return R.drawable.sports_grey_48dp;
      }
      case 4: {
        return R.drawable.nationworld_grey_48dp;
      }
      case 5: {
        return R.drawable.opinion_grey_48dp;
      }
      case 6: {
        return R.drawable.entertainment_grey_48dp;
      }
      case 7: {
        return R.drawable.life_grey_48dp;
      }
      case 8: {
        return R.drawable.pnwmagazine_grey_48dp;
      }
      case 9: {
        return R.drawable.ic_public_explore_600_24dp;
      }
      default: {
        return R.drawable.readinglist_grey_48dp;
      }
    }
  }


  /**
   * Indicates whether the child and group IDs are stable across changes to the underlying data.
   *
   * @return whether or not the same ID always refers to the same object
   */
  @Override
  public boolean hasStableIds() {
    return false;
  }

  /**
   * Whether the child at the specified position is selectable.
   *
   * @param groupPosition the position of the group that contains the child
   * @param childPosition the position of the child within the group
   * @return whether the child at the specified position is selectable
   */
  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }
}
