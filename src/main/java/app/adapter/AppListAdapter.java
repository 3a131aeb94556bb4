/*
 * Feeds a ListView with one row per AppInfo. Each row shows the app's icon, its name, and an
 * on/off switch image chosen from the entry's selected flag. A new row is inflated and sized only
 * when the list passes no view to reuse. Its child views are kept in an AppViewHolder stored as
 * the row's tag, so reused rows skip the lookups. The list given to the constructor is held by
 * reference, so later changes to it are read on the next getCount or getView.
 */
package app.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.AppInfo;
import app.util.DrawableCache;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter {

    /**
     * Backing list. getCount calls size() on it directly, so it must be non-null while the adapter
     * is attached.
     */
    ArrayList<AppInfo> apps;
    private Context context;

    public AppListAdapter(Context context, ArrayList<AppInfo> apps) {
        this.apps = apps;
        this.context = context;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        if (apps != null) {
            return apps.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot in the list, not a particular app.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppInfo app = (AppInfo) getItem(position);
        AppViewHolder holder;
        if (convertView == null) {
            holder = new AppViewHolder();
            // Fresh row: the sizes below are scaled from the screen size against a 375 by 667
            // reference layout. They are computed once per inflated row and kept when the row is
            // reused.
            convertView = View.inflate(context, R.layout.app_item, null);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            holder.icon = convertView.findViewById(R.id.app_item_icon);
            // The icon is a square 33/375 of the screen width. On a 1080-pixel-wide screen that is
            // 1080*33/375 = 95 pixels, since integer division drops the fraction.
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(screenWidth * 33 / 375,
                    screenWidth * 33 / 375);
            iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Left margin is 15/375 of the width; top and bottom margins are 10/667 of the height.
            // On a 1920-pixel-tall screen, 1920*10/667 = 28 pixels.
            iconParams.setMargins(screenWidth * 15 / 375, screenHeight * 10 / 667, 0, screenHeight * 10 / 667);
            holder.icon.setLayoutParams(iconParams);

            holder.name = convertView.findViewById(R.id.app_item_name);
            RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(screenWidth * 180 / 375,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            nameParams.setMargins(screenWidth * 20 / 375, 0, 0, 0);
            // The name is placed to the right of the icon and takes 180/375 of the screen width,
            // with a 20/375 gap.
            nameParams.addRule(RelativeLayout.RIGHT_OF, R.id.app_item_icon);
            nameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            holder.name.setTextSize(14);
            holder.name.setLayoutParams(nameParams);
            holder.name.setTextColor(0xff000000);

            holder.switchIcon = convertView.findViewById(R.id.app_item_switch);
            // The switch image is 38 by 20 reference units, pinned to the right edge with a 15/375
            // margin.
            RelativeLayout.LayoutParams switchParams = new RelativeLayout.LayoutParams(screenWidth * 38 / 375,
                    screenWidth * 20 / 375);
            switchParams.setMargins(0, 0, screenWidth * 15 / 375, 0);
            switchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            switchParams.addRule(RelativeLayout.CENTER_VERTICAL);
            holder.switchIcon.setLayoutParams(switchParams);

            convertView.setTag(holder);
            // The icon is tagged with the bound AppInfo in both branches, so a recycled row's icon
            // refers to the app it now shows.
            holder.icon.setTag(app);
        } else {
            holder = (AppViewHolder) convertView.getTag();
            holder.icon.setTag(app);
        }

        // These setters run on every call, new or recycled, so a reused row never keeps the
        // previous entry's icon, name or switch state.
        holder.icon.setImageDrawable(app.getIcon());

        String name = app.getName();
        holder.name.setText(name);
        if (app.isSelected()) {
            // Both switch images are loaded by asset path through DrawableCache on each bind.
            holder.switchIcon.setImageDrawable(DrawableCache.getInstance().loadDrawable(context,
                    "assets/res/app_drawable/app_list_turn_on.png"));
        } else {
            holder.switchIcon.setImageDrawable(DrawableCache.getInstance().loadDrawable(context,
                    "assets/res/app_drawable/app_list_turn_off.png"));
        }
        return convertView;
    }

    /**
     * Holds the three child views, looked up once per inflated row.
     */
    class AppViewHolder {
        public ImageView icon;
        public TextView name;
        public ImageView switchIcon;
    }
}
