/*
 * Chat input bar that inflates its layout, reads XML styling for the attachment and send buttons,
 * and sends typed text over the chat fragment's WebSocket. On a send click it casts the input
 * listener to ChatFragment, adds a local FROM_USER message to the fragment's adapter, builds a
 * SEND_MESSAGE request and writes it to the socket. The text field is cleared only after that. A
 * text watcher enables the send button only while the field holds text. setAttachmentsListener
 * shows or hides the attachment button.
 */
package ru.taltavia.faktura.chat.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import java.util.Date;

import ru.taltavia.faktura.chat.AppUtils;
import com.neovisionaries.ws.client.WebSocket;
import ru.taltavia.faktura.chat.models.Message;
import ru.taltavia.faktura.chat.utils.ChatDateFormatter;
import ru.taltavia.faktura.jur.api.chat.ChatRequest;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.ChatFragment;

/**
 * View для ввода и отправки сообщения и выбора прикрепляемых файлов.
 */
public class MessageInputView extends RelativeLayout
        implements View.OnClickListener, TextWatcher {

    /**
     * Listener для ввода сообщения.
     */
    public interface InputListener {
    }

    /**
     * Listener для событий выбора прикрепленнных файлов.
     */
    public interface AttachmentsListener {

        /**
         * Будет вызван при нажатии на кнопку прикрепления файлов.
         */
        void onAddAttachments();
    }

    public EditText messageInput;
    public ImageButton messageSendButton;
    public ImageButton attachmentButton;

    /**
     * The listener must be a ChatFragment, because onClick casts it to reach the socket, the
     * adapter and the chat ids.
     */
    public InputListener inputListener;
    public AttachmentsListener attachmentsListener;

    public MessageInputView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout is attached to this view here, and this must happen before the findViewById
        // calls below.
        inflate(context, R.layout.chatui_view_message_input, this);

        messageInput = findViewById(R.id.message_input);
        messageSendButton = findViewById(R.id.message_send_button);
        attachmentButton = findViewById(R.id.attachment_button);

        messageSendButton.setOnClickListener(this);
        attachmentButton.setOnClickListener(this);

        // Registering this watcher lets onTextChanged control whether the send button is enabled.
        messageInput.addTextChangedListener(this);

        //init styles
        MessageInputStyle style = new MessageInputStyle(context, attrs);

        // Each attribute falls back to a default: resource ids fall back to -1, and colors to
        // chatui palette values or the system accent color; recycle comes only after the last
        // read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MessageInputView);
        style.attachmentButtonBackground = a.getResourceId(R.styleable.MessageInputView_attachmentButtonBackground, -1);
        style.attachmentButtonDefaultBgColor = a.getColor(R.styleable.MessageInputView_attachmentButtonDefaultBgColor,
                ContextCompat.getColor(context, R.color.chatui_attachment_bg_default));
        style.attachmentButtonDefaultBgPressedColor = a.getColor(R.styleable.MessageInputView_attachmentButtonDefaultBgPressedColor,
                ContextCompat.getColor(context, R.color.chatui_attachment_bg_pressed));
        style.attachmentButtonDefaultBgDisabledColor = a.getColor(R.styleable.MessageInputView_attachmentButtonDefaultBgDisabledColor,
                ContextCompat.getColor(context, R.color.chatui_attachment_bg_default));
        style.attachmentButtonIcon = a.getResourceId(R.styleable.MessageInputView_attachmentButtonIcon, -1);
        style.attachmentButtonDefaultIconColor = a.getColor(R.styleable.MessageInputView_attachmentButtonDefaultIconColor,
                style.getSystemAccentColor());
        style.attachmentButtonDefaultIconPressedColor = a.getColor(R.styleable.MessageInputView_attachmentButtonDefaultIconPressedColor,
                style.getSystemAccentColor());
        style.attachmentButtonDefaultIconDisabledColor = a.getColor(R.styleable.MessageInputView_attachmentButtonDefaultIconDisabledColor,
                ContextCompat.getColor(context, R.color.chatui_attachment_bg_pressed));
        style.inputButtonBackground = a.getResourceId(R.styleable.MessageInputView_inputButtonBackground, -1);
        style.inputButtonDefaultBgColor = a.getColor(R.styleable.MessageInputView_inputButtonDefaultBgColor,
                style.getSystemAccentColor());
        style.inputButtonDefaultBgPressedColor = a.getColor(R.styleable.MessageInputView_inputButtonDefaultBgPressedColor,
                style.getSystemAccentColor());
        style.inputButtonDefaultBgDisabledColor = a.getColor(R.styleable.MessageInputView_inputButtonDefaultBgDisabledColor,
                ContextCompat.getColor(context, R.color.chatui_attachment_bg_default));
        a.recycle();

        // An id of -1 means no custom resource was given, so a tinted selector over a bundled
        // drawable is built; otherwise the given drawable is used as is, without the state tint.
        attachmentButton.setImageDrawable(style.attachmentButtonIcon == -1 ?
                style.getSelector(style.attachmentButtonDefaultIconColor,
                        style.attachmentButtonDefaultIconPressedColor,
                        style.attachmentButtonDefaultIconDisabledColor, R.drawable.ic_add_attachment) :
                style.context.getDrawable(style.attachmentButtonIcon));
        attachmentButton.setBackground(style.attachmentButtonBackground == -1 ?
                style.getSelector(style.attachmentButtonDefaultBgColor,
                        style.attachmentButtonDefaultBgPressedColor,
                        style.attachmentButtonDefaultBgDisabledColor, R.drawable.mask) :
                style.context.getDrawable(style.attachmentButtonBackground));

        messageSendButton.setBackground(style.inputButtonBackground == -1 ?
                style.getSelector(style.inputButtonDefaultBgColor,
                        style.inputButtonDefaultBgPressedColor,
                        style.inputButtonDefaultBgDisabledColor, R.drawable.mask) :
                style.context.getDrawable(style.inputButtonBackground));

        // Setting the text fires onTextChanged with an empty sequence, which leaves the send
        // button disabled from the start.
        messageInput.setText(null);

        // The dimension-based padding applies only when all four paddings are zero; any nonzero
        // padding from XML keeps all four as given.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0
                && getPaddingTop() == 0 && getPaddingBottom() == 0) {
            Resources resources = context.getResources();
            setPadding(resources.getDimensionPixelSize(R.dimen.chatui_input_padding_left),
                    resources.getDimensionPixelSize(R.dimen.chatui_input_padding_top),
                    resources.getDimensionPixelSize(R.dimen.chatui_input_padding_right),
                    resources.getDimensionPixelSize(R.dimen.chatui_input_padding_bottom));
        }
    }

    /**
     * Устанавливает listener ввода пользователем сообщения.
     *
     * @param listener InputListener
     */
    public void setInputListener(InputListener listener) {
        this.inputListener = listener;
    }

    /**
     * Устанавливает listener выбора прикрепленных файлов.
     *
     * @param listener AttachmentsListener
     */
    public void setAttachmentsListener(AttachmentsListener listener) {
        this.attachmentsListener = listener;
        // A null listener hides the attachment button with GONE, so it takes no space.
        this.attachmentButton.setVisibility(listener == null ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.message_send_button) {
            // input records whether the message was sent; text typed while the socket is closed or
            // no listener is set stays in the field.
            boolean input = false;
            if (inputListener != null) {
                CharSequence text = messageInput.getText();
                // The cast throws ClassCastException if the listener is not a ChatFragment.
                ChatFragment fragment = (ChatFragment) inputListener;
                WebSocket webSocket = fragment.webSocket;
                // the message is sent only through an open socket
                if (webSocket != null && webSocket.isOpen()) {
                    String msg = text.toString();
                    long timeDifference = fragment.messagesAdapter.timeDifference;
                    // The current wall-clock millis serve as locMsgId, which Message.equals
                    // compares while the message has no server id.
                    Long locMsgId = System.currentTimeMillis();
                    // The stamp is shifted by the adapter's timeDifference: with a difference of
                    // 2000 and a clock at 1000000 ms, the date is formatted from 998000 ms.
                    String date = ChatDateFormatter.SERVER_FORMAT.format(
                            new Date(System.currentTimeMillis() - timeDifference));
                    Message message = new Message(null, locMsgId, date, msg, Message.SenderType.FROM_USER, null);
                    // The local copy is added to the list before the request is sent, so it
                    // appears without waiting for the server.
                    fragment.messagesAdapter.addToStart(message, true);

                    Long bankId = fragment.bankId;
                    String chatId = fragment.chatId;
                    ChatRequest request = new ChatRequest(ChatRequest.Type.SEND_MESSAGE, null, null);
                    // With a null bankId the four properties are left out and an exception is
                    // recorded, but sending continues below.
                    if (bankId != null) {
                        request.requestObject.addProperty("bankId", bankId);
                        request.requestObject.addProperty("chatId", chatId);
                        request.requestObject.addProperty("locMsgId", message.locMsgId);
                        request.requestObject.addProperty("msg", message.msg);
                    } else {
                        AppUtils.recordException(new RuntimeException("chat sendMessage bankId is null"));
                    }
                    fragment.webSocket.sendText(request.toString());
                    input = true;
                }
            }
            if (input) {
                messageInput.setText(null);
            }
        } else if (v.getId() == R.id.attachment_button) {
            if (attachmentsListener != null) {
                attachmentsListener.onAddAttachments();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any non-empty text, even spaces only, enables the send button, and an empty field
        // disables it.
        messageSendButton.setEnabled(s.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
        //do nothing
    }
}
