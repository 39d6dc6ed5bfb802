/*
 * Binds a list of NearbyVehicle entries into itinerary cards in a RecyclerView and reports taps to
 * a VehicleSelectedListener. onCreateViewHolder inflates each card into an ItemViewHolder that
 * caches its child views, and onBindViewHolder resets and refills those views for the entry at the
 * holder's position. Entries that are null, unnamed or have brand "*" are drawn as blank cards,
 * and only the first row of those shows an empty-list message. The list is kept by reference, so
 * the caller's later changes appear once the adapter is notified. One shared blinking animation
 * marks arrivals that are due now.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.nearby.NearbyVehicle;

import com.taltaro.cityss.CityData;
import com.taltaro.cityss.R;

import java.util.ArrayList;

class ItineraryAdapter extends RecyclerView.Adapter
{
    /**
     * Indexed by adapter position; each element is cast to NearbyVehicle, and a null element is
     * drawn as a blank card.
     */
    private final ArrayList arrivals;
    private final Context context;
    private final VehicleSelectedListener listener;
    private final int highlightColor;
    /**
     * One instance is started on every row whose time is due, so all blinking status labels share
     * its timing.
     */
    private final Animation blinkAnimation;

    /**
     * Looks up each child view once when the card is created, so binding a recycled card needs no
     * further findViewById calls.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder
    {
        final View row;
        final TextView titleText;
        final View stripeTop;
        final View stripeBottom;
        final TextView statusText;
        final View badge;
        final TextView minutesText;
        final TextView subtitleText;
        final View indicator;
        final TextView stopNameText;

        ItemViewHolder(View itemView)
        {
            super(itemView);
            row = itemView.findViewById(R.id.item_row);
            titleText = itemView.findViewById(R.id.itinerary_title);
            stripeTop = itemView.findViewById(R.id.highlight_stripe_top);
            stripeBottom = itemView.findViewById(R.id.highlight_stripe_bottom);
            statusText = itemView.findViewById(R.id.item_status);
            badge = itemView.findViewById(R.id.item_badge);
            minutesText = itemView.findViewById(R.id.item_minute_text);
            subtitleText = itemView.findViewById(R.id.item_units_text);
            indicator = itemView.findViewById(R.id.item_indicator);
            stopNameText = itemView.findViewById(R.id.itinerary_stop_name);
        }
    }

    ItineraryAdapter(Context context, ArrayList items, VehicleSelectedListener l)
    {
        arrivals = items;
        this.context = context;
        listener = l;
        highlightColor = ContextCompat.getColor(context, R.color.highlighted);
        // Fades the view from transparent to opaque; with the REVERSE and INFINITE settings below
        // it goes 0 to 1 in 500 ms, back to 0 in 500 ms, and repeats until clearAnimation is
        // called.
        blinkAnimation = new AlphaAnimation(0, 1);
        // Blinking animation for the status message
        blinkAnimation.setDuration(500); //You can manage the blinking time with this parameter
        blinkAnimation.setStartOffset(20);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
    }

    @Override
    public int getItemCount()
    {
        return arrivals.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View itemView = inflater.inflate(R.layout.itinerary_cardview, viewGroup, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
    {
        ItemViewHolder h = (ItemViewHolder)holder;
        // The item is read at the holder's current absolute position; the position argument is
        // still used below to pick which blank row shows the empty message.
        final NearbyVehicle row = (NearbyVehicle)arrivals.get(holder.getAbsoluteAdapterPosition());
        // A recycled holder may carry a visible, blinking or 18 dp status from its previous item,
        // so these lines return it to hidden, 22 dp and still before either branch runs.
        h.statusText.setVisibility(View.INVISIBLE);
        h.statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        h.statusText.clearAnimation();
        String minuteText = "";
        // row is checked for null before its fields are read; brand itself is not checked, so a
        // named entry needs a non-null brand.
        if (row == null || row.displayName == null || row.displayName.isEmpty() || row.brand.equals("*"))
        {
            // Only the first row shows the empty-list text, so a list of several blank entries
            // shows one message rather than one per card.
            if (position == 0)
            {
                h.statusText.setText(context.getResources().getString(R.string.nearby_empty));
                h.statusText.setVisibility(View.VISIBLE);
                h.statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }
            h.row.setVisibility(View.INVISIBLE);
            h.stripeTop.setVisibility(View.INVISIBLE);
            h.stripeBottom.setVisibility(View.INVISIBLE);
            h.badge.setVisibility(View.INVISIBLE);
            h.indicator.setVisibility(View.INVISIBLE);

            // Texts are cleared as well as hidden so a recycled card never shows an earlier
            // vehicle's data.
            h.stopNameText.setText("");
            h.titleText.setText("");
            h.minutesText.setText("");
        }
        else
        {
            h.row.setVisibility(View.VISIBLE);
            h.stripeTop.setVisibility(View.VISIBLE);
            h.stripeBottom.setVisibility(View.VISIBLE);
            h.badge.setVisibility(View.VISIBLE);
            h.indicator.setVisibility(View.VISIBLE);

            // For synced entries white is applied only when CityData.lines is non-empty and has an
            // entry under this brand; otherwise the card keeps the colours it already had.
            if (row.synced)
            {
                if (CityData.lines.size() > 0 && CityData.lines.get(row.brand) != null)
                {
                    h.titleText.setTextColor(Color.WHITE);
                    h.stripeTop.setBackgroundColor(Color.WHITE);
                    h.stripeBottom.setBackgroundColor(Color.WHITE);
                    h.minutesText.setTextColor(Color.WHITE);
                    h.subtitleText.setTextColor(Color.WHITE);
                    h.statusText.setTextColor(Color.WHITE);
                }
            }
            else
            {
                h.titleText.setTextColor(highlightColor);
                h.stripeTop.setBackgroundColor(highlightColor);
                h.stripeBottom.setBackgroundColor(highlightColor);
                h.minutesText.setTextColor(highlightColor);
                h.subtitleText.setTextColor(highlightColor);
                h.statusText.setTextColor(highlightColor);
            }
            h.stopNameText.setText(row.displayName);
            // A vehicle id of "0" is shown as an empty title.
            h.titleText.setText(!row.vehicleId.equals("0") ? row.vehicleId : "");
            String eta = row.timeText;
            // A time starting with "00:" counts as due now: the minute badge is hidden and the
            // blinking now text is shown instead.
            if (eta.startsWith("00:"))
            {
                h.statusText.setVisibility(View.VISIBLE);
                h.badge.setVisibility(View.INVISIBLE);
                // Present the blinking status message
                h.statusText.startAnimation(blinkAnimation);
                h.statusText.setText(context.getResources().getString(R.string.minute_now));
            }
            else if (eta.contains(":"))
            {
                // Keep only the number before the first colon
                eta = String.valueOf(Integer.parseInt(eta.split(":")[0]));
            }
            // Example: "07:45" becomes "7", since parseInt drops the leading zero; a time with no
            // colon is shown unchanged.
            minuteText = eta;
            h.minutesText.setText(minuteText);
        }
        // A new listener is set on every bind, replacing the one left from the holder's previous
        // item.
        h.itemView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (listener != null && holder.getAbsoluteAdapterPosition() != RecyclerView.NO_POSITION)
                {
                    // Position is read at click time so the listener gets the item now at this
                    // row, not the one at bind time; a row being removed has none and is ignored.
                    listener.onVehicleSelected((NearbyVehicle)arrivals.get(holder.getAbsoluteAdapterPosition()));
                }
            }
        });
    }
}
