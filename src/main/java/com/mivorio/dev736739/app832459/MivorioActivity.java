package com.mivorio.dev736739.app832459;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;

import java.util.Locale;

/**
 * Base of every gallery screen. onCreate applies the detail style, sets the layout and the
 * toolbar and offers Up when the parent is reachable; the subclasses answer through the hooks.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Tells from the theme in use whether a screen offers Up: the theme's name must contain the
     * given one, e.g. "material".
     */
    public static class ActivityHelper {
        public boolean isParentReachable(Activity activity, String themeName) {
            String theme = activity.getResources().getResourceEntryName(ThemeResolver.getThemeResId(activity));
            return theme.toLowerCase(Locale.US).contains(themeName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style must be in the theme before any view is made from it.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled()) {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
        // A screen that colours the window itself returns true; the others get the theme's colour.
        if (!getHandleCustomWindowColor()) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
        }
    }

    /** Up opens the first of the parent classes that exists. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            for (String className : getParentClassNamesArray()) {
                try {
                    startActivity(new Intent(this, Class.forName(className)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                    return true;
                } catch (ClassNotFoundException e) {
                    // try the next one
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /** Sets the screen's layout. */
    protected abstract void setContentView();

    /** True when the layout's Toolbar becomes the action bar, as every layout here has one. */
    protected boolean isToolbarEnabled() {
        return true;
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    /** True for screens that show one photo; they get getDetailOverridesResId() applied. */
    protected abstract boolean isDetailActivity();

    /** The unpinned detail style that fits the theme: a window background image or none. */
    protected int getDetailOverridesResId() {
        TypedValue background = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        // An image resolves to its file name, a colour to its value.
        return background.type == TypedValue.TYPE_STRING
                ? R.style.DetailOverrides_UnpinnedWithBackgroundImage : R.style.DetailOverrides_UnpinnedNoImage;
    }

    /** True when Up is offered. */
    protected abstract boolean isParentReachable();

    /** Class names of the screens that Up may open, the first that exists wins. */
    public abstract String[] getParentClassNamesArray();

    /** Called by AdLoader when the ads become ready after this screen asked for its banner. */
    public void onDelayedAdLoad() {
    }

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();
}
