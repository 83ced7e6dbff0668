/*
 * Feeds a ListView with one row per AppInfo, showing the app name and, when present, its app URL.
 * Rows are recycled through a ViewHolder stored as the view tag, so findViewById runs only when a
 * row is first inflated. updateData swaps in a new list reference and asks the list to redraw.
 */
package nbd.glassactive;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvito.bean.AppInfo;

import java.util.ArrayList;

public class AdapterApp extends BaseAdapter {
    private ArrayList<AppInfo> listAppInfo = null;
    private Context context;
    class ViewHolder{
        public TextView textViewName,textViewUrl;
    }

    public AdapterApp(Context context, ArrayList<AppInfo> listAppInfo){
        this.context = context;
        this.listAppInfo = listAppInfo;
    }

    public void updateData(ArrayList<AppInfo> listAppInfo){
        this.listAppInfo = listAppInfo;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null list is treated as empty so the ListView can be attached before data arrives.
        return listAppInfo == null ? 0 : listAppInfo.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions are not range-checked; an out-of-range position throws from ArrayList.get.
        return listAppInfo == null ? null : listAppInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app, null);
            viewHolder = new ViewHolder();
            viewHolder.textViewName = convertView.findViewById(R.id.tv_app_name);
            viewHolder.textViewUrl = convertView.findViewById(R.id.tv_app_url);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.textViewName.setText(listAppInfo.get(position).getAppName());
        if(!TextUtils.isEmpty(listAppInfo.get(position).getAppurl())){
            viewHolder.textViewUrl.setText(listAppInfo.get(position).getAppurl());
        }else {
            // The text must be cleared explicitly because a recycled row still holds the URL of
            // the item it showed before.
            viewHolder.textViewUrl.setText("");
        }
        return convertView;
    }
}
