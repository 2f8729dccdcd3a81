/*
 * Shows stores as pins on a map and lets the user narrow them by city. Once the view exists, the
 * map loads asynchronously. When it is ready, the store list is fetched from App.getData(); that
 * list feeds both the city suggestions and the first round of markers. A search can come from the
 * keyboard's search key, the button or a picked suggestion. Each search filters the cached list by
 * city prefix, redraws the markers and fits the camera to them. Tapping a marker's info window
 * opens that store's detail, either as a section or as a dialog on big tablets, and the fragment
 * passes its lifecycle calls on to the MapView.
 */
package ralrotra.it.miny.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ralrotra.common.maps.MyLocation;
import ralrotra.common.ui.KeyboardHelper;
import ralrotra.common.ui.ULog;
import ralrotra.common.ui.UToast;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.listeners.StoresLoaderListener;
import ralrotra.it.miny.pojos.Store;
import ralrotra.it.miny.utils.MetricUtils;
import ralrotra.it.miny.utils.MiNyAnalyticUtils;

public class StoreLocator extends MiNyBaseFragment implements OnMapReadyCallback, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Log tag used when each drawn store's name and coordinates are logged.
     */
    private static final String TAG = "StoreLocator";
    private MapView mMapView;
    private GoogleMap mMap;
    private AutoCompleteTextView mAutoCompleteTextView;
    private Button mStartSearchButton;
    /**
     * Maps each drawn marker to its store so the info window and its click handler can find the
     * store again. Every draw adds its markers, and one with stores first drops the earlier ones.
     */
    private Map<Marker, Store> mMarkers = new HashMap<>();

    /**
     * Full store list from the last successful load, never null after one. Until then searches
     * match nothing and suggestions are not built.
     */
    private List<Store> mStores;

    /**
     * Set at the end of onViewCreated and read later by the info-window click handler and the
     * location lookup, both of which run after the map is ready.
     */
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The preloader stays up until drawMarkers finishes or the load fails. While it is
        // visible, onQuerySubmit ignores searches.
        showPreloader();
        mMapView = (MapView) view.findViewById(R.id.mapview);
        // The MapView has to receive onCreate with the saved state before getMapAsync, or the map
        // is never prepared.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);

        mAutoCompleteTextView = (AutoCompleteTextView) view.findViewById(R.id.search_view_city);

        mAutoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME search action triggers a search. Returning true consumes it, and
                // any other action is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    StoreLocator.this.onQuerySubmit(mAutoCompleteTextView.getText() != null ? mAutoCompleteTextView.getText().toString() : "");
                    handled = true;
                }
                return handled;
            }
        });

        mStartSearchButton = (Button) view.findViewById(R.id.launch_search_btn_map);
        mStartSearchButton.setOnClickListener(this);


        mContext = view.getContext();
    }

    @Override
    public void onResume() {
        // The null checks let these forwarded lifecycle calls run safely before onViewCreated has
        // found the MapView.
        if (mMapView != null) {
            mMapView.onResume();
        }
        super.onResume();
        MiNyAnalyticUtils.storeLocatorScreen();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
       mMap = googleMap;
       mMap.setMyLocationEnabled(true);
       mMap.getUiSettings().setMapToolbarEnabled(false);
       // Initializes the maps API before the stores load, since drawMarkers builds its pin icon
       // with BitmapDescriptorFactory.
       MapsInitializer.initialize(getActivity());
       getCurrentLocation();
       loadMarkers();
    }

    private void loadMarkers() {
        App.getData().getStores(false, new StoresLoaderListener() {
            @Override
            public void onDataLoaded(List<Store> stores) {
                // The load is asynchronous, so each callback checks isAdded() before touching
                // views or getActivity() in case the fragment has been detached.
                if (isAdded()) {
                    // A null result becomes an empty list, so getSuggestions and getFilteredStores
                    // can iterate it without further checks.
                    mStores = stores != null ? stores : new ArrayList<Store>();
                    mAutoCompleteTextView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, getSuggestions()));
                    mAutoCompleteTextView.setOnItemClickListener(StoreLocator.this);
                    drawMarkers(mStores, true);
                }
            }

            @Override
            public void onLoadingError(String error) {
                if (isAdded()) {
                    hidePreloader();
                    // On failure the error view offers a retry that reloads stores, but only while
                    // the fragment is still attached.
                    showError(R.string.offline_error, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isAdded()) {
                                loadMarkers();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Adds one marker per store and optionally fits the camera to them. With stores to draw, the
     * earlier markers are removed first; with none, they stay.
     */
    private void drawMarkers(List<Store> stores, boolean zoomToFitMarkers) {
        // Shown again here because searches call this method directly. It is hidden at the end,
        // after markers and camera are set.
        showPreloader();

        // Makes a new map only when the current one is null or empty.
        if (mMarkers == null || mMarkers.size() <= 0) mMarkers = new HashMap<>();
        // An empty result leaves the previous pins and mapping in place. The later zoom step then
        // shows the no-marker toast instead of moving the camera.
        if (!stores.isEmpty()) {
            mMap.clear();
            mMarkers.clear();
        }
        final ArrayList<LatLng> markerToFit = new ArrayList<>();
        // One scaled icon is built per draw and shared by every marker. At 0.2, a 200×300 px pin
        // becomes 40×60 px.
        final BitmapDrawable drawableIcon = scaleImage(R.drawable.miny_pin, 0.2f);
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(drawableIcon.getBitmap());
        for (Store store : stores) {
            ULog.d(TAG, store.getName() + " " + store.getLatitude() + " " + store.getLongitude());
            Marker marker = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(store.getLatitude(), store.getLongitude()))
                    .icon(icon)
                    .title(store.getName()));
            mMarkers.put(marker, store);
            markerToFit.add(marker.getPosition());
        }

        // Returning null from getInfoWindow keeps the default window frame and fills it with
        // getInfoContents. The label is set only for markers found in mMarkers.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View v = getActivity().getLayoutInflater().inflate(R.layout.map_info_window, null);

                Store toOpen = mMarkers.get(marker);
                if (toOpen != null) {
                    TextView label = (TextView)v.findViewById(R.id.txt_label);
                    label.setText(toOpen.getName());
                }

                return v;
            }
        });

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                // The store travels as a Serializable under the key "store". The is_big_tablet
                // boolean resource picks a full section on smaller screens and a dialog fragment
                // on big tablets.
                if (mMarkers.get(marker) != null){

                    Bundle bundle = new Bundle();

                    bundle.putSerializable("store", mMarkers.get(marker));

                    if (!mContext.getResources().getBoolean(R.bool.is_big_tablet)) {
                        App.getRouter().openSectionByTag(mContext, R.string.section_store_detail, bundle);
                    } else {
                        DialogFragment frag = (DialogFragment) App.getRouter().getFragmentByTag(R.string.section_store_detail);
                        frag.setArguments(bundle);
                        frag.show(getFragmentManager(), getString(R.string.section_store_detail));
                    }

                } else {
                    UToast.show(getActivity(), R.string.server_error);
                }
            }
        });

        if (zoomToFitMarkers) {
            zoomToFitMarkers(markerToFit);
        }
        hidePreloader();
    }

    /**
     * Does nothing for null. With no positions it shows a toast, because LatLngBounds.Builder
     * cannot build bounds from nothing. Otherwise the camera animates to fit all pins with 54 dp
     * of padding converted to pixels.
     */
    private void zoomToFitMarkers(List<LatLng> positions) {
        if (positions != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng position : positions) {
                builder.include(position);
            }
            if (positions.size() > 0) {
                LatLngBounds bounds = builder.build();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, (int) MetricUtils.convertDpToPixel(getActivity(), 54));
                mMap.animateCamera(cameraUpdate);
            } else {
                UToast.show(getActivity(), getString(R.string.no_marker_map));
            }
        }
    }

    private void getCurrentLocation() {

        //TODO handle not found locations
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();

        // Passing false to getBestProvider lets it choose among all providers, disabled ones
        // included. A network fix is requested only when there is no last known location.
        Location location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));

        if (location == null) {
            MyLocation locator = new MyLocation(mContext);
            locator.getNetworkLocation(new MyLocation.MyLocationListener() {
                @Override
                public void OnGotLocation(Location location, String provider) {

                }

                @Override
                public void OnErrorLocation(String error) {

                }
            });
        }

    }

    /**
     * res must be a bitmap drawable, since the cast fails otherwise. Width and height are each
     * multiplied by factor and rounded, with filtering on.
     */
    private BitmapDrawable scaleImage(int res, float factor) {

        Drawable dr = ContextCompat.getDrawable(getActivity(), res);

        Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();


        return new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, Math.round(dr.getIntrinsicWidth() * factor), Math.round(dr.getIntrinsicHeight() * factor), true));
    }

    @Override
    public void onClick(View v) {

        // The fragment listens only on the search button, so any click here submits the current
        // text.
        onQuerySubmit(mAutoCompleteTextView.getText().toString());
    }

    private void onQuerySubmit(String query) {
        // Searches run only when the activity has a preloader view and it is hidden. Input during
        // a load is dropped rather than queued.
        if (getActivity().findViewById(R.id.preloader) != null &&
                getActivity().findViewById(R.id.preloader).getVisibility() != View.VISIBLE) {
            KeyboardHelper.close(mMapView);
            List<Store> filteredStores = getFilteredStores(query);
            drawMarkers(filteredStores, true);
        }
    }

    /**
     * Matching is a case-insensitive prefix test on the trimmed city. " mil" matches "Milano", and
     * an empty query matches every store that has a city. Stores with a null city never match.
     */
    private List<Store> getFilteredStores(String query) {
        ArrayList<Store> filteredStores = new ArrayList<>();
        if (mStores != null) {
            for (Store store : mStores) {
                if (store.getCity() != null && store.getCity().toLowerCase().trim().startsWith(query.toLowerCase().trim())) {
                    filteredStores.add(store);
                }
            }
        }
        return filteredStores;
    }

    /**
     * Builds a list of distinct city names, in the order they first appear. Stores with no city
     * are skipped. mStores must already be loaded.
     */
    private List<String> getSuggestions() {
        ArrayList<String> suggestions = new ArrayList<>();
        for (Store store : mStores) {
            // Duplicates are compared exactly, so "Milano" and "milano" both become suggestions.
            if (store.getCity() != null && !suggestions.contains(store.getCity())) {
                suggestions.add(store.getCity());
            }
        }
        return suggestions;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Suggestions use simple_list_item_1, so the row's text1 holds the chosen city, which is
        // then searched as if typed.
        TextView textViewElement = (TextView) view.findViewById(android.R.id.text1);
        if (textViewElement != null) {
            onQuerySubmit(textViewElement.getText() != null ? textViewElement.getText().toString() : "");
        } else {
            UToast.show(getActivity(), "Errore!");
        }
    }
}
