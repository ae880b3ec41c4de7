/*
 * Shows a chat conversation as a RecyclerView list, placing each message on the right if the
 * current user sent it and on the left otherwise. getItemViewType compares the message's sender id
 * with the user id given to the constructor, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the holder back to that class and calls its bind. Both holders show a
 * media message as a tappable thumbnail and any other message as text. The message list is state
 * shared with the caller; updateMessages and addMessage change it and then request a full redraw.
 */
package nortenix.dilf.ui.home.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import nortenix.dilf.R;
import nortenix.dilf.domain.model.Message;
import nortenix.dilf.ui.home.detail.FullScreenImageActivity;
import nortenix.dilf.util.Utils;

/**
 * Uses the raw adapter type because it returns two holder classes; onBindViewHolder casts each
 * holder back according to its view type.
 */
public class MessageListAdapter extends RecyclerView.Adapter {
    /**
     * Compared against each message's sender id, so it must be a decimal integer string;
     * getItemViewType parses it again on every call.
     */
    private final String userId;
    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;
    private final Context mContext;
    /**
     * Holds the caller's own list rather than a copy, so changes the caller makes show up here,
     * and while the list is non-empty updateMessages clears and refills that same list.
     */
    private List<Message> mMessageList;

    public MessageListAdapter(Context context, List<Message> mMessageList, String userId) {
        this.mContext = context;
        this.mMessageList = mMessageList;
        this.userId = userId;

    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    // Determines the appropriate ViewType according to the sender of the message.
    @Override
    public int getItemViewType(int position) {
        Message message = mMessageList.get(position);
        // A null entry falls through to the received type. Example: with userId "42", a message
        // whose sender id is 42 gets type 1 (sent), and one from sender 7 gets type 2 (received).
        if (message != null && message.getSender_id() == Integer.parseInt(userId)) {
            // If the current user is the sender of the message
            return VIEW_TYPE_MESSAGE_SENT;
        } else {
            // If some other user sent the message
            return VIEW_TYPE_MESSAGE_RECEIVED;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            // Inflates with attachToRoot false because RecyclerView attaches the row itself.
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_chat_right_text, parent, false);
            return new SentMessageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_chat_left_text, parent, false);
            return new ReceivedMessageHolder(view);
        }
        return null;
    }

    // Passes the message object to a ViewHolder so that the contents can be bound to UI.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Message message = mMessageList.get(position);

        // Switches on the holder's own view type, which onCreateViewHolder set from
        // getItemViewType, so each cast matches the holder class that was created for it.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MESSAGE_SENT:
                ((SentMessageHolder) holder).bind(message, position);
                break;
            case VIEW_TYPE_MESSAGE_RECEIVED:
                ((ReceivedMessageHolder) holder).bind(message, position);
        }
    }

    public void updateMessages(List<Message> list) {
        // A null or empty list is replaced by a new ArrayList, which detaches the adapter from the
        // caller's list; a non-empty one is cleared and refilled in place.
        if (mMessageList == null || mMessageList.isEmpty()) {
            mMessageList = new ArrayList<>();

        }
        mMessageList.clear();
        mMessageList.addAll(list);
        // Rebinds every row, so the time-label visibility, which depends on position, is
        // recomputed for all items.
        notifyDataSetChanged();
    }

    public void addMessage(Message message) {
        if (mMessageList == null || mMessageList.isEmpty()) {
            mMessageList = new ArrayList<>();
        }
        // Appends at the end; the full refresh rebinds every row, not only the new one.
        mMessageList.add(message);
        notifyDataSetChanged();

    }

    /**
     * Holds the views of a sent-message row. The layout carries both a text block and an image
     * block, and bind shows exactly one of them.
     */
    private class SentMessageHolder extends RecyclerView.ViewHolder {
        TextView messageText, tvMessageTime, tvImageMessageTime;
        ImageView ivMessageImage;
        RelativeLayout rel_message;
        LinearLayout llMessageImage;


        SentMessageHolder(View itemView) {
            super(itemView);

            messageText = (TextView) itemView.findViewById(R.id.tv_message);
            tvImageMessageTime = (TextView) itemView.findViewById(R.id.tvImageMessageTime);
            tvMessageTime = (TextView) itemView.findViewById(R.id.tvMessageTime);
            ivMessageImage = (ImageView) itemView.findViewById(R.id.ivMessageImage);
            rel_message = (RelativeLayout) itemView.findViewById(R.id.rel_message);
            llMessageImage = (LinearLayout) itemView.findViewById(R.id.llMessageImage);

        }

        void bind(Message message, int position) {
            // getType must not be null, and any type other than "media" is shown as text. The
            // click listener is replaced on each bind, so a recycled row opens the image of the
            // message it now shows.
            if (message.getType().equals("media")) {
                rel_message.setVisibility(View.GONE);
                llMessageImage.setVisibility(View.VISIBLE);
                Glide.with(itemView.getContext())
                        .load(message.getThumb_url())
                        .into(ivMessageImage);
                ivMessageImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes remove as false, so the full-screen screen hides its remove-photo
                        // option for chat images.
                        FullScreenImageActivity.start(itemView.getContext(), message.getNormal_url(), false);
                    }
                });
                tvImageMessageTime.setText(Utils.getDateMessageImage(message.getSent_date()));
            } else {
                rel_message.setVisibility(View.VISIBLE);
                llMessageImage.setVisibility(View.GONE);
                messageText.setText(message.getMessage());

            }
            // Shows the time label only at every tenth position. Positions 0, 10 and 20 show it,
            // while position 23 hides it because 23 % 10 = 3. Since it depends on adapter
            // position, inserting messages shifts which rows show the label.
            if (position % 10 == 0) {
                tvMessageTime.setVisibility(View.VISIBLE);
            } else {
                tvMessageTime.setVisibility(View.GONE);
            }
            // The text is set even when the label is hidden, so visibility alone decides whether
            // it appears.
            tvMessageTime.setText(Utils.getDateMessage(message.getSent_date()));
        }
    }

    /**
     * Binds a received-message row the same way the sent holder does, against the left-aligned
     * layout, so a change to one usually needs mirroring in the other.
     */
    private class ReceivedMessageHolder extends RecyclerView.ViewHolder {
        TextView messageText, tvMessageTime, tvImageMessageTime;
        ImageView ivMessageImage;
        RelativeLayout rel_message;
        LinearLayout llMessageImage;

        ReceivedMessageHolder(View itemView) {
            super(itemView);

            messageText = (TextView) itemView.findViewById(R.id.tv_message);
            tvImageMessageTime = (TextView) itemView.findViewById(R.id.tvImageMessageTime);
            tvMessageTime = (TextView) itemView.findViewById(R.id.tvMessageTime);
            ivMessageImage = (ImageView) itemView.findViewById(R.id.ivMessageImage);
            rel_message = (RelativeLayout) itemView.findViewById(R.id.rel_message);
            llMessageImage = (LinearLayout) itemView.findViewById(R.id.llMessageImage);
        }

        void bind(Message message, int position) {
            // A media message shows its thumbnail and opens the full-size image on tap; any other
            // type shows the text block.
            if (message.getType().equals("media")) {
                rel_message.setVisibility(View.GONE);
                llMessageImage.setVisibility(View.VISIBLE);
                Glide.with(itemView.getContext())
                        .load(message.getThumb_url())
                        .into(ivMessageImage);
                ivMessageImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FullScreenImageActivity.start(itemView.getContext(), message.getNormal_url(), false);
                    }
                });
                tvImageMessageTime.setText(Utils.getDateMessageImage(message.getSent_date()));
            } else {
                rel_message.setVisibility(View.VISIBLE);
                llMessageImage.setVisibility(View.GONE);
                messageText.setText(message.getMessage());

            }

            // Applies the same every-tenth-position rule as sent rows, so sent and received labels
            // follow one shared sequence of positions.
            if (position % 10 == 0) {
                tvMessageTime.setVisibility(View.VISIBLE);
            } else {
                tvMessageTime.setVisibility(View.GONE);
            }
            tvMessageTime.setText(Utils.getDateMessage(message.getSent_date()));

        }

    }
}
