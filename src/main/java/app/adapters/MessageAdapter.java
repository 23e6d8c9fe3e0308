/*
 * Lists inbox messages and marks the ones the user has opened. Each bind fills a row's title, body
 * and date, then paints the row grey if its id is in the read list stored in UserPrefs, or
 * otherwise restores the background captured when the holder was made. A row's full-text button
 * adds the message id to the read list and saves it. It also copies that message's title, sender,
 * date and link into public fields, then opens the link or shows a toast if the link is empty.
 * Taps on the row itself go to one static listener.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.sample.R;
import app.sample.utils.ExpandableTextView;
import models.InboxMessage;
import app.notify.NetworkHelper;
import app.notify.UserPrefs;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
    private List<InboxMessage> messages;
    private static OnItemClickListener listener;

    /**
     * Replaced by a new UserPrefs on each bind; the full-text button's handler saves the read list
     * through it.
     */
    UserPrefs readStore;
    /**
     * Holds only the most recently inflated row.
     */
    View rowView;

    public Context context;
    /**
     * These four fields take the values of the message whose full-text button was tapped last and
     * stay null until then.
     */
    public String title;
    public String sender;
    public String date;
    public String link;

    private String subject;
    /**
     * The same list object passed to the constructor, so ids added on a tap are visible to whoever
     * supplied it.
     */
    private ArrayList<String> readMessageIds;

    public MessageAdapter(Context context, List<InboxMessage> messages, ArrayList<String> readMessageIds, String subject) {
        this.context = context;
        this.messages = messages;
        this.readMessageIds = readMessageIds;
        this.subject = subject;
    }

    class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView titleText;
        public ExpandableTextView bodyText;
        public TextView dateText;
        public Button fullTextButton;
        public LinearLayout container;
        /**
         * Kept as a ConstantState so each rebind can make a fresh Drawable with newDrawable; null
         * when the layout gives the container no background.
         */
        public Drawable.ConstantState defaultBackground;

        public MessageViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            titleText = view.findViewById(R.id.message_title_tv_row);
            bodyText = view.findViewById(R.id.message_text_tv_row);
            dateText = view.findViewById(R.id.message_start_date_tv_row);
            fullTextButton = view.findViewById(R.id.message_full_text_btn);
            container = view.findViewById(R.id.message_ll);
            Drawable background = container.getBackground();
            defaultBackground = background == null ? null : background.getConstantState();
        }

        @Override
        public void onClick(View v) {
            // setOnItemClickListener must have been called before a row is tapped.
            listener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves a long press unconsumed.
            return false;
        }
    }

    public void clearMessages() {
        messages.clear();
        notifyDataSetChanged();
    }

    public String getMessageId(int position) {
        // Each getter indexes the list directly, so an out-of-range position throws.
        return messages.get(position).getId();
    }
    public String getSender(int position) {
        return messages.get(position).getSender();
    }
    public String getDate(int position) {
        return messages.get(position).getStartDate();
    }
    public String getLink(int position) {
        return messages.get(position).getLink();
    }
    public String getTitle(int position) {
        return messages.get(position).getTitle();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public void setOnItemClickListener(final MessageAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The message list must be non-null here.
        return messages.size();
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        readStore = new UserPrefs(context);
        final InboxMessage message = messages.get(position);
        holder.titleText.setText(message.getTitle());
        holder.bodyText.setText(message.getText());
        holder.dateText.setText(message.getStartDate());

        final MessageViewHolder viewHolder = holder;
        // The position at bind time; the button handler reads the message at this index when it is
        // tapped.
        final int pos = position;
        holder.fullTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title = getTitle(pos);
                sender = getSender(pos);
                date = getDate(pos);
                link = getLink(pos);

                String messageId = getMessageId(pos);
                // Greys the row at once, before any later bind applies the stored read state.
                viewHolder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_200));

                // remember the message as read
                if (readMessageIds.isEmpty() || (!readMessageIds.isEmpty() && !readMessageIds.contains(messageId))) {
                    // The test reduces to the id not yet being in the list, so each id is kept
                    // once: with ["a"], tapping "a" again changes nothing, and tapping "b" gives
                    // ["a","b"].
                    readMessageIds.add(messageId);
                }
                // The whole list is saved on every tap, whether or not it changed.
                readStore.setList(readMessageIds);

                // An empty link shows the no_link message instead of opening anything.
                if (link.isEmpty()) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_link), Toast.LENGTH_SHORT).show();
                } else {
                    NetworkHelper networkHelper = new NetworkHelper(context);
                    networkHelper.openUrl(link);
                }
            }
        });

        UserPrefs store = new UserPrefs(context);
        // The stored list, not the field, decides the highlight; this local shadows the field.
        // Rows whose id is not in it get the layout's own background back.
        ArrayList<String> readMessageIds = store.getList();

        // Example: with ["a","b"] stored, the row for "b" is greyed and the row for "c" takes the
        // else branch.
        if (!readMessageIds.isEmpty() && readMessageIds.contains(messages.get(position).getId())) {
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_200));
        } else {
            // Holders are recycled, so without this reset a row greyed for a read message would
            // stay grey when bound to an unread one.
            holder.container.setBackground(holder.defaultBackground == null ? null : holder.defaultBackground.newDrawable());
        }
    }

    @Override
    public MessageAdapter.MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without attaching to the parent, because RecyclerView attaches the row itself.
        rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row_message_layout, viewGroup, false);
        return new MessageAdapter.MessageViewHolder(rowView);
    }
}
