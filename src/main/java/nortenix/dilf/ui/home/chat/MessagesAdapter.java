/*
 * Lists chat conversations, one row per Conversation, showing the other user's picture, name, last
 * message, a relative time, an unread badge and an online indicator. onBindViewHolder fills each
 * row from the list passed to the constructor. Row taps go to the ChatClickListener set through
 * setOnItemSelected. removeItem deletes from that same list and animates only the removed row.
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

import java.util.List;

import nortenix.dilf.R;
import nortenix.dilf.domain.model.Conversation;
import nortenix.dilf.listener.ChatClickListener;
import nortenix.dilf.util.AppUtility;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MyViewHolder> {
    Context context;
    /**
     * Keeps the caller's list and edits it directly in removeItem, so both sides see a removal.
     */
    private final List<Conversation> arraylist;
    /**
     * Read when a row is tapped, not when it binds, so it must be set before the user taps a row.
     */
    ChatClickListener chatClicked;

    public void setOnItemSelected(ChatClickListener chatClicked) {
        this.chatClicked = chatClicked;
    }

    public MessagesAdapter(List<Conversation> arraylist, Context context) {
        this.arraylist = arraylist;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_messages_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessagesAdapter.MyViewHolder holder, int position) {
        Conversation conversation = arraylist.get(position);

        Glide.with(context).load(conversation.getUser().getPic()).into(holder.ivImage);
        holder.tvLastMessage.setText(conversation.getMessage());

        // sent_date is in seconds. It is turned into text and parsed as a long so any numeric type
        // works, then multiplied by 1000 to match currentTimeMillis. Example: 90 seconds becomes
        // 90000 ms.
        String time = AppUtility.getDifferenceBetweenTwoDates(System.currentTimeMillis(), Long.parseLong(conversation.getSent_date() + "") * 1000);
        holder.tvMessageTime.setText(time);
        holder.tvUsername.setText(conversation.getUser().getUsername());

        // The badge shows only for a positive count, so a count of 3 displays "3", and zero or a
        // negative count hides it.
        if (conversation.getUnread_count() > 0) {
            holder.unreadCount.setVisibility(View.VISIBLE);
            holder.unreadCount.setText(conversation.getUnread_count() + "");
        } else {
            holder.unreadCount.setVisibility(View.GONE);
        }
        holder.llRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chatClicked.onConversationClicked(conversation);
            }
        });

        // A null status is treated as offline by the check below.
        String status = conversation.getUser().getOnline_status();

        // The indicator is made visible in both branches and only its drawable changes, so every
        // bind resets a recycled row's indicator.
        if (status!=null&&status.equals("online")) {
            holder.online.setVisibility(View.VISIBLE);
            holder.online.setBackgroundResource(R.drawable.ic_online_dilf_icon);
        } else {
            holder.online.setVisibility(View.VISIBLE);
            holder.online.setBackgroundResource(R.drawable.ic_offline_dilf_icon);
        }

    }


    /**
     * position must be a valid index in the list. notifyItemRemoved lets RecyclerView animate just
     * that row instead of rebinding all of them.
     */
    public void removeItem(int position) {
        arraylist.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return arraylist.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        TextView tvUsername, tvMessageTime, tvLastMessage, unreadCount, online;
        public RelativeLayout viewBackground;
        public LinearLayout viewForeground;
        LinearLayout llRoot;

        public MyViewHolder(View view) {
            super(view);
            llRoot = (LinearLayout) view.findViewById(R.id.llRoot);

            ivImage = view.findViewById(R.id.ivImage);
            tvUsername = view.findViewById(R.id.tvUsername);
            tvMessageTime = view.findViewById(R.id.tvMessageTime);
            tvLastMessage = view.findViewById(R.id.tvLastMessage);
            unreadCount = view.findViewById(R.id.unreadCount);
            viewBackground = (RelativeLayout) view.findViewById(R.id.view_background);
            viewForeground = (LinearLayout) view.findViewById(R.id.view_foreground);


            online = view.findViewById(R.id.online);
        }
    }
}
