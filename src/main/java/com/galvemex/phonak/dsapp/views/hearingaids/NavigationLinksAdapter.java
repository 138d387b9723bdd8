package com.galvemex.phonak.dsapp.views.hearingaids;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvemex.phonak.dsapp.R;

import java.util.List;

/**
 * RecyclerView adapter that shows one row per NavigationLink, displaying its title resource.
 * Tapping a row starts that link's activity from the stored context. It keeps a reference to the
 * list passed in rather than a copy, and its item count is always the current size of that list.
 */
class NavigationLinksAdapter extends RecyclerView.Adapter<NavigationLinksAdapter.NavigationViewHolder> {

    public static class NavigationViewHolder extends RecyclerView.ViewHolder {

        TextView label;

        /**
         * Caches the row's title view once, so binding does not look it up again.
         */
        public NavigationViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.title);
        }
    }

    private Context context;

    private List<NavigationLink> navigationLinkList;

    NavigationLinksAdapter(Context context, List<NavigationLink> navigationLinkList) {
        this.context = context;
        this.navigationLinkList = navigationLinkList;
    }

    @Override
    public NavigationLinksAdapter.NavigationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Each row is inflated from navigation_link_row; passing false leaves attaching the row to
        // the RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(R.layout.navigation_link_row, viewGroup, false);
        return new NavigationViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NavigationLinksAdapter.NavigationViewHolder navigationViewHolder, final int position) {

        navigationViewHolder.label.setText(navigationLinkList.get(position).getTitleResId());

        // item click listener
        navigationViewHolder.itemView.setOnClickListener(view -> {
            NavigationLink navigationLink = navigationLinkList.get(position);
            Class<?> activityClass = navigationLink.getActivityClass();

            // Starts the activity from the stored context, which is the fragment's context passed
            // to the constructor.
            context.startActivity(new Intent(context, activityClass));
        });
    }

    @Override
    public int getItemCount() {
        return navigationLinkList.size();
    }
}
