/*
 * Loading starts in the constructor on a worker thread, and the finished list is merged on the UI
 * thread, the only thread that touches allItems and shownItems. filter rebuilds shownItems from
 * allItems and getView draws from it. toggleSelection writes each check straight to FlashAppList.
 */
package com.zenvenor.flashalert.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvenor.flashalert.core.FlashAppList;
import com.zenvenor.flashalert.view.AppListItem;
import com.zenvenor.flashalerts.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Lists the installed apps that have a launcher activity, each checked when its notifications
 * flash. The apps are read off the main thread; the listener hears when they are in.
 */
public class AppListAdapter extends BaseAdapter {

    public interface AppListAdapterListener {
        void setLoading(boolean loading);

        void showAppList();
    }

    private final Activity activity;
    private final PackageManager packageManager;
    private final List<AppListItem> allItems = new ArrayList<>();
    /**
     * Replaced by filter, never changed in place; adapter positions refer to this list.
     */
    private List<AppListItem> shownItems = new ArrayList<>();
    /**
     * Kept lower-cased, so a search typed before loading ends is still applied to the loaded apps.
     */
    private String query = "";
    private AppListAdapterListener listener;

    public AppListAdapter(Activity activity) {
        this.activity = activity;
        this.packageManager = activity.getPackageManager();
        new Thread(() -> {
            List<AppListItem> items = loadApps();
            // This block is posted and runs after the current main-thread task. A setListener call
            // made in the same task as the constructor is therefore always in time; the listener
            // is used below without a check.
            activity.runOnUiThread(() -> {
                allItems.addAll(items);
                filter(query);
                listener.setLoading(false);
                listener.showAppList();
            });
        }).start();
    }

    public void setListener(AppListAdapterListener listener) {
        this.listener = listener;
    }

    private List<AppListItem> loadApps() {
        Set<String> enabled = FlashAppList.getEnabledPackages(activity);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppListItem> items = new ArrayList<>();
        for (ResolveInfo info : packageManager.queryIntentActivities(launcher, 0)) {
            AppListItem item = new AppListItem(null, info.activityInfo.applicationInfo, 0);
            // An app with several launcher activities is listed once.
            if (!items.contains(item)) {
                // Label and icon are fetched here, on the worker thread; filter and getView later
                // read item.label.
                item.getLabel(packageManager);
                item.getIcon(packageManager);
                // visible holds the checked state, taken from the stored package set.
                item.visible = enabled.contains(item.packageName);
                items.add(item);
            }
        }
        Collections.sort(items);
        return items;
    }

    /**
     * Shows only the apps whose label holds the text, in any case.
     */
    public void filter(String text) {
        // The query and each label are lower-cased in the default locale, and an empty text keeps
        // every app. Example: "MA" becomes "ma", which keeps "Mail" and drops "Chat".
        query = text.toLowerCase(Locale.getDefault());
        shownItems = new ArrayList<>();
        for (AppListItem item : allItems) {
            if (item.label.toLowerCase(Locale.getDefault()).contains(query)) {
                shownItems.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public void toggleSelection(AppListItem item) {
        item.visible = !item.visible;
        // The same item object sits in allItems and shownItems, so the flipped state shows
        // wherever it is listed.
        FlashAppList.setEnabled(activity, item.packageName, item.visible);
    }

    @Override
    public int getCount() {
        return shownItems.size();
    }

    @Override
    public Object getItem(int position) {
        return shownItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so after each filter an id may name a different app.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and every field is set below so nothing from the previous app
        // remains.
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.applist_item, parent, false);
        AppListItem item = shownItems.get(position);
        ((ImageView) row.findViewById(R.id.applist_item_icon)).setImageDrawable(item.getIcon(packageManager));
        ((TextView) row.findViewById(R.id.applist_item_label)).setText(item.label);
        ((ImageView) row.findViewById(R.id.applist_item_image)).setImageResource(item.visible
                ? R.drawable.ic_check_box_white_36dp : R.drawable.ic_check_box_outline_blank_white_36dp);
        return row;
    }
}
