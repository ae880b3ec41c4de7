package nortenix.dilf.ui.home.chat

import android.graphics.Canvas
import android.os.Bundle
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nortenix.dilf.R
import nortenix.dilf.data.remote.interactor.ConversationInteractor
import nortenix.dilf.domain.event.ConversationEvent
import nortenix.dilf.domain.event.ErrorEvent
import nortenix.dilf.domain.model.Conversation
import nortenix.dilf.listener.ChatClickListener
import nortenix.dilf.ui.base.BaseFragment
import nortenix.dilf.ui.home.login.PreRegisterActivity
import nortenix.dilf.util.RxBus
import nortenix.dilf.util.prefs
import nortenix.dilf.util.showSnackBar

/**
 * The chat tab: my conversations from chat/conversations, drawn first from the list the dashboard
 * kept from its last ConversationEvent when it has one. A tap opens the chat with that user; a
 * swipe to the left deletes the conversation through chat/delete-conversation.
 */
class MessagesFragment : BaseFragment(), ChatClickListener {

    companion object {
        private const val INTENT_CONVERSATIONS = "conversations"

        fun newInstance() = MessagesFragment()

        /**
         * size is the cached list's length. An empty cache is not kept, so the spinner shows
         * until the reply instead of an empty list.
         */
        fun newInstance(conversations: List<Conversation>, size: Int): MessagesFragment {
            val fragment = MessagesFragment()
            if (size > 0) {
                val bundle = Bundle()
                bundle.putSerializable(INTENT_CONVERSATIONS, ArrayList(conversations))
                fragment.arguments = bundle
            }
            return fragment
        }
    }

    private lateinit var adapter: MessagesAdapter

    /**
     * The list the adapter shows. MessagesAdapter.removeItem removes from this same list.
     */
    private var conversations: ArrayList<Conversation> = ArrayList()

    override fun getLayoutId(): Int = R.layout.fragment_messages

    override fun onFragmentStarted() {
        val auth = baseActivity?.prefs()?.getString("auth", null)
        token = baseActivity?.prefs()?.getString("token", null)
        // Conversations belong to a member: without auth and token the user is sent to
        // pre-registration.
        if (auth.isNullOrEmpty() || token.isNullOrEmpty()) {
            PreRegisterActivity.start(activity)
            return
        }
        this.auth = auth
        val rvMessages = requireView().findViewById<RecyclerView>(R.id.rvMessages)
        rvMessages.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        ItemTouchHelper(swipeToDelete).attachToRecyclerView(rvMessages)

        @Suppress("UNCHECKED_CAST")
        val cached = arguments?.getSerializable(INTENT_CONVERSATIONS) as ArrayList<Conversation>?
        if (cached != null) {
            setConversations(cached)
        } else {
            showProgress2()
        }
        ConversationInteractor.userConversations(token!!, auth)
    }

    override fun listenBus() {
        RxBus.listen(ConversationEvent::class.java).subscribe { event ->
            hideProgress2()
            // The dashboard's unread refresh publishes this event too; the list is redrawn
            // whenever this screen still has its view.
            if (view != null) {
                setConversations(ArrayList(event.conversations))
            }
        }
        RxBus.listen(ErrorEvent::class.java).subscribe { event ->
            hideProgress2()
            baseActivity?.showSnackBar(event.errorMessage)
        }
    }

    private fun setConversations(conversations: ArrayList<Conversation>) {
        this.conversations = conversations
        adapter = MessagesAdapter(conversations, context)
        adapter.setOnItemSelected(this)
        requireView().findViewById<RecyclerView>(R.id.rvMessages).adapter = adapter
    }

    override fun onConversationClicked(conversation: Conversation) {
        ChatActivity.start(activity, conversation.user)
    }

    /**
     * Only the row's view_foreground slides; view_background ("Delete") stays beneath it. A full
     * swipe removes the row at once and asks the backend to delete the conversation's room.
     */
    private val swipeToDelete = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            val position = viewHolder.adapterPosition
            val conversation = conversations[position]
            adapter.removeItem(position)
            ConversationInteractor.userConversationsDelete(token!!, auth, conversation.room_id)
        }

        override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
            val foreground = (viewHolder as MessagesAdapter.MyViewHolder).viewForeground
            getDefaultUIUtil().onDraw(c, recyclerView, foreground, dX, dY, actionState, isCurrentlyActive)
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            getDefaultUIUtil().clearView((viewHolder as MessagesAdapter.MyViewHolder).viewForeground)
        }
    }
}
