/*
 * Supplies rows for a list of AppInfo entries, each showing the app's name and icon, and passes a
 * tap on a row to the OnAppSelectedListener with that app's id. getView builds each row from
 * scratch, fills in the name and icon, and wires the click. getItem, getCount and getItemId read
 * the list given to the constructor, which is held as given.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.castsdk.core.AppInfo;
import com.elbelio.smartremote.rokuremote.R;

import java.util.List;

public class AppListAdapter extends BaseAdapter {

    private final List<AppInfo> apps;
    private final Context context;
    /**
     * May be null; a row click then does nothing.
     */
    OnAppSelectedListener appSelectedListener;

    public AppListAdapter(Context context, List<AppInfo> appInfoList, OnAppSelectedListener appSelectedListener) {
        this.context = context;
        this.appSelectedListener = appSelectedListener;
        this.apps = appInfoList;
    }

    @Override
    public AppInfo getItem(int position) {
        return this.apps.get(position);
    }

    @Override
    public int getCount() {
        return this.apps.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    /**
     * Gets only the id of the tapped app, read from the AppInfo captured when the row was built.
     */
    public interface OnAppSelectedListener {
        void onAppSelected(String appId);
    }

    public static class ChannelHolder {
        TextView nameText;
        ImageView iconView;
        RelativeLayout itemLayout;
    }

    @Override
    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables", "ViewHolder"})
    public View getView(int position, View view, ViewGroup viewGroup) {
        final AppInfo app = getItem(position);
        // The context must be an Activity, because its inflater is reached through a cast. The
        // incoming view is not reused, so every call inflates a new row and no row carries state
        // from an earlier position.
        View row = ((Activity) context).getLayoutInflater().inflate(R.layout.channel_list, viewGroup, false);
        ChannelHolder channelHolder = new ChannelHolder();
        channelHolder.iconView = (ImageView) row.findViewById(R.id.channelImage);
        channelHolder.nameText = (TextView) row.findViewById(R.id.txtChannelName);
        channelHolder.itemLayout = (RelativeLayout) row.findViewById(R.id.channelItemView);
        row.setTag(channelHolder);
        // The name gets one leading space. If the name is null or empty, the text view keeps
        // whatever the layout defines.
        if (!(app.getName() == null || app.getName().isEmpty())) {
            channelHolder.nameText.setText(" " + app.getName());
        }
        // With no icon URL the placeholder is set directly. Otherwise Glide loads the URL and
        // shows the same placeholder while loading and after a failure.
        if (app.getAppIcon() == null || app.getAppIcon().isEmpty()) {
            channelHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_image_placeholder));
        } else {
            Glide.with(context).load(app.getAppIcon()).placeholder(R.drawable.ic_image_placeholder).error(R.drawable.ic_image_placeholder).into(channelHolder.iconView);
        }
        channelHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (AppListAdapter.this.appSelectedListener != null) {
                    AppListAdapter.this.appSelectedListener.onAppSelected(app.getId());
                }
            }
        });
        return row;
    }
}
