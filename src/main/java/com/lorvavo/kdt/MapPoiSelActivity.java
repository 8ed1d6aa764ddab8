/*
 * Lists a point and the places found around it, and lets the user pick one row. onCreate shows the
 * point's own row at once. It then starts an asynchronous place search, and rows arrive later
 * through the search listener. One list, rows, holds the data shown by the adapter and read back
 * on a tap. Every row keeps the searched coordinates, so a pick returns those numbers with the
 * chosen row's description.
 */
package com.lorvavo.kdt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ln.R;
import com.lorvavo.kdt.util.XDLocationUtils;
import com.lorvavo.xdcommonapp.XDBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lists places near the point given as double extras "lat"/"lng" (default the last location
 * fix), the point itself first. A tap returns RESULT_OK with "desc", "lat" and "lng".
 */
public class MapPoiSelActivity extends XDBaseActivity {
	/**
	 * Each row map holds "desc", the Double values "lat" and "lng", and "pos", the formatted text
	 * shown as the second line. The adapter shows this same list, so a list position is also the
	 * index into rows.
	 */
	private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter;
	private PoiSearch.Query query;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mappoi_sel);
		// A missing extra falls back to the static last fix, read once when the screen is created.
		final double lat = getIntent().getDoubleExtra("lat", XDLocationUtils.lat);
		final double lng = getIntent().getDoubleExtra("lng", XDLocationUtils.lon);
		// Added before the adapter is built, so the searched point is always at position 0 even if
		// the search fails or finds nothing.
		addRow("当前位置", lat, lng);
		adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "desc", "pos" }, new int[] { android.R.id.text1, android.R.id.text2 });
		ListView list = (ListView) findViewById(R.id.lv_map_poi_sel);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> row = rows.get(position);
				Intent data = new Intent();
				data.putExtra("desc", (String) row.get("desc"));
				// The casts unbox to double, so the result extras are doubles that can be read
				// back with getDoubleExtra.
				data.putExtra("lat", (Double) row.get("lat"));
				data.putExtra("lng", (Double) row.get("lng"));
				setResult(RESULT_OK, data);
				finish();
			}
		});

		// The same search as MapFragment: housing and office buildings within 1000 m.
		query = new PoiSearch.Query("", "小区|写字楼", "");
		query.setPageSize(10);
		query.setPageNum(0);
		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lng), 1000));
		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			@Override
			public void onPoiSearched(PoiResult result, int rCode) {
				// Only a reply with code 0 whose query equals the one sent adds rows, so a reply
				// to another query is ignored.
				if (rCode == 0 && result != null && query.equals(result.getQuery())) {
					// The stand-in's places carry only their name (toString), so they keep the
					// searched point.
					for (Object poi : result.getPois()) {
						addRow(String.valueOf(poi), lat, lng);
					}
					// Rows were added straight to the adapter's backing list, so the adapter has
					// to be told before the ListView redraws.
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
			}
		});
		poiSearch.searchPOIAsyn();
	}

	private void addRow(String desc, double lat, double lng) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("desc", desc);
		row.put("lat", lat);
		row.put("lng", lng);
		// Locale.US keeps a dot as the decimal separator; lat 39.9 and lng 116.4 show as
		// "39.900000, 116.400000".
		row.put("pos", String.format(Locale.US, "%.6f, %.6f", lat, lng));
		rows.add(row);
	}
}
