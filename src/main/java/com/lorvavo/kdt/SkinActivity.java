/*
 * Shows a grid of fixed colour swatches, one cell per entry in ColorAdapter's color array; the
 * grid only displays them, with no click handling.
 */
package com.lorvavo.kdt;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ln.R;
import com.lorvavo.xdcommonapp.XDBaseActivity;

public class SkinActivity extends XDBaseActivity {
	GridView grid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skin);
		grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(new ColorAdapter());
	}

	class ColorAdapter extends BaseAdapter {
		/**
		 * ARGB ints; getCount follows the array length, so adding a colour here adds a grid cell.
		 */
		int[] color = { 0xFF55CCFF, Color.GRAY, Color.GREEN };

		@Override
		public int getCount() {
			return color.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView img = null;
			if (convertView == null) {
				// Cells are plain ImageViews built in code, so casting a recycled view back holds
				// as long as this adapter is the grid's only source of cells.
				img = new ImageView(getBaseContext());
			} else {
				img = (ImageView) convertView;
			}
			ColorDrawable drawable = new ColorDrawable(color[position]);
			// The minimum size is in pixels, not dp, so swatches appear physically smaller on
			// denser screens.
			img.setMinimumWidth(150);
			img.setMinimumHeight(150);

			img.setImageDrawable(drawable);
			return img;
		}

	}
}
