package ru.taltavia.faktura.chat.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.taltavia.faktura.chat.models.Message;
import ru.taltavia.faktura.chat.models.MessageContentTypeImage;
import ru.taltavia.faktura.chat.utils.ChatDateFormatter;
import ru.taltavia.faktura.chat.utils.ImageLoader;
import ru.taltavia.faktura.jur.razvitiestolica.R;

/**
 * Adapter of the chat list. Items run from the newest message (index 0) to the oldest, for a
 * reversed layout; a date header follows the oldest message of each day, so it shows above that
 * day. A long tap starts selecting messages, later taps toggle them.
 */
public class MessagesListAdapter<MESSAGE extends Message> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    private static final int TYPE_DATE = 0;
    private static final int TYPE_INCOMING = 1;
    private static final int TYPE_OUTCOMING = 2;
    private static final int TYPE_IMAGE = 3;

    /**
     * True while at least one message is selected (one chat list exists at a time).
     */
    public static boolean isSelectionModeEnabled;

    public List<Wrapper> items = new ArrayList<>();
    public LinearLayoutManager layoutManager;
    public MessagesListStyle style;
    public SelectionListener selectionListener;
    public OnLoadMoreListener loadMoreListener;
    /**
     * Local clock minus server clock in ms; message times are shown shifted by it.
     */
    public long timeDifference;
    public ImageLoader imageLoader;
    public RecyclerView recyclerView;

    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());

    /**
     * A null loader leaves image messages without pictures.
     */
    public MessagesListAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * Puts a message first, with a date header when the newest shown message is from another
     * day; scroll moves the list to it. A message shown already (sent from here) is replaced instead.
     */
    public void addToStart(MESSAGE message, boolean scroll) {
        // the server's copy of a message sent from here (same locMsgId) takes the place of the local one
        for (int i = 0; i < items.size(); i++) {
            if (message.equals(items.get(i).item)) {
                items.get(i).item = message;
                notifyItemChanged(i);
                return;
            }
        }
        Date createdAt = message.getCreatedAt(timeDifference);
        boolean newDay = items.isEmpty() || !(items.get(0).item instanceof Message)
                || !ChatDateFormatter.isSameDay(createdAt, ((Message) items.get(0).item).getCreatedAt(timeDifference));
        if (newDay) {
            items.add(0, new Wrapper(createdAt));
        }
        items.add(0, new Wrapper(message));
        notifyItemRangeInserted(0, newDay ? 2 : 1);
        if (layoutManager != null && scroll) {
            layoutManager.scrollToPosition(0);
        }
    }

    /**
     * True when an equal message (same server id, or same local id) is shown already.
     */
    public boolean messageAlreadyInHistory(MESSAGE message) {
        for (Wrapper wrapper : items) {
            if (message.equals(wrapper.item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the selection and leaves selection mode.
     */
    public void unselectAllItems() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected) {
                items.get(i).isSelected = false;
                notifyItemChanged(i);
            }
        }
        isSelectionModeEnabled = false;
        if (selectionListener != null) {
            selectionListener.onSelectionChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position).item;
        if (!(item instanceof Message)) {
            return TYPE_DATE;
        }
        if (item instanceof MessageContentTypeImage) {
            return TYPE_IMAGE;
        }
        return ((Message) item).isOutgoing() ? TYPE_OUTCOMING : TYPE_INCOMING;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (style == null) {
            style = new MessagesListStyle(context, null);
        }
        if (viewType == TYPE_DATE) {
            TextView header = newText(context, R.id.message_text, 12, Typeface.NORMAL);
            header.setGravity(Gravity.CENTER);
            header.setPadding(0, px(context, 8), 0, px(context, 8));
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new MessageHolders$DateHeaderViewHolder(header);
        }
        View row = newMessageView(context, viewType);
        if (viewType == TYPE_IMAGE) {
            return new MessageHolders$ImageMessageViewHolder(row, imageLoader, this, this);
        } else if (viewType == TYPE_INCOMING) {
            return new MessageHolders$IncomingTextMessageViewHolder(row, style, imageLoader, this, this);
        }
        return new MessageHolders$TextMessageViewHolder(row, style, true, imageLoader, this, this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Wrapper wrapper = items.get(position);
        if (holder instanceof MessageHolders$DateHeaderViewHolder) {
            ((MessageHolders$DateHeaderViewHolder) holder).text.setText(
                    wrapper.item instanceof Date ? dayFormat.format((Date) wrapper.item) : null);
            return;
        }
        MessageHolders$BaseMessageViewHolder messageHolder = (MessageHolders$BaseMessageViewHolder) holder;
        Message message = (Message) wrapper.item;
        messageHolder.isSelected = wrapper.isSelected;
        messageHolder.onBind(message, wrapper.isSelected);
        if (messageHolder.time != null) {
            Date createdAt = message.getCreatedAt(timeDifference);
            messageHolder.time.setText(createdAt == null ? null : timeFormat.format(createdAt));
        }
        holder.itemView.setSelected(wrapper.isSelected);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    /**
     * In selection mode a tap toggles the message; the mode ends with the last unselected one.
     */
    @Override
    public void onClick(View v) {
        int position = recyclerView == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(v);
        if (!isSelectionModeEnabled || position == RecyclerView.NO_POSITION) {
            return;
        }
        Wrapper wrapper = items.get(position);
        wrapper.isSelected = !wrapper.isSelected;
        notifyItemChanged(position);
        boolean anySelected = false;
        for (Wrapper w : items) {
            anySelected |= w.isSelected;
        }
        isSelectionModeEnabled = anySelected;
        if (selectionListener != null) {
            selectionListener.onSelectionChanged();
        }
    }

    /**
     * Starts selection mode and toggles the message; without a selection listener nothing happens.
     */
    @Override
    public boolean onLongClick(View v) {
        if (selectionListener == null) {
            return false;
        }
        isSelectionModeEnabled = true;
        v.performClick();
        return true;
    }

    /**
     * A row holding the bubble: the sender name (incoming), the text or picture and the time.
     */
    private View newMessageView(Context context, int viewType) {
        boolean outgoing = viewType == TYPE_OUTCOMING;
        int accent = style.getSystemAccentColor();
        FrameLayout row = new FrameLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setPadding(px(context, 8), px(context, 4), px(context, 8), px(context, 4));
        StateListDrawable rowBackground = new StateListDrawable();
        rowBackground.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(ColorUtils.setAlphaComponent(accent, 0x40)));
        row.setBackground(rowBackground);

        LinearLayout bubble = new LinearLayout(context);
        bubble.setId(R.id.bubble);
        bubble.setOrientation(LinearLayout.VERTICAL);
        bubble.setPadding(px(context, 12), px(context, 8), px(context, 12), px(context, 8));
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(px(context, 12));
        shape.setColor(outgoing ? ColorUtils.setAlphaComponent(accent, 0x30) : 0xFFEFEFEF);
        bubble.setBackground(shape);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, outgoing ? Gravity.END : Gravity.START);
        if (outgoing) {
            params.setMarginStart(px(context, 48));
        } else {
            params.setMarginEnd(px(context, 48));
        }
        row.addView(bubble, params);

        if (viewType == TYPE_INCOMING) {
            bubble.addView(newText(context, R.id.message_from_name, 12, Typeface.BOLD));
        }
        if (viewType == TYPE_IMAGE) {
            ImageView image = new ImageView(context);
            image.setId(R.id.image);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bubble.addView(image, new LinearLayout.LayoutParams(px(context, 200), px(context, 150)));
        } else {
            TextView text = newText(context, R.id.message_text, 16, Typeface.NORMAL);
            text.setTextColor(0xDE000000);
            text.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            bubble.addView(text);
        }
        TextView time = newText(context, R.id.message_time, 11, Typeface.NORMAL);
        time.setGravity(Gravity.END);
        bubble.addView(time, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private static TextView newText(Context context, int id, int sizeSp, int style) {
        TextView text = new TextView(context);
        text.setId(id);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        text.setTypeface(null, style);
        text.setTextColor(0xFF8A8A8A);
        return text;
    }

    private static int px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * One list item: a message, or the Date of a day header.
     */
    public static class Wrapper {
        public Object item;
        public boolean isSelected;

        public Wrapper(Object item) {
            this.item = item;
        }
    }

    /**
     * Told whenever the selection or selection mode changes.
     */
    public interface SelectionListener {
        void onSelectionChanged();
    }

    /**
     * Asked for older messages when the list is scrolled near its end.
     */
    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }
}
