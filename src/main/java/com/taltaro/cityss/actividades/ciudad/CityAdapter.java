/*
 * Shows CityItem rows, each with a name and an optional icon inflated from city_item, and forwards
 * taps to a CitySelectionListener. The owning activity fills it through clear and addItems, and
 * each call redraws every row with notifyDataSetChanged. The constructor keeps the list it is
 * given, so the caller's list and the adapter's contents are the same object.
 */
package com.taltaro.cityss.actividades.ciudad;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltaro.cityss.R;

import java.util.ArrayList;

class CityAdapter extends RecyclerView.Adapter {

	/**
	 * Untyped list holding CityItem objects; readers cast on each get.
	 */
	private final ArrayList items;
	private final CitySelectionListener listener;

	void addItems(ArrayList newItems) {
		items.addAll(newItems);
		notifyDataSetChanged();
	}

	void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	CityAdapter(ArrayList items, CitySelectionListener listener) {
		this.items = items;
		this.listener = listener;
	}
	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		CityAdapter.CityViewHolder cityHolder = (CityAdapter.CityViewHolder) holder;
		// Reads the item at the holder's current adapter position rather than the position
		// argument.
		CityItem item = (CityItem) items.get(holder.getAbsoluteAdapterPosition());
		cityHolder.nameView.setText(item.name);
		if (item.icon != null) {
			cityHolder.iconView.setImageBitmap(item.icon);
		} else {
			// A recycled row must not keep the previous city's image.
			cityHolder.iconView.setImageDrawable(null);
		}
		cityHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null && holder.getAbsoluteAdapterPosition() != RecyclerView.NO_POSITION) {
					// The position is resolved at click time; a row removed since binding yields
					// NO_POSITION and the tap is ignored.
					listener.onCitySelected((CityItem) items.get(holder.getAbsoluteAdapterPosition()));
				}
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CityAdapter.CityViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.city_item, parent, false));
	}

	static class CityViewHolder extends RecyclerView.ViewHolder {
		final TextView nameView;
		final ImageView iconView;

		CityViewHolder(View itemView) {
			super(itemView);
			nameView = itemView.findViewById(R.id.city_name);
			iconView = itemView.findViewById(R.id.city_image);
		}
	}
}
