/*
 * Shows the users attached to an event as rows in a RecyclerView, unwrapping each EventUser to its
 * User and filling a row with that user's name and picture. setUsers can swap the whole list at
 * any time and redraws every row. A tap on a row's container is passed to the UserClickListener
 * set through setOnItemSelected, which the click handler calls directly, so it must be set before
 * rows can be tapped.
 */
package nortenix.dilf.ui.home.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import nortenix.dilf.R;
import nortenix.dilf.domain.model.Event;
import nortenix.dilf.domain.model.EventUser;
import nortenix.dilf.domain.model.User;
import nortenix.dilf.listener.UserClickListener;

public class EventUsersAdapter extends RecyclerView.Adapter<EventUsersAdapter.ViewHolder> {
    /**
     * Replaced as a whole by setUsers, never changed in place, so getItemCount and binding always
     * read the latest list.
     */
    private List<EventUser> arraylist;
    Context context;
    UserClickListener itemClick;
    Event selectedEvent;

    @Override
    public int getItemCount() {
        return arraylist.size();
    }

    public EventUsersAdapter(List<EventUser> users, Context context, Event selectedEvent) {
        this.arraylist = users;
        this.context = context;
        this.selectedEvent = selectedEvent;
    }

    /**
     * No per-item diff is computed, so every visible row is rebound after the swap.
     */
    public void setUsers(List<EventUser> users) {
        this.arraylist = users;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_event_user, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // When the EventUser carries no User, none of the binding below runs for this row.
        final User user = arraylist.get(position).getUser();

        if (user != null) {

            // A null username leaves the text view as it was instead of clearing it.
            if (user.getUsername() != null) {
                holder.eventUserItemUserName.setText(user.getUsername());
            }

            // Glide loads the picture asynchronously, tied to the context given to the constructor
            // rather than the parent view's.
            Glide.with(context).load(user.getPic()).into(holder.imageView);

            // The anonymous listener captures this row's User, so a tap reports the user bound
            // most recently to this holder.
            holder.listItemEventUserContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    itemClick.onUserClicked(user);

                }
            });

        }
    }

    public void setOnItemSelected(UserClickListener click) {
        this.itemClick = click;
    }

    /**
     * Looks up the row's views once per inflated row, so rebinding a recycled row needs no further
     * findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView eventUserItemUserName, eventUserItemUserPoints;
        RelativeLayout listItemEventUserContainer;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.eventUserItemPhoto);
            eventUserItemUserName = view.findViewById(R.id.eventUserItemUserName);
            eventUserItemUserPoints = view.findViewById(R.id.eventUserItemUserPoints);
            listItemEventUserContainer = view.findViewById(R.id.listItemEventUserContainer);
        }
    }
}
