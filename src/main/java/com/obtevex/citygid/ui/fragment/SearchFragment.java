/*
 * Runs a paged search and shows its results in a grid-based recycler list; subclasses supply the
 * request, its listener and the search type. doSearch clears the list, resolves the city to a
 * project and requests page 1, and reaching the end of the list requests the next page through
 * addSearch while the last response reported more data. Responses arrive in
 * SearchSpiceRequestListener, which records whether more pages remain and turns the loading state
 * off. Rows enter the adapter one at a time, 100 ms apart, and result-count changes and taps go to
 * the hosting activity when it implements SearchFragmentListener.
 */
package com.obtevex.citygid.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtevex.citygid.App;
import com.obtevex.citygid.CustomSpiceManager;
import com.obtevex.citygid.R;
import com.obtevex.citygid.Settings;
import com.obtevex.citygid.model.CompanySearchResult;
import com.obtevex.citygid.model.SearchResult;
import com.obtevex.citygid.model.SearchType;
import com.obtevex.citygid.service.CustomSpiceService;
import com.obtevex.citygid.ui.CustomRecyclerView;
import com.obtevex.citygid.ui.DividerItemDecoration;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.obtevex.api2gis.API2GIS;
import org.obtevex.api2gis.data.PageableResponse;
import org.obtevex.api2gis.data.Project;
import org.obtevex.api2gis.data.Response;
import org.slf4j.Logger;

public abstract class SearchFragment extends Fragment {

  protected TextView mNothingFoundTextView;
  protected SearchFragmentListener mListener;
  protected CustomRecyclerView mRecyclerView;
  protected ListAdapter mAdapter;
  protected SpiceManager spiceManager;
  /**
   * The request in flight; cancelled on detach or by a new search, and set back to null by the
   * listener once loading stops.
   */
  protected SpiceRequest mSpiceRequest;
  /**
   * Query and city of the last search whose city resolved to a project; addSearch reuses both to
   * ask for later pages.
   */
  protected String mLastQuery;
  protected String mLastCity;
  protected View mView;
  protected Tracker mTracker;
  /**
   * Set from each successful response, and false until one arrives or when the response is not
   * pageable; it gates onScrollEnd.
   */
  protected boolean mHasMoreData;
  protected static final String EXTRA_LAST_QUERY = "com.obtevex.citygid.LAST_QUERY";
  protected static final String EXTRA_LAST_CITY = "com.obtevex.citygid.LAST_CITY";
  protected static final String EXTRA_HAS_MORE_DATA = "com.obtevex.citygid.HAS_MORE_DATA";
  private static Logger logger = App.getLogger(SearchFragment.class);
  private View mProgressBarView;

  public SearchFragment() {
    // The manager is only created here; onStart starts it and onStop stops it again.
    spiceManager = new CustomSpiceManager(CustomSpiceService.class);
    mHasMoreData = false;
    mAdapter = new ListAdapter();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The instance, with its adapter, spice manager and cached view, is kept across configuration
    // changes; the saved state below covers the case where the fragment is recreated anyway.
    setRetainInstance(true);

    if (savedInstanceState != null) {
      mLastQuery = savedInstanceState.getString(EXTRA_LAST_QUERY);
      mLastCity = savedInstanceState.getString(EXTRA_LAST_CITY);
      mHasMoreData = savedInstanceState.getBoolean(EXTRA_HAS_MORE_DATA, false);
    }
    mTracker = app().getDefaultTracker();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString(EXTRA_LAST_QUERY, mLastQuery);
    outState.putString(EXTRA_LAST_CITY, mLastCity);
    outState.putBoolean(EXTRA_HAS_MORE_DATA, mHasMoreData);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view is inflated and wired only once; later calls return the same view, so rows already
    // in the adapter stay on screen.
    if (mView == null) {
      mView = inflater.inflate(R.layout.fragment_search_result, container, false);

      mNothingFoundTextView = (TextView) mView.findViewById(android.R.id.title);

      mProgressBarView = mView.findViewById(android.R.id.progress);
      mProgressBarView.setVisibility(View.GONE);
      // Doubles the bottom padding of the progress view, and below that of the empty view; a
      // bottom padding of 8 becomes 16, while the other sides stay unchanged.
      int padding = mProgressBarView.getPaddingBottom() * 2;
      mProgressBarView.setPadding(mProgressBarView.getPaddingLeft(), mProgressBarView.getPaddingTop(),
        mProgressBarView.getPaddingRight(), padding);

      View emptyView = mView.findViewById(android.R.id.empty);
      emptyView.setVisibility(View.GONE);
      padding = emptyView.getPaddingBottom() * 2;
      emptyView.setPadding(emptyView.getPaddingLeft(), emptyView.getPaddingTop(), emptyView.getPaddingRight(), padding);

      mRecyclerView = (CustomRecyclerView) mView.findViewById(android.R.id.list);
      mRecyclerView.setEmptyView(emptyView);

      mRecyclerView.setHasFixedSize(true);
      // The column count comes from a resource, so it can differ per screen configuration.
      mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.list_columns)));
      mRecyclerView.setAdapter(mAdapter);
      mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
      mRecyclerView.setScrollEndListener(new CustomRecyclerView.ScrollEndListener() {
        @Override
        public void onScrollEnd() {
          // Loads the next page only when the last response said more data exists, no request
          // is pending or waiting to launch and no rows are still being added, so reaching the end
          // repeatedly does not fire duplicate page requests.
          if (mHasMoreData &&
            spiceManager.getPendingRequestCount() == 0 &&
            spiceManager.getRequestToLaunchCount() == 0 &&
            !mAdapter.mAdding) {
            addSearch();
          }
        }
      });
    }

    return mView;
  }

  @Override
  public void onStart() {
    super.onStart();
    spiceManager.start(getActivity());
  }

  @Override
  public void onStop() {
    // Stops the manager only if onStart actually started it.
    if (spiceManager.isStarted()) {
      spiceManager.shouldStop();
    }
    super.onStop();
  }

  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);
    // The listener is optional: if the activity does not implement the interface, every callback
    // to it is skipped.
    if (activity instanceof SearchFragmentListener) {
      mListener = (SearchFragmentListener) activity;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
    // Cancels any request still running, so its response cannot reach a fragment that has left its
    // activity.
    if (mSpiceRequest != null) {
      mSpiceRequest.cancel();
    }
  }

  public void doSearch(final String query, final String city) {
    // The list is cleared for every call, so an empty or null query also leaves an empty list,
    // turns loading off and reports a cleared list. A city with no matching project sends no
    // request and leaves the loading state unchanged.
    mAdapter.clearList();
    if (isValidQuery(query)) {
      updateNothingFoundMessage();

      Project project = app().getProjectsManager().findProjectByName(city);
      if (project != null) {
        mLastQuery = query;
        mLastCity = city;

        // Cancels the previous request, a next page's too, so its late response cannot add rows to
        // the new result list.
        if (mSpiceRequest != null) {
          spiceManager.cancel(mSpiceRequest);
        }
        mSpiceRequest = createSpiceRequest(query, 1, project);
        //noinspection unchecked
        spiceManager.execute(mSpiceRequest, createSpiceRequestListener());

        setLoading(true);
      }
    } else {
      setLoading(false);
    }

    notifyResultsSizeChanged(true);
  }

  protected void updateNothingFoundMessage() {
    FragmentActivity activity = getActivity();
    Settings settings = settings();
    // Message priority: a near-me search names the radius; otherwise a set city is named;
    // otherwise the generic text is used.
    if (settings.isNearSearch()) {
      mNothingFoundTextView.setText(activity.getString(R.string.nothing_found_near, settings.getRadiusText()));
    } else if (settings.getCity() != null) {
      mNothingFoundTextView.setText(activity.getString(R.string.nothing_found_in_city, settings.getCity()));
    } else {
      mNothingFoundTextView.setText(R.string.nothing_found);
    }
  }

  protected boolean isValidQuery(String query) {
    // A null or empty query is rejected, while a blank " " passes; subclasses may override this
    // check.
    return !StringUtils.isEmpty(query);
  }

  public int getItemCount() {
    return mAdapter.getItemCount();
  }

  @NonNull
  public ArrayList<SearchResult> getSearchResults() {
    final ArrayList<SearchResult> result = new ArrayList<>();
    for (SearchResult searchResult : mAdapter.mList) {
      if (searchResult.getType() != SearchType.Ad && searchResult.hasCoordinates()) {
        result.add(searchResult);
      }
    }
    return result;
  }

  @NonNull
  protected abstract SpiceRequest createSpiceRequest(String query, int page, Project project);

  protected void addSearchResults(List<SearchResult> list) {
    mAdapter.addList(list);
    // The cleared flag is true only when the page came back empty; an empty page still goes
    // through addList, which resets the adding flag.
    notifyResultsSizeChanged(list.size() == 0);
  }

  private void notifyResultsSizeChanged(boolean isCleared) {
    if (mListener != null) {
      mListener.onResultsSizeChanged(getSearchType(), isCleared);
    }
  }

  protected void setLoading(boolean loading) {
    mRecyclerView.setLoading(loading);
    mProgressBarView.setVisibility(loading ? View.VISIBLE : View.GONE);
  }

  /**
   * Reads the progress view, which setLoading keeps in step with the loading state, so no separate
   * flag is needed.
   */
  public boolean isSearching() {
    return mProgressBarView.getVisibility() == View.VISIBLE;
  }

  @NonNull
  protected abstract RequestListener createSpiceRequestListener();

  @NonNull
  protected abstract SearchType getSearchType();

  /**
   * Hook for subclasses; the adapter calls it only when the result has a non-null description and
   * renders its output as HTML.
   */
  protected String createDescription(SearchResult searchResult) {
    return searchResult.getDescription();
  }

  protected void addSearch() {
    // Next page is derived from how many rows are already shown, assuming every earlier page came
    // back full: with a page size of 20 and 40 rows, page 3 is requested. It runs only once the
    // delayed adder has shown every row.
    int page = (mAdapter.getItemCount() / API2GIS.getPageSize()) + 1;

    // A city that no longer resolves to a project sends no request and leaves loading off.
    Project project = app().getProjectsManager().findProjectByName(mLastCity);
    if (project != null) {
      mSpiceRequest = createSpiceRequest(mLastQuery, page, project);
      //noinspection unchecked
      spiceManager.execute(mSpiceRequest, mLastQuery, -1L, createSpiceRequestListener());
      setLoading(true);
    }
  }

  protected App app() {
    // Needs an attached activity, since getActivity() returns null before attach and after detach.
    return (App) getActivity().getApplication();
  }

  protected Settings settings() {
    return app().settings();
  }

  /**
   * onResultSelected fires on a row tap; onResultsSizeChanged fires with cleared true after a new
   * search and after an empty page, and with false after a non-empty page.
   */
  public interface SearchFragmentListener {
    void onResultSelected(SearchResult searchResult);
    void onResultsSizeChanged(SearchType type, boolean cleared);
  }

  protected static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView mTitleTextView;
    TextView mDescriptionTextView;
    TextView mMicroCommentTextView;
    TextView mFasWarningTextView;
    TextView mOverlayTextView;
    View mView;
    ItemClickListener mItemClickListener;

    public ViewHolder(final View view, ItemClickListener itemClickListener) {
      super(view);
      mView = view;
      mTitleTextView = (TextView) view.findViewById(android.R.id.text1);
      mMicroCommentTextView = (TextView) view.findViewById(R.id.microComment);
      mDescriptionTextView = (TextView) view.findViewById(android.R.id.text2);
      mOverlayTextView = (TextView) view.findViewById(R.id.overlaytext);
      mFasWarningTextView = (TextView) view.findViewById(R.id.fasWarning);

      mItemClickListener = itemClickListener;

      view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // Hands the row's position to the adapter, which looks the result up in its list.
      mItemClickListener.onItemClick(v, getPosition());
    }
  }

  private interface ItemClickListener {
    void onItemClick(View view, int position);
  }

  protected class ListAdapter extends RecyclerView.Adapter<ViewHolder> implements ItemClickListener {

    /**
     * Both patterns print no decimals, so values round to whole units: 2.6 km gives "3", and
     * 0.4567 km is 456.7 m, which gives "457".
     */
    private final DecimalFormat KM_FORMAT = new DecimalFormat("#");
    private final DecimalFormat M_FORMAT = new DecimalFormat("###");
    /**
     * Read directly by getSearchResults and onItemClick; its order is the order of insertion.
     */
    public List<SearchResult> mList;
    /**
     * True while posted rows are still pending; onScrollEnd waits on it before requesting another
     * page.
     */
    private boolean mAdding;
    /**
     * Posts to the Looper of the thread that built the adapter, the thread that constructed the
     * fragment.
     */
    private final Handler mHandler = new Handler();

    public ListAdapter() {
      mList = new ArrayList<>();
      mAdding = false;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(getActivity())
        .inflate(R.layout.list_row, parent, false);
      return new ViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
      SearchResult searchResult = mList.get(position);
      holder.mTitleTextView.setText(searchResult.getTitle());

      // A result without a description clears the text a recycled row may still show.
      if (searchResult.getDescription() != null) {
        String description = createDescription(searchResult);
        holder.mDescriptionTextView.setText(Html.fromHtml(description));
      } else {
        holder.mDescriptionTextView.setText("");
      }

      // Rows are recycled, so the warning is cleared and hidden whenever this result has none.
      if (searchResult instanceof CompanySearchResult && !StringUtils.isEmpty(((CompanySearchResult) searchResult).getFasWarning())) {
        holder.mFasWarningTextView.setText(Html.fromHtml(((CompanySearchResult) searchResult).getFasWarning()));
        holder.mFasWarningTextView.setVisibility(View.VISIBLE);
      } else {
        holder.mFasWarningTextView.setText("");
        holder.mFasWarningTextView.setVisibility(View.GONE);
      }

      // Also hidden for ad results, even when they carry a micro comment.
      if (searchResult instanceof CompanySearchResult && !StringUtils.isEmpty(((CompanySearchResult) searchResult).getMicroComment())
        && searchResult.getType() != SearchType.Ad) {
        holder.mMicroCommentTextView.setText(Html.fromHtml(((CompanySearchResult) searchResult).getMicroComment()));
        holder.mMicroCommentTextView.setVisibility(View.VISIBLE);
      } else {
        holder.mMicroCommentTextView.setText("");
        holder.mMicroCommentTextView.setVisibility(View.GONE);
      }

      // Ads get their own background; other rows reset to transparent, so a recycled ad row does
      // not keep its color.
      if (searchResult.getType() == SearchType.Ad) {
        holder.mView.setBackgroundColor(getResources().getColor(R.color.colorAd));
      } else {
        //noinspection deprecation
        holder.mView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
      }

      LatLng location = settings().getLocation();
      if (location != null && searchResult.hasCoordinates()) {
        double distance = App.distance(
          location.latitude,
          location.longitude,
          searchResult.getLat(),
          searchResult.getLon());
        String distanceStr;
        // The distance is treated as kilometers: 3.4 shows "3 km", 0.25 shows "250 m", and exactly
        // 1 falls to the meter branch as "1000 m".
        if (distance > 1) {
          distanceStr = KM_FORMAT.format(distance) + " " + getString(R.string.km);
        } else {
          distanceStr = M_FORMAT.format(distance * 1000) + " " + getString(R.string.m);
        }
        holder.mOverlayTextView.setText(distanceStr);
        holder.mOverlayTextView.setVisibility(View.VISIBLE);
      } else {
        // Hidden without a known location or result coordinates; its old text is left in place,
        // but it is not shown.
        holder.mOverlayTextView.setVisibility(View.GONE);
      }
    }

    @Override
    public long getItemId(int position) {
      // The id equals the position, so ids shift when rows are removed.
      return position;
    }

    @Override
    public int getItemCount() {
      // mList is assigned in the constructor, so the null branch returns 0 only if it is later set
      // to null.
      return (null != mList ? mList.size() : 0);
    }

    @Override
    public void onItemClick(View view, int position) {
      // Reads the fragment's adapter, which is this instance; the tap is ignored when no listener
      // is attached.
      SearchResult searchResult = mAdapter.mList.get(position);
      if (mListener != null) {
        mListener.onResultSelected(searchResult);
      }
    }

    private void addList(final List<SearchResult> list) {
      // The flag goes up before the first insert, so a scroll-end during the run cannot start a
      // page request. With three items, the first appears at once, the second after 100 ms and the
      // third after 200 ms, and then the flag drops.
      mAdding = true;
      doAddList(list);
    }

    // Adds the items one by one with a short delay between them
    private void doAddList(final List<SearchResult> list) {
      // The flag is set while rows are still being posted. clearList drops the posted steps, so
      // no stale rows reach the new list.
      if (mAdding) {
        if (list.size() > 0) {
          // Takes the head of the list and recurses on a subList view of the rest, one row per
          // step.
          mList.add(list.get(0));
          notifyItemInserted(mList.size() - 1);

          if (list.size() > 1) {
            // Posts to the Handler bound to the thread that created the adapter, the main thread
            // where the adapter is updated.
            mHandler.postDelayed(new Runnable() {
              @Override
              public void run() {
                doAddList(list.subList(1, list.size()));
              }
            }, 100);
          } else {
            mAdding = false;
          }
        } else {
          // Reached only when addList is called with an empty list; a non-empty list clears the
          // flag on its last item.
          mAdding = false;
        }
      }
    }

    private void clearList() {
      // The size is read before clearing, so the removal notice covers every old row; an empty
      // list gives a zero-length range.
      int size = mList.size();
      mAdding = false;
      // A null token removes every callback posted to this handler, which are only the pending add
      // steps.
      mHandler.removeCallbacksAndMessages(null);
      mList.clear();
      notifyItemRangeRemoved(0, size);
    }
  }

  protected abstract class SearchSpiceRequestListener<T extends Response> extends BaseSpiceRequestListener<T> {
    public SearchSpiceRequestListener() {
      // Passes the fragment's root view as it is when the listener is created, which happens in
      // doSearch and addSearch.
      super(getView());
    }

    @Override
    public void onRequestSuccess(T response) {
      super.onRequestSuccess(response);
      // A response that is not pageable ends paging, so no further page is requested for this
      // query.
      mHasMoreData = response instanceof PageableResponse && ((PageableResponse) response).hasMoreData();
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
      // Sends an analytics event with the exception's class and message before the base listener
      // handles the failure.
      HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
        .setCategory("SearchResult");
      eventBuilder.setAction("Error");
      eventBuilder.set("errorType", spiceException.getClass().toString());
      eventBuilder.set("errorMessage", spiceException.getMessage());
      mTracker.send(eventBuilder.build());

      super.onRequestFailure(spiceException);
    }

    @Override
    protected void onLoadingStopped() {
      // Clears the request reference along with the progress view, so a later search or detach has
      // nothing left to cancel.
      setLoading(false);
      mSpiceRequest = null;
    }

    @Override
    protected Context getContext() {
      // Supplies the current activity as context; this is null once the fragment is detached.
      return getActivity();
    }
  }
}
