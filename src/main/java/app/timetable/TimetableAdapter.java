/*
 * Binds a list of time strings, one per grid cell, to single text rows. It keeps the caller's
 * list, so the fragment refills that list and calls notifyDataSetChanged instead of handing in a
 * new one.
 */
package app.timetable;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltaro.cityss.R;

import java.util.ArrayList;

class TimetableAdapter extends RecyclerView.Adapter {

    /**
     * The same list object the fragment fills; not copied here.
     */
    private final ArrayList items;

    TimetableAdapter(ArrayList items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class TimeViewHolder extends RecyclerView.ViewHolder {
        final TextView timeText;

        TimeViewHolder(View view) {
            super(view);
            timeText = view.findViewById(R.id.timetableTime);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final TimeViewHolder timeHolder = (TimeViewHolder) holder;
        // Empty strings, used as padding at the end of short columns, bind as blank cells.
        final String time = (String) items.get(holder.getAbsoluteAdapterPosition() );

        timeHolder.timeText.setText(time);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TimetableAdapter.TimeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_horario, parent, false));
    }
}
