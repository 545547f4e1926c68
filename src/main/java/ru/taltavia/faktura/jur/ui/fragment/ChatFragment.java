/*
 * Shows one chat room with a bank over a WebSocket. onCreateView reads the bank id, INN and name
 * from the arguments and wires up the toolbar, the input view and the message list before calling
 * checkWebSocket. checkWebSocket creates the socket once, with the session cookies and a
 * ChatAdapter that calls back into this fragment, and then connects asynchronously. onLoadMore
 * pages history through the open socket. Message selection is tracked by the static
 * MessagesListAdapter.isSelectionModeEnabled flag, which controls whether the copy and close menu
 * items are visible and what back does. The socket is disconnected in onDestroy.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.taltavia.faktura.chat.AppUtils;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketState;
import ru.taltavia.faktura.chat.models.Message;
import ru.taltavia.faktura.chat.ui.MessageInputView;
import ru.taltavia.faktura.chat.ui.MessagesListAdapter;
import ru.taltavia.faktura.chat.ui.MessagesListView;
import ru.taltavia.faktura.jur.api.chat.ChatAdapter;
import ru.taltavia.faktura.jur.api.chat.ChatRequest;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.BackInterface;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.network.impl.NetworkConnectionImpl;
import ru.taltavia.faktura.network.request.Request;

public class ChatFragment extends BaseFragment implements BackInterface, MessageInputView.InputListener,
		MessagesListAdapter.SelectionListener, MessagesListAdapter.OnLoadMoreListener, ChatAdapter.Delegate, View.OnClickListener
{
	/**
	 * Switches the screen between progress, error and content; it also owns the repeat button.
	 */
	public ViewState viewState;
	public MessagesListAdapter<Message> messagesAdapter;
	/**
	 * Null means no socket has been built yet or creating one failed, and checkWebSocket builds a
	 * new socket only in that case.
	 */
	public WebSocket webSocket;
	/**
	 * Boxed so that it stays null when the arguments carry no bank id; onLoadMore checks for that
	 * case.
	 */
	public Long bankId;
	public String employerInn;
	public String employerName;
	/**
	 * Sent as the chatId property of every history request.
	 */
	public String chatId;
	public Toolbar toolbar;

	/**
	 * bankId must be non-null here, because putLong takes a primitive and unboxing a null throws;
	 * the three keys are the ones onCreateView reads back.
	 */
	public static ChatFragment newInstance(Long bankId, String employerInn, String employerName)
	{
		Bundle args = new Bundle();
		args.putLong("bank_id_key", bankId);
		args.putString("inn_key", employerInn);
		args.putString("name_key", employerName);
		ChatFragment fragment = new ChatFragment();
		fragment.setArguments(args);
		fragment.setPageNameExtra("chat-room-page", null);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_chat, container, false);

		Bundle args = getArguments();
		if (args != null)
		{
			// containsKey is checked first so that a missing key leaves null instead of getLong's
			// default of 0.
			bankId = args.containsKey("bank_id_key") ? args.getLong("bank_id_key") : null;
			employerInn = args.containsKey("inn_key") ? args.getString("inn_key") : null;
			employerName = args.containsKey("name_key") ? args.getString("name_key") : null;
		}

		toolbar = view.findViewById(R.id.toolbar);
		toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
		toolbar.setNavigationOnClickListener(v ->
		{
			// Back handling first gets the chance to leave selection mode; the activity only
			// navigates back when nothing was consumed.
			if (!customBackBehaviour())
			{
				requireActivity().onBackPressed();
			}
		});
		// Runs once at creation so the copy and close items start out matching the current
		// selection flag.
		onSelectionChanged();

		AppUtils.applyTopInset(toolbar);

		View content = view.findViewById(R.id.content);
		AppUtils.applyBottomInset(content);

		viewState = new ViewState(view, savedInstanceState, true);
		if (viewState.repeatBtn != null)
		{
			viewState.repeatBtn.setOnClickListener(v ->
			{
				// Dropping the reference makes checkWebSocket build a fresh socket and listener
				// instead of reconnecting the old instance.
				webSocket = null;
				checkWebSocket();
			});
		}

		MessageInputView inputView = view.findViewById(R.id.input);
		inputView.setInputListener(this);

		MessagesListView messagesList = view.findViewById(R.id.messages_list);
		// The adapter reports selection changes and load-more requests back through the two
		// listener fields set below.
		messagesAdapter = new MessagesListAdapter<>(null);
		messagesList.setAdapter(messagesAdapter);
		messagesAdapter.selectionListener = this;
		messagesAdapter.loadMoreListener = this;

		checkWebSocket();

		return view;
	}

	/**
	 * Works in two phases. A socket is created only if none exists, and a connect is then started
	 * only if the socket is neither OPEN nor CONNECTING, so calling this again while connected
	 * does nothing.
	 */
	public final void checkWebSocket()
	{
		if (webSocket == null)
		{
			WebSocketFactory webSocketFactory = new WebSocketFactory();

			final String wsUrl = Request.baseUrl + "chat";
			try
			{
				if (wsUrl.startsWith("https") && !Request.isSslValidationEnabled())
				{
					webSocketFactory.setSSLSocketFactory(NetworkConnectionImpl.getAllHostsValidSocketFactory()).setVerifyHostname(true);
				}
				webSocket = webSocketFactory.createSocket(wsUrl);

				// передаём cookie сессии в заголовках запроса веб-сокета
				CookieHandler cookieHandler = CookieHandler.getDefault();
				// Cookies can only be read when the default handler is a CookieManager; with any
				// other handler the socket connects without them.
				if (cookieHandler instanceof CookieManager)
				{
					URI uri = URI.create(Request.baseUrl);
					List<HttpCookie> cookieList = ((CookieManager) cookieHandler).getCookieStore().get(uri);
					if (cookieList != null)
					{
						for (HttpCookie cookie : cookieList)
						{
							// Each cookie stored for the base URL goes in its own cookie header
							// line.
							webSocket.addHeader("cookie", cookie.toString());
						}
					}
				}
			}
			catch (IOException | NoSuchAlgorithmException | KeyManagementException e)
			{
				// On any creation failure the socket reference is cleared, so the block below
				// shows the error state instead of attaching a listener.
				AppUtils.recordException(e);
				webSocket = null;
			}

			if (webSocket == null)
			{
				viewState.setEmptyShow(R.string.chat_error);
			}
			else
			{
				// The ChatAdapter turns socket events into calls on this fragment as its Delegate.
				final ChatAdapter chatAdapter = new ChatAdapter(this);
				webSocket.addListener(chatAdapter);
			}
		}

		if (webSocket != null)
		{
			WebSocketState woState = webSocket.getState();
			if (woState != WebSocketState.OPEN && woState != WebSocketState.CONNECTING)
			{
				// Progress is shown before the asynchronous connect, and the outcome arrives later
				// through the ChatAdapter listener.
				viewState.setProgressShowImmediately();
				webSocket.connectAsynchronously();
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (webSocket != null)
		{
			webSocket.disconnect();
		}
	}

	@Override
	public void onLoadMore(int page, int totalItemsCount)
	{
		// Load-more requests that arrive while the socket is missing or not open are dropped and
		// never queued.
		if (webSocket == null || !webSocket.isOpen())
		{
			return;
		}

		// последнее сообщение в списке (с конца)
		Message lastMessage = null;
		// Walks backward from the end of the adapter's list and skips wrappers that do not hold a
		// Message, so lastId is the id of the Message nearest the end.
		for (int i = messagesAdapter.items.size() - 1; i >= 0; i--)
		{
			Object item = messagesAdapter.items.get(i).item;
			if (item instanceof Message)
			{
				lastMessage = (Message) item;
				break;
			}
		}

		final ChatRequest chatRequest = new ChatRequest(ChatRequest.Type.GET_HISTORY, null, null);
		// When bankId is null the failure is recorded, and the request is still sent, with none of
		// the properties below.
		if (bankId != null)
		{
			chatRequest.requestObject.addProperty("bankId", bankId);
			chatRequest.requestObject.addProperty("chatId", chatId);
			chatRequest.requestObject.addProperty("firstId", (Number) null);
			// With no Message loaded yet, lastId is sent as null; each page asks for 20 messages.
			chatRequest.requestObject.addProperty("lastId", lastMessage == null ? null : lastMessage.id);
			chatRequest.requestObject.addProperty("count", 20);
		}
		else
		{
			AppUtils.recordException(new RuntimeException("chat getHistory bankId is null"));
		}
		webSocket.sendText(chatRequest.toString());
	}

	@Override
	public void onClick(View v)
	{
	}

	@Override
	public boolean customBackBehaviour()
	{
		// Back is consumed only while selection mode is on: the first press clears the selection
		// and a second press navigates.
		if (MessagesListAdapter.isSelectionModeEnabled)
		{
			messagesAdapter.unselectAllItems();
			return true;
		}
		return false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Context appContext = getContext();

		NotificationManager notificationManager = (appContext != null) ? (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE) : null;
		if (notificationManager != null)
		{
			// Every time the chat becomes visible, this cancels the notification posted with id 3.
			notificationManager.cancel(3);
		}
	}

	@Override
	public void onSelectionChanged()
	{
		// The toolbar null check lets the adapter call this safely at any time; both items follow
		// the same static flag.
		if (toolbar != null)
		{
			MenuItem copyMenuItem = toolbar.getMenu().findItem(R.id.action_copy);
			if (copyMenuItem != null)
			{
				copyMenuItem.setVisible(MessagesListAdapter.isSelectionModeEnabled);
			}
			MenuItem closeMenuItem = toolbar.getMenu().findItem(R.id.close_btn);
			if (closeMenuItem != null)
			{
				closeMenuItem.setVisible(MessagesListAdapter.isSelectionModeEnabled);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_copy:
			{
				Context context = getContext();
				// Collects only wrappers that hold a Message and are marked selected, in adapter
				// order.
				ArrayList<Message> selectedMessages = new ArrayList<>();
				for (MessagesListAdapter.Wrapper wrapper : messagesAdapter.items)
				{
					Object wrapped = wrapper.item;
					if (wrapped instanceof Message && wrapper.isSelected)
					{
						selectedMessages.add((Message) wrapped);
					}
				}
				// Reversed, so the clipboard lists the messages in the opposite order from the
				// adapter list.
				Collections.reverse(selectedMessages);
				StringBuilder builder = new StringBuilder();
				for (Message message : selectedMessages)
				{
					builder.append(message.toString());
					builder.append("\n\n");
				}
				// Removes the two newline characters added after the last message, so messages end
				// up separated by one blank line and nothing trails.
				builder.replace(builder.length() - 2, builder.length(), "");
				String text = builder.toString();
				if (context != null)
				{
					ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					if (clipboard != null)
					{
						// The same text serves as the clip label and as its content.
						clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
					}
				}
				// Selection is cleared after the copy whether or not a clipboard was available.
				messagesAdapter.unselectAllItems();
				Context toastContext = getContext();
				if (toastContext != null)
				{
					Toast.makeText(toastContext, R.string.chatui_copied_message, Toast.LENGTH_LONG).show();
				}
				return true;
			}
			case R.id.close_btn:
				messagesAdapter.unselectAllItems();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
