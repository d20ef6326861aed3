/*
 * Drives SearchActivity under Robolectric on a fixed 411x731 dp xhdpi screen, handing each window
 * it reaches to Host.show under a numbered label. The launcher comes first. Then, each only when
 * its property is non-empty, the city list is opened and matched, the query is submitted and
 * awaited, and the given result row is opened as a details activity. A row is only tried after a
 * query, because it is looked up in the result list.
 */
package com.obtevex.citygid;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.obtevex.citygid.ui.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: runs the app as a user would, with the query, city and row given as the
 * system properties query, city and row.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class Start {

    @Test
    public void run() throws Exception {
        Host.app();
        final SearchActivity launcher = Host.launch(SearchActivity.class);
        Host.runStartedServices();
        Host.show("1-launcher", launcher.getWindow().getDecorView());

        String city = System.getProperty("city", "");
        if (!city.isEmpty()) {
            launcher.findViewById(R.id.city).performClick();
            Activity citySelect = Host.startNextActivity();
            Host.show("2-city", citySelect.getWindow().getDecorView());
            ListView list = (ListView) citySelect.findViewById(android.R.id.list);
            for (int i = 0; i < list.getCount(); i++) {
                // Matching ignores case and clicks every row equal to the city, not only the
                // first. A city matching no row clicks nothing, and the run goes on.
                if (city.equalsIgnoreCase((String) list.getItemAtPosition(i))) {
                    list.performItemClick(null, i, i);
                }
            }
            Host.back();
        }

        String query = System.getProperty("query", "");
        if (!query.isEmpty()) {
            Host.submitQuery(launcher, query);
            final RecyclerView companies = (RecyclerView) launcher.findViewById(android.R.id.list);
            Host.await(launcher);
            Host.show("3-results", launcher.getWindow().getDecorView());
            if (Host.latestDialog() != null && Host.latestDialog().isShowing()) {
                Host.show("3-dialog", Host.latestDialog().getWindow().getDecorView());
            }

            String row = System.getProperty("row", "");
            if (!row.isEmpty()) {
                // row is 1-based, so row=3 scrolls to and clicks adapter position 2. Scrolling and
                // idling first lets the RecyclerView lay that holder out;
                // findViewHolderForAdapterPosition gives null for a row never laid out. A
                // non-numeric row throws NumberFormatException.
                companies.scrollToPosition(Integer.parseInt(row) - 1);
                Host.idle();
                companies.findViewHolderForAdapterPosition(Integer.parseInt(row) - 1).itemView.performClick();
                Activity details = Host.startNextActivity();
                Host.await(details);
                Host.show("4-details", details.getWindow().getDecorView());
            }
        }
    }
}
