/*
 * Renders a list of events as cards, each showing a title, a subtitle and a header image. The
 * isFeaturedEvent flag, fixed at construction, decides which of two image views gets the header
 * image: image_view169 for featured lists, image otherwise. Every bind hides both image views
 * first and then shows only the chosen one. Taps on a card go to the EventClickListener given
 * through setOnItemSelected.
 */
package nortenix.dilf.ui.home.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import nortenix.dilf.R;
import nortenix.dilf.domain.model.Event;
import nortenix.dilf.listener.EventClickListener;
import nortenix.dilf.view.EventHeaderImageView;
import nortenix.dilf.view.HeaderImageView;

public class EventsHorizontalAdapter extends RecyclerView.Adapter<EventsHorizontalAdapter.MyViewHolder> {

    /**
     * The reference is final and there is no setter, so this adapter always reads the list object
     * passed to the constructor.
     */
    private final List<Event> arraylist;
    Context context;
    boolean isFeaturedEvent;
    EventClickListener eventClick;

    public void setOnItemSelected(EventClickListener eventClick) {
        this.eventClick = eventClick;
    }

    public EventsHorizontalAdapter(final List<Event> arraylist, Context context, boolean isFeaturedEvent) {
        this.arraylist = arraylist;
        this.context = context;
        this.isFeaturedEvent = isFeaturedEvent;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_row_horizontal, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Event event = arraylist.get(position);
        // The generic title view is always blanked; the event's own title and subtitle go to the
        // two search text views below.
        holder.title.setText("");
        holder.horizontalContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the event captured at bind time, so the reported event matches what this
                // card last showed.
                eventClick.onEventClicked(event);

            }
        });
        // Both image views are hidden before the branch, so exactly one of them is visible once
        // binding finishes.
        holder.image_view169.setVisibility(View.GONE);
        holder.image.setVisibility(View.GONE);

        holder.fragment_search_txtEventTitle.setText(event.getTitle());
        holder.fragment_search_txtEventDetail.setText(event.getSub_title());

        // Example: an adapter built with isFeaturedEvent false loads every header into image and
        // shows it, while image_view169 stays GONE.
        if (!isFeaturedEvent) {
            Glide.with(context).load(event.getHeader_image()).into(holder.image);
            holder.image.setVisibility(View.VISIBLE);
        } else {
            Glide.with(context).load(event.getHeader_image()).into(holder.image_view169);
            holder.image_view169.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return arraylist.size();
    }

    /**
     * Holds the row's views, looked up once per inflated row; image and image_view169 are two
     * custom image view types, only one visible per bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title, fragment_search_txtEventTitle, fragment_search_txtEventDetail;
        HeaderImageView image;
        EventHeaderImageView image_view169;
        CardView horizontalContainer;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            fragment_search_txtEventTitle = view.findViewById(R.id.fragment_search_txtEventTitle);
            fragment_search_txtEventDetail = view.findViewById(R.id.fragment_search_txtEventDetail);
            image = view.findViewById(R.id.image_view);
            image_view169 = view.findViewById(R.id.image_view169);
            horizontalContainer = view.findViewById(R.id.horizontalContainer);
        }
    }
}
