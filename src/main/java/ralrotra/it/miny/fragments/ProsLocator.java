/*
 * Shows professionals' stores as pins on a Google map and lets the user narrow them down by city.
 * The view setup requests the map asynchronously and forwards lifecycle events to the MapView.
 * Once the map is ready, the stores are loaded and kept in mPros, the city suggestions are built,
 * and the pins are drawn. The keyboard search action, the search button and a suggestion click all
 * go through onQuerySubmit, which filters mPros by city prefix and redraws. mMarkers links each
 * drawn Marker to its Store so the info window can show that store and open its detail.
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

public class ProsLocator extends MiNyBaseFragment implements OnMapReadyCallback, View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "ProsLocator";
    private GoogleMap mMap;
    private MapView mMapView;
    private Context mContext;

    /**
     * Maps each marker on the map to the Store it was drawn for. It is cleared and refilled
     * together with the map in drawMarkers, so a marker from an earlier draw finds no Store.
     */
    private Map<Marker, Store> mMarkers = new HashMap<>();
    /**
     * The full, unfiltered store list from the last successful load, and null before it. Every
     * search filters this list, not the previous result, so a new query can widen the selection
     * again.
     */
    List<Store> mPros;

    private AutoCompleteTextView mAutoCompleteTextView;
    private Button mStartSearchButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The preloader stays up until the markers are drawn or loading fails, and onQuerySubmit
        // ignores submits while it is visible.
        showPreloader();

        mMapView = (MapView) view.findViewById(R.id.mapview);
        // A MapView needs its host's lifecycle calls forwarded to it. onCreate is called here, and
        // onResume, onPause, onDestroy and onLowMemory are forwarded below.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);

        mAutoCompleteTextView = ((AutoCompleteTextView) view.findViewById(R.id.search_view_city));

        mAutoCompleteTextView.setHint(getString(R.string.find_pro_hint));
        mAutoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Null text becomes an empty query. Because startsWith("") is true, that
                    // matches every store whose city is not null.
                    onQuerySubmit(mAutoCompleteTextView.getText() != null ? mAutoCompleteTextView.getText().toString() : "");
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
        // The view may not exist yet, so the forward is guarded, as in the other lifecycle methods
        // below.
        if (mMapView != null) {
            mMapView.onResume();
        }
        super.onResume();

        MiNyAnalyticUtils.professionalLocatorScreen();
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
        MapsInitializer.initialize(getActivity());
        getCurrentLocation();
        loadMarkers();
    }

    private void loadMarkers() {
        App.getData().getPros(false, new StoresLoaderListener() {
            @Override
            public void onDataLoaded(List<Store> stores) {
                // The data callback can arrive after the fragment is detached, when getActivity()
                // would be null. It is ignored in that case.
                if (isAdded()) {
                    // A null result is replaced by an empty list so that getSuggestions and
                    // getFilteredStores can iterate without checks.
                    mPros = stores != null ? stores : new ArrayList<Store>();
                    mAutoCompleteTextView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, getSuggestions()));
                    mAutoCompleteTextView.setOnItemClickListener(ProsLocator.this);
                    drawMarkers(mPros, true);
                }
            }

            @Override
            public void onLoadingError(String error) {
                if (isAdded()) {
                    hidePreloader();
                    // The retry action runs the whole load again, but only if the fragment is
                    // still attached.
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

    private void drawMarkers(List<Store> stores, boolean zoomToFitMarkers) {
        showPreloader();
        // The map is reset only when the new list has stores. With an empty list, such as a search
        // with no match, the previous pins and mMarkers stay in place and zoomToFitMarkers shows
        // the no-marker toast.
        if (mMarkers == null || mMarkers.size() <= 0) {
            mMarkers = new HashMap<>();
        }
        if (!stores.isEmpty()) {
            mMap.clear();
            mMarkers.clear();
        }

        ArrayList<LatLng> markerToFit = new ArrayList<>();
        // One pin icon, scaled to a fifth of its size, is shared by all markers. For example, a
        // 200x300 px drawable becomes 40x60 px.
        BitmapDrawable drawableIcon = scaleImage(R.drawable.miny_pin, .2f);
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(drawableIcon.getBitmap());

        for (Store store : stores) {

            ULog.d(TAG, store.getName() + " " + store.getLatitude() + " " + store.getLongitude());

            Marker marker =
                    mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(store.getLatitude(), store.getLongitude()))
                            .icon(icon)
                            .title(store.getName()));
            mMarkers.put(marker, store);
            markerToFit.add(marker.getPosition());
        }

        // Returning null from getInfoWindow keeps the default window frame. Only the inner content
        // comes from getInfoContents.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View v = getActivity().getLayoutInflater().inflate(R.layout.map_info_window, null);
                // The Store may be missing if the marker no longer belongs to mMarkers. The label
                // then keeps its layout default.
                Store toOpen = mMarkers.get(marker);
                if (toOpen != null) {
                    ((TextView) v.findViewById(R.id.txt_label)).setText(toOpen.getName());
                }
                return v;
            }
        });
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                if (mMarkers.get(marker) != null) {
                    Bundle bundle = new Bundle();
                    // The store detail receives the Store under the key "store".
                    bundle.putSerializable("store", mMarkers.get(marker));
                    // On devices that are not big tablets, the detail opens as a section through
                    // the router. Otherwise the same tagged fragment is shown as a dialog over
                    // this screen.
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
     * Builds bounds that cover every position and animates the camera to them with 54 dp of
     * padding, converted to pixels. An empty list shows a toast instead, since a bounds builder
     * with no points cannot build. A null list does nothing.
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
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // Passing false to getBestProvider lets it choose a provider even if that provider is
        // disabled.
        Location location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));

        // Without a cached fix, a network location request is started through MyLocation.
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
     * Expects the resource to be a BitmapDrawable. The new size is the intrinsic size times the
     * factor, rounded: 123 px at 0.2 gives 24.6, which rounds to 25 px.
     */
    private BitmapDrawable scaleImage(int res, float factor) {
        Drawable dr = ContextCompat.getDrawable(getActivity(), res);
        Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
        return new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, Math.round(dr.getIntrinsicWidth() * factor), Math.round(dr.getIntrinsicHeight() * factor), true));
    }

    @Override
    public void onClick(View v) {
        // The search button submits the field's current text.
        onQuerySubmit(mAutoCompleteTextView.getText().toString());
    }

    private void onQuerySubmit(String query) {
        // The submit proceeds only when the activity has a preloader view and it is not showing.
        // This drops input while a load or redraw is in progress, and also when the activity has
        // no preloader view at all.
        if (getActivity().findViewById(R.id.preloader) != null && getActivity().findViewById(R.id.preloader).getVisibility() != View.VISIBLE) {
            KeyboardHelper.close(mMapView);
            List<Store> filteredStores = getFilteredStores(query);
            drawMarkers(filteredStores, true);
        }
    }

    private List<Store> getFilteredStores(String query) {
        ArrayList<Store> filteredStores = new ArrayList<>();
        if (mPros != null) {
            for (Store store : mPros) {
                // The match ignores case and surrounding spaces, and checks only the start of the
                // city name. " mil" matches "Milano" but not "Cremil". Stores with a null city
                // never match.
                if (store.getCity() != null && store.getCity().toLowerCase().trim().startsWith(query.toLowerCase().trim())) {
                    filteredStores.add(store);
                }
            }
        }
        return filteredStores;
    }

    /**
     * Returns the distinct, non-null city names in first-seen order. The duplicate check is
     * case-sensitive, so "Roma" and "roma" both appear. It is called only after mPros has been
     * assigned.
     */
    private List<String> getSuggestions() {
        ArrayList<String> suggestions = new ArrayList<>();
        for (Store store : mPros) {
            if (store.getCity() != null && !suggestions.contains(store.getCity())) {
                suggestions.add(store.getCity());
            }
        }
        return suggestions;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows come from simple_list_item_1, whose text view is text1. The chosen row's text
        // becomes the query.
        TextView textViewElement = ((TextView) view.findViewById(android.R.id.text1));
        if (textViewElement != null) {
            onQuerySubmit(textViewElement.getText() != null ? textViewElement.getText().toString() : "");
        } else {
            UToast.show(getActivity(), "Errore!");
        }
    }
}
