/*
 * Binds a list of MenuItem objects to list rows. Each row is inflated from other_menu_item once,
 * and its icon and name views are cached in a ViewHolder stored as the row's tag. A recycled row
 * reuses that holder, so only the image resource and the text are set again for each position.
 */
package jp.dordalor.sanseido.cssd.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.dordalor.sanseido.cssd.R;

public class MenuItemAdapter extends ArrayAdapter<MenuItem> {

    private static class ViewHolder {
        ImageView menuIcon;
        TextView menuName;
    }

    private final Context context;
    private LayoutInflater inflater;
    private ArrayList<MenuItem> items;

    public MenuItemAdapter(Context context, ArrayList<MenuItem> items) {
        super(context, R.layout.other_menu_item, items);
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        ViewHolder menuViews = new ViewHolder();
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.other_menu_item, parent, false);
            menuViews.menuIcon = (ImageView)rowView.findViewById(R.id.menu_icon);
            menuViews.menuName = (TextView)rowView.findViewById(R.id.menu_name);
            rowView.setTag(menuViews);
        }
        else {
            // The cast assumes any recycled row was inflated by this method, since only those rows
            // carry a ViewHolder tag.
            menuViews = (ViewHolder)rowView.getTag();
        }
        // Reads from the list given to the constructor, so a position outside that list makes get
        // throw.
        menuViews.menuIcon.setImageResource(items.get(position).getMenuIcon());
        menuViews.menuName.setText(items.get(position).getMenuName());
        return rowView;
    }
}
