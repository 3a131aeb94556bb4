/*
 * Fills a ListView with one row per ServerInfo. Each row shows a country flag looked up by country
 * code, the server name, an optional VIP badge, a selected or unselected state image, and a ping
 * label. Rows are recycled through a ServerViewHolder kept as the row's tag, and a row is inflated
 * and sized from screen metrics only when no view is passed in for reuse. The ping shown is the
 * server's ping string scaled by its weight, coloured by ServerRepository.
 */
package app.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.ServerInfo;
import app.util.DrawableCache;
import app.vpn.ServerRepository;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import java.util.ArrayList;

public class ServerAdapter extends BaseAdapter {

    /**
     * Held by reference. getCount calls size() on it directly, so it must be non-null while the
     * adapter is attached.
     */
    private ArrayList<ServerInfo> servers;
    private Context context;

    public ServerAdapter(Context context, ArrayList<ServerInfo> servers) {
        this.servers = servers;
        this.context = context;
    }

    @Override
    public int getCount() {
        return servers.size();
    }

    @Override
    public Object getItem(int position) {
        if (servers != null) {
            return servers.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServerInfo server = (ServerInfo) getItem(position);
        ServerViewHolder holder;
        if (convertView == null) {
            holder = new ServerViewHolder();
            convertView = View.inflate(context, R.layout.server_list_item, null);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            RelativeLayout rlItem = convertView.findViewById(R.id.server_item_layout);
            // The row is 330/375 of the screen width by 50/667 of its height. A 1080 by 1920
            // screen gives 1080*330/375 = 950 by 1920*50/667 = 143 pixels.
            rlItem.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 330 / 375, screenHeight * 50 / 667));

            holder.channelIcon = convertView.findViewById(R.id.chann_id_img);
            holder.countryText = convertView.findViewById(R.id.chann_contry_text);
            holder.stateIcon = convertView.findViewById(R.id.server_state);
            holder.vipIcon = convertView.findViewById(R.id.img_vip);
            holder.pingText = convertView.findViewById(R.id.ping_text);
            convertView.setTag(holder);
            holder.channelIcon.setTag(server);
        } else {
            holder = (ServerViewHolder) convertView.getTag();
        }
        // From here on, everything runs on every bind. The flag path is built from the country
        // code, so code "US" loads "assets/res/country_drawable/US.png".
        holder.channelIcon.setImageDrawable(DrawableCache.getInstance().loadDrawable(context,
                "assets/res/country_drawable/" + server.getCountryCode() + ".png"));

        // Only VIP type 1 shows the badge. Any other value hides it with GONE, so it takes no
        // space in the row.
        if (server.getVipType() == 1) {
            holder.vipIcon.setImageDrawable(DrawableCache.getInstance().loadDrawable(context,
                    "assets/res/server_drawable/vip_server.png"));
            holder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            holder.vipIcon.setVisibility(View.GONE);
        }

        if (server.isSelected()) {
            holder.stateIcon.setImageDrawable(DrawableCache.getInstance().loadDrawable(context,
                    "assets/res/server_drawable/server_clicked.png"));
        } else {
            holder.stateIcon.setImageDrawable(DrawableCache.getInstance().loadDrawable(context,
                    "assets/res/server_drawable/server_not_clicked.png"));
        }

        // 属地
        holder.countryText.setTextColor(0xff000000);
        String name = server.getName();
        holder.countryText.setText(name);
        holder.countryText.setTextSize(16);

        // 显示延迟
        try {
            // The ping string is parsed as an integer, multiplied by the weight and truncated to
            // int. For example, "120" with weight 2 gives 240 and shows "240ms".
            int ping = (int) (Integer.parseInt(server.getPing()) * server.getWeight());
            holder.pingText.setTextColor(ServerRepository.getInstance().getPingColor(ping));
            // A scaled ping of 1000 or more shows "--", but the colour from getPingColor is still
            // applied.
            if (ping >= 1000) {
                holder.pingText.setText("--");
            } else {
                holder.pingText.setText(ping + "ms");
            }

        } catch (Exception e) {
            // A ping that is not an integer string, including null, ends up here. The label shows
            // "--" and keeps whatever text colour it had before.
            e.printStackTrace();
            holder.pingText.setText("--");
        }
        return convertView;
    }

    /**
     * Holds the five child views, looked up once per inflated row.
     */
    class ServerViewHolder {
        public ImageView channelIcon;
        public TextView countryText;
        public ImageView stateIcon;
        public ImageView vipIcon;
        public TextView pingText;
    }
}
