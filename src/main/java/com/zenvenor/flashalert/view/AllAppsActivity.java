/*
 * Shows the installed apps whose notifications trigger a flash, and whether the app's notification
 * access is granted. onCreate wires up AppListAdapter, which reports back through showAppList, and
 * the progress bar stays visible until then. Access is read from the notification listener setting
 * on API 18 and later, and from the accessibility setting before that. That state drives the
 * status texts, the toolbar switch and whether the list is enabled. Flipping the switch or tapping
 * the access text only opens the system settings, and onResume redraws the state when the user
 * comes back.
 */
package com.zenvenor.flashalert.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.zenvenor.flashalert.core.AlertSettings;
import com.zenvenor.flashalert.service.FlashAlertsAccessibilityService;
import com.zenvenor.flashalert.view.adapter.AppListAdapter;
import com.zenvenor.flashalerts.R;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AllAppsActivity extends PremiumBillingActivity
		implements AdapterView.OnItemClickListener, View.OnClickListener, AppListAdapter.AppListAdapterListener {

	/**
	 * Holds the app rows: search text filters it, and row clicks toggle selections in it.
	 */
	private AppListAdapter appAdapter;
	private ListView appListView;
	/**
	 * Both icons get the same tint in onCreate and are swapped onto a row's image after a click.
	 */
	private Drawable checkedIcon;
	private Drawable uncheckedIcon;
	private ImageView appIconView;
	private TextView statusText;
	private TextView accessNotificationText;
	private Toolbar toolbar;
	public static final String TAG = AllAppsActivity.class.getName();
	private SearchView searchView;
	/**
	 * Null until onCreateOptionsMenu runs, which is why onResume checks it before comparing.
	 */
	private SwitchCompat powerSwitch;
	private RelativeLayout appListLayout;
	private ProgressBar progressBar;

	@Override
	void onPremiumGranted() {
	}

	/**
	 * Notification listeners exist from API 18 (JELLY_BEAN_MR2); older versions fall back to the
	 * accessibility service.
	 */
	public boolean isServiceEnabled() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return isNotificationListenerEnabled();
		} else {
			return isAccessibilityServiceEnabled();
		}
	}

	/**
	 * Builds "package/class" for this service and compares it, ignoring case, with each
	 * colon-separated entry of the enabled-services setting. For example, with the value
	 * "x/y:pkg/com.zenvenor.flashalert.service.FlashAlertsAccessibilityService", where pkg is this
	 * app's package, the second entry matches.
	 */
	public boolean isAccessibilityServiceEnabled() {
		String ourService = getApplicationContext().getPackageName() + "/" + FlashAlertsAccessibilityService.class.getName();

		int enabled = 0;
		try {
			// If the setting is missing, enabled stays 0 and the method returns false.
			enabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');

		if (enabled == 1) {
			String settingValue = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

			if (settingValue != null) {
				splitter.setString(settingValue);

				while (splitter.hasNext()) {
					String service = splitter.next();
					if (service.equalsIgnoreCase(ourService)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public boolean isNotificationListenerEnabled() {
		String listeners = Settings.Secure.getString(getApplicationContext().getContentResolver(),
				"enabled_notification_listeners");
		String ourPackage = getApplicationContext().getPackageName();

		// A plain substring test that is true when the package name appears anywhere in the
		// setting, without checking the component class.
		return listeners != null && listeners.contains(ourPackage);
	}

	@Override
	public void setLoading(boolean b) {
	}

	/**
	 * Ends the loading state set in onCreate by swapping the progress bar for the list.
	 */
	@Override
	public void showAppList() {
		progressBar.setVisibility(View.GONE);
		appListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		// Only the access text registers this listener.
		if (view.getId() == R.id.access_notification) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
			} else {
				Intent accessibilityIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
				startActivity(accessibilityIntent);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listapps);

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Non-null here because setSupportActionBar was just called with the toolbar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		appListLayout = findViewById(R.id.applist);
		accessNotificationText = findViewById(R.id.access_notification);
		statusText = findViewById(R.id.display_status);
		appListView = findViewById(R.id.lv_app);

		progressBar = findViewById(R.id.open_app_progressbar);
		// The list stays hidden until the adapter calls showAppList.
		progressBar.setVisibility(View.VISIBLE);
		appListView.setVisibility(View.GONE);
		appAdapter = new AppListAdapter(this);
		appAdapter.setListener(this);
		appListView.setAdapter(appAdapter);
		appListView.setOnItemClickListener(this);

		this.uncheckedIcon = getResources().getDrawable(R.drawable.ic_check_box_outline_blank_white_36dp);
		uncheckedIcon.setColorFilter(Color.parseColor("#7dbb21"), PorterDuff.Mode.MULTIPLY);
		this.checkedIcon = getResources().getDrawable(R.drawable.ic_check_box_white_36dp);
		checkedIcon.setColorFilter(Color.parseColor("#7dbb21"), PorterDuff.Mode.MULTIPLY);
		accessNotificationText.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is
		// present.
		getMenuInflater().inflate(R.menu.choose_app_menu, menu);

		MenuItem item = menu.findItem(R.id.action_search);
		// The toggle item gets the switch layout as its action view, and the switch is then looked
		// up inside it.
		menu.findItem(R.id.menu_toggle1).setActionView(R.layout.switch_toolbar);
		powerSwitch = menu.findItem(R.id.menu_toggle1).getActionView().findViewById(R.id.switch_power);
		// Set before the listener is attached, so setting the initial state does not open the
		// settings screen.
		powerSwitch.setChecked(isServiceEnabled());

		AlertSettings.getInstance(getApplicationContext()).tintSwitch(powerSwitch);
		// A flip in either direction only opens the system settings page, and access is granted or
		// revoked there.
		powerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				AlertSettings.getInstance(getApplicationContext()).tintSwitch(powerSwitch);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
				} else {
					Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
					startActivity(intent);
				}
			}
		});

		SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);

		searchView = (SearchView) MenuItemCompat.getActionView(item);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
		if (searchView != null) {
			// Both submitting and each text change filter the adapter, so the list narrows while
			// the user types.
			SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					appAdapter.filter(query);
					return true;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					appAdapter.filter(newText);
					return true;
				}
			};
			searchView.setOnQueryTextListener(queryTextListener);
		}
		// Rows accept input only while access is granted.
		AlertSettings.getInstance(getApplicationContext()).setViewEnabledRecursive(appListView, isServiceEnabled());
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> list, View view, int position, long id) {
		// Rows without a package name ignore clicks.
		AppListItem item = (AppListItem) appAdapter.getItem(position);
		if (!item.hasPackageName()) {// ignore item
		} else {
			this.appAdapter.toggleSelection(item);
			appIconView = view.findViewById(R.id.applist_item_image);
			// Updates only the clicked row's icon from item.visible after the toggle, without
			// redrawing the whole list.
			appIconView.setImageDrawable(item.visible ? checkedIcon : uncheckedIcon);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Redraws the rows when the activity returns to the front.
		this.appAdapter.notifyDataSetChanged();

		// Uses the same API split as isServiceEnabled: the status reads on with the primary color
		// when access is granted, and off in red otherwise.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if (isNotificationListenerEnabled()) {
				statusText.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
				accessNotificationText.setText(getResources().getString(R.string.tap_to_turn_off));
				statusText.setText(getResources().getString(R.string.on));
			} else {
				accessNotificationText.setText(getResources().getString(R.string.tap_to_turn_on));
				statusText.setBackgroundColor(getResources().getColor(R.color.red));
				statusText.setText(getResources().getString(R.string.off));
			}
		} else {
			if (isAccessibilityServiceEnabled()) {
				statusText.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
				accessNotificationText.setText(getResources().getString(R.string.tap_to_turn_off));
				statusText.setText(getResources().getString(R.string.on));
			} else {
				accessNotificationText.setText(getResources().getString(R.string.tap_to_turn_on));
				statusText.setBackgroundColor(getResources().getColor(R.color.red));
				statusText.setText(getResources().getString(R.string.off));
			}
		}
		AlertSettings.getInstance(getApplicationContext()).setViewEnabledRecursive(appListView, isServiceEnabled());
		// A flip of the switch that the user did not carry out in the settings is undone by making
		// the menu again, as it mirrors the permission.
		if (powerSwitch != null && powerSwitch.isChecked() != isServiceEnabled()) {
			// The rebuilt switch gets its checked state before its listener is attached, so the
			// correction does not open the settings again.
			invalidateOptionsMenu();
		}
	}
}
