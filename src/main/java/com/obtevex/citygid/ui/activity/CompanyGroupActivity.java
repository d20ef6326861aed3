/*
 * Shows the companies of one group by handing the group id from the intent, together with the
 * stored city, to the CompanyGroupFragment in the layout. The fragment reports back through
 * SearchFragmentListener. A selected result opens its detail screen. Each change in the result
 * count shows or hides the map button, which opens the map with all current results.
 */
package com.obtevex.citygid.ui.activity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.obtevex.citygid.R;
import com.obtevex.citygid.model.SearchResult;
import com.obtevex.citygid.model.SearchType;
import com.obtevex.citygid.ui.fragment.CompanyGroupFragment;
import com.obtevex.citygid.ui.fragment.SearchFragment;
import com.google.android.gms.analytics.HitBuilders;

public class CompanyGroupActivity extends BaseActivity implements SearchFragment.SearchFragmentListener {
    public static final String EXTRA_COMPANY_GROUP_ID = "com.obtevex.citygid.COMPANY_GROUP_ID";
    private CompanyGroupFragment fragment;
    private FloatingActionButton mMapButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_group);

        // The fragment is declared in the layout, so it exists right after setContentView and the
        // search below can use it.
        fragment = (CompanyGroupFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mMapButton = (FloatingActionButton) findViewById(R.id.fab);
        mMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activityHelper.openMapActivity(mMapButton, fragment.getSearchResults());
            }
        });
        // Hidden until the fragment reports at least one result.
        mMapButton.hide();

        String companyGroupId = getIntent().getStringExtra(EXTRA_COMPANY_GROUP_ID);
        fragment.doSearch(companyGroupId, settings().getCity());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so returning to this screen counts as a new screen view.
        mTracker.setScreenName("CompanyGroup");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResultSelected(SearchResult searchResult) {
        activityHelper.openSearchResultActivity(searchResult);
    }

    @Override
    public void onResultsSizeChanged(SearchType searchType, boolean isCleared) {
        // Uses the fragment's own item count rather than the callback arguments, so cleared and
        // filled lists are both handled here.
        if (fragment.getItemCount() > 0) {
            mMapButton.show();
        } else {
            mMapButton.hide();
        }
    }
}
