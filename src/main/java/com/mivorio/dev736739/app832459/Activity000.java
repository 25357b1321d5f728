/*
 * Shows the start screen as a plain list of five titles taken from ENTRIES. A tap on one of the
 * first positions opens the gallery class at the same index of GALLERIES through ActivityLauncher,
 * so the interstitial may come first. A tap on any later position runs the email entry directly.
 */
package com.mivorio.dev736739.app832459;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** The start screen: the four galleries and the email entry. */
public class Activity000 extends ListActivity {
    /**
     * Index i here must match index i of ENTRIES, because onListItemClick maps a list position
     * straight to this array.
     */
    private static final Class<?>[] GALLERIES = {
            Gallery161580.class, Gallery161587.class, Gallery161590.class, Gallery161592.class};
    /**
     * Has one entry more than GALLERIES; that last title, at position 4, is the email entry.
     */
    private static final int[] ENTRIES = {
            R.string.Gallery161580_activity_title, R.string.Gallery161587_activity_title,
            R.string.Gallery161590_activity_title, R.string.Gallery161592_activity_title,
            R.string.Email28136_title};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] titles = new String[ENTRIES.length];
        for (int i = 0; i < ENTRIES.length; i++) {
            titles[i] = getString(ENTRIES[i]);
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // Position 1 opens Gallery161587; position 4 fails the check against a length of 4 and
        // goes to email.
        if (position < GALLERIES.length) {
            ActivityLauncher.launch(this, new Intent(this, GALLERIES[position]));
        } else {
            new Email28136().runIntent(this);
        }
    }
}
