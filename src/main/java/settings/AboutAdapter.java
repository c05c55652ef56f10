/*
 * Shows two fixed rows in the platform's two-line list item: row 0 holds the version name and row
 * 1 the build number. Every bind asks the package manager for the app's own package again; nothing
 * is cached.
 */
package settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The about entries: the app's version name and build number, read from the installed package
 * each time a row is bound.
 */
public class AboutAdapter extends RecyclerView.Adapter<AboutAdapter.Holder> {
    private final Context context;

    public AboutAdapter(Context context) {
        this.context = context;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title, value;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
            value = itemView.findViewById(android.R.id.text2);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, an empty PackageInfo is used, so the version row shows
            // no text and the build row shows 0.
            info = new PackageInfo();
        }
        // Any position other than 0 is treated as the build row; getItemCount keeps positions to 0
        // and 1.
        holder.title.setText(position == 0 ? "Version" : "Build");
        holder.value.setText(position == 0 ? info.versionName : String.valueOf(info.versionCode));
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
