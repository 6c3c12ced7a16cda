/*
 * onCreate runs a fixed order: the theme from the "ThemeResourceId" extra, then the subclass's
 * setContentView, then the toolbar as action bar with up shown for detail or parent-reachable
 * screens, then the drawer if the layout has both drawer_layout and drawer_list. On screens that
 * are not detail screens, the home button opens that drawer. A drawer row opens the screen class
 * named at its position.
 */
package com.mivorio.dev676892.app969445;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toolbar;

/**
 * Base of every screen: applies the theme that a caller passes, sets the screen's layout, makes
 * its toolbar the action bar and, where the layout has a drawer, lists the screens of
 * getParentClassNamesArray() in it.
 */
public abstract class MivorioActivity extends FragmentActivity {
    private DrawerLayout drawerLayout;

    /** Tells whether a screen's toolbar leads somewhere: the screens that its drawer lists. */
    public static class ParentNavigationHelper {
        public boolean isParentReachable(MivorioActivity activity, String style) {
            String[] parents = activity.getParentClassNamesArray();
            // Reachable exactly when at least one class name is listed; null or an empty array
            // gives false.
            return parents != null && parents.length > 0;
        }
    }

    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    /** Analytics hooks: the analytics service is not part of this app. */
    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 0 means no theme extra, which leaves the activity's own theme. The theme is set before
        // super.onCreate and the content view so that the inflated views use it.
        int theme = getIntent().getIntExtra("ThemeResourceId", 0);
        if (theme != 0)
            setTheme(theme);
        super.onCreate(savedInstanceState);
        setContentView();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (isToolbarEnabled() && toolbar != null) {
            setActionBar(toolbar);
            getActionBar().setDisplayHomeAsUpEnabled(isDetailActivity() || isParentReachable());
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ListView drawerList = (ListView) findViewById(R.id.drawer_list);
        if (drawerLayout != null && drawerList != null)
            setUpDrawer(drawerList, getParentClassNamesArray());
    }

    private void setUpDrawer(ListView drawerList, final String[] classNames) {
        String[] titles = new String[classNames.length];
        for (int i = 0; i < classNames.length; i++)
            titles[i] = ActivityLabels.getLabel(this, i);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(GravityCompat.START);
                try {
                    // Names are joined to the app's package name with a dot, and the screen
                    // already showing is not started again.
                    Class<?> screen = Class.forName(getPackageName() + "." + classNames[position]);
                    if (screen != MivorioActivity.this.getClass())
                        startActivity(ActivityLabels.createIntent(MivorioActivity.this, screen));
                } catch (ClassNotFoundException e) {
                    // Not a screen of this app: nothing to open.
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home opens the drawer only on non-detail screens that have one; otherwise it gets the
        // default handling.
        if (item.getItemId() == android.R.id.home && drawerLayout != null && !isDetailActivity()) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setToolbarTitle(int resId) {
        setToolbarTitle(getString(resId));
    }

    public void setToolbarTitle(String title) {
        ActionBar actionBar = getActionBar();
        // With no action bar, the title goes to the window instead.
        if (actionBar != null)
            actionBar.setTitle(title);
        else
            setTitle(title);
    }
}
