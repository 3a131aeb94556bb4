/*
 * Supplies the rows of a device list. Each row shows one icon, a 1-based label such as "Device 3",
 * the device name and up to two action icons. getView inflates and sizes a row once, keeps its
 * views in a ViewHolder stored as the row's tag, and on every call binds the row's DeviceInfo and
 * sets which icons are visible. Tapping an action icon puts that DeviceInfo in the static
 * AppConfig.deviceInfo and starts SelectDeviceActivity or RemoveDeviceActivity, which read it from
 * there. Which icons show depends on whether the device number is empty and whether it matches
 * this device's ANDROID_ID.
 */
package account.ui.device;

import account.ui.RemoveDeviceActivity;
import account.ui.SelectDeviceActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import app.model.DeviceInfo;

import app.AppConfig;

import app.util.DrawableCache;

import java.util.ArrayList;

public class DeviceAdapter extends BaseAdapter {

	/**
	 * The caller's list is stored by reference, so changes the caller makes show up after
	 * notifyDataSetChanged.
	 */
	private ArrayList<DeviceInfo> devices;
	private Context context;

	public DeviceAdapter(Context context, ArrayList<DeviceInfo> devices) {

		this.devices = devices;
		this.context = context;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		if (devices != null) return devices.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {

		final DeviceInfo device = (DeviceInfo) getItem(position);
		ViewHolder viewHolder;
		// Sizes and click listeners are set only when a row is first inflated. Recycled rows keep
		// them, and only their data is bound again further down; the listeners read the row's
		// device from the platform icon's tag.
		if (convertView == null) {

			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.device_item, null);

			// The screen size is read on each inflate. Width drives most sizes, and height only
			// the icon's vertical margins: on a 1080-pixel-wide screen the row is 318 * 1080 / 375
			// = 915 pixels wide.
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metrics);
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;

			RelativeLayout deviceLayout = convertView.findViewById(R.id.device_item_layout);
			RelativeLayout.LayoutParams deviceParams = new RelativeLayout.LayoutParams(318 * width / 375, 46 * width / 375);
			deviceParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			deviceLayout.setLayoutParams(deviceParams);

			viewHolder.platIcon = convertView.findViewById(R.id.plat_icon);
			RelativeLayout.LayoutParams platParams = new RelativeLayout.LayoutParams(33 * width / 375, 33 * width / 375);
			platParams.addRule(RelativeLayout.CENTER_VERTICAL);
			platParams.setMargins(15 * width / 375, 10 * height / 667,0 ,10 * height / 667);
			viewHolder.platIcon.setLayoutParams(platParams);

			viewHolder.indexText = convertView.findViewById(R.id.device_index);
			RelativeLayout.LayoutParams indexParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			indexParams.setMargins(20 * width / 375, 0, 0, 0);
			indexParams.addRule(RelativeLayout.RIGHT_OF, R.id.plat_icon);
			indexParams.addRule(RelativeLayout.CENTER_VERTICAL);
			viewHolder.indexText.setTextSize(11);
			viewHolder.indexText.setLayoutParams(indexParams);
			viewHolder.indexText.setTextColor(Color.BLACK);

			viewHolder.nameText = convertView.findViewById(R.id.device_name);
			RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			nameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			viewHolder.nameText.setTextSize(12);
			viewHolder.nameText.setLayoutParams(nameParams);
			viewHolder.nameText.setTextColor(Color.BLACK);

			viewHolder.switchIcon = convertView.findViewById(R.id.device_switch);
			RelativeLayout.LayoutParams switchParams = new RelativeLayout.LayoutParams(18 * width / 375, 18 * width / 375);
			switchParams.setMargins(0,0 , 15 * width / 375, 0);
			switchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			switchParams.addRule(RelativeLayout.CENTER_VERTICAL);
			viewHolder.switchIcon.setLayoutParams(switchParams);

			viewHolder.modifyIcon = convertView.findViewById(R.id.device_modify);
			RelativeLayout.LayoutParams modifyParams = new RelativeLayout.LayoutParams(18 * width / 375, 18 * width / 375);
			modifyParams.setMargins(0,0 , 15 * width / 375, 0);
			modifyParams.addRule(RelativeLayout.LEFT_OF, R.id.device_switch);
			modifyParams.addRule(RelativeLayout.CENTER_VERTICAL);
			viewHolder.modifyIcon.setLayoutParams(modifyParams);

			viewHolder.modifyIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The chosen device reaches the next screen through the static
					// AppConfig.deviceInfo field, not through intent extras.
					AppConfig.deviceInfo = (DeviceInfo) viewHolder.platIcon.getTag();
					context.startActivity(new Intent(context, SelectDeviceActivity.class));
				}
			});

			viewHolder.switchIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					DeviceInfo shown = (DeviceInfo) viewHolder.platIcon.getTag();
					// The device this app runs on cannot be removed
					if(!id.equals(shown.deviceNumber)){
						AppConfig.deviceInfo = shown;
						context.startActivity(new Intent(context, RemoveDeviceActivity.class));
					}
				}
			});

			convertView.setTag(viewHolder);
			// The tag is set in both branches, so the listeners, which are created once per row
			// view, read the device bound now and not the one bound when the row was inflated.
			viewHolder.platIcon.setTag(device);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.platIcon.setTag(device);
		}

		// Every row gets the same icon, whatever the DeviceInfo holds.
		viewHolder.platIcon.setImageDrawable(DrawableCache.getInstance().loadDrawable(context, "assets/res/account_drawable/plat_android.png"));

		// Adding 1 makes the label 1-based: position 0 reads "Device 1".
		viewHolder.indexText.setText("Device " + (position + 1));
		viewHolder.nameText.setText(device.deviceName);

		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// There are three cases. An empty device number shows both switch and modify. A number
		// equal to this device's ANDROID_ID hides both. Any other number shows only switch. Each
		// branch sets both icons, because a recycled row would otherwise keep the previous row's
		// visibility.
		if(!"".equals(device.deviceNumber)) {
			if(!id.equals(device.deviceNumber)) {
				viewHolder.switchIcon.setVisibility(RelativeLayout.VISIBLE);
				viewHolder.switchIcon.setImageDrawable(DrawableCache.getInstance().loadDrawable(context, "assets/res/account_drawable/device_switch.png"));
			}else{
				viewHolder.switchIcon.setVisibility(RelativeLayout.INVISIBLE);
			}
			viewHolder.modifyIcon.setVisibility(RelativeLayout.INVISIBLE);
		}else{
			viewHolder.switchIcon.setVisibility(RelativeLayout.VISIBLE);
			viewHolder.switchIcon.setImageDrawable(DrawableCache.getInstance().loadDrawable(context, "assets/res/account_drawable/device_switch.png"));
			viewHolder.modifyIcon.setVisibility(RelativeLayout.VISIBLE);
			viewHolder.modifyIcon.setImageDrawable(DrawableCache.getInstance().loadDrawable(context, "assets/res/account_drawable/device_modify.png"));
		}

		return convertView;
	}

	/**
	 * An inner, non-static class, so each holder also keeps a reference to its adapter.
	 */
	class ViewHolder {

		public TextView indexText;
		public TextView nameText;
		public ImageView platIcon;
		public ImageView switchIcon;
		public ImageView modifyIcon;
	}

}
