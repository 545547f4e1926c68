/*
 * Receives Firebase data messages and turns each into a system notification. The data map becomes
 * a Message: an OtpMessage when it carries an OTP key, otherwise an EncryptedMessage decrypted on
 * construction. A non-empty messageId is acknowledged to the server with AcceptedPushMessage.
 * isSendByOtherWay then lets an OtpMessage hand itself to a waiting request or a local broadcast,
 * but the notification is built whatever it returns. Tapping the notification opens MainActivity
 * with action "n_p" and the message text. A token refresh only triggers a synchronous ChangePushId
 * request.
 */
package ru.taltavia.faktura.jur.api.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import ru.taltavia.faktura.jur.api.fcm.message.Message;
import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.api.network.request.AcceptedPushMessage;
import ru.taltavia.faktura.jur.api.network.request.ChangePushId;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.exception.ConnectionException;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.service.RequestService;
import ru.taltavia.faktura.rangepicker.LogUtils;

public class MyFcmListenerService extends FirebaseMessagingService {

    public static final String TAG = MyFcmListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        final String from = remoteMessage.getFrom();
        final Map<String, String> data = remoteMessage.getData();

        LogUtils.i(TAG, "From: " + from);
        LogUtils.i(TAG, "Received: " + (data == null ? "null" : data.toString()));

        final Context context = getBaseContext();
        Message message = null;

        if (data != null) {
            final RequestManager requestManager = RequestManager.getInstance();
            try {
                message = Message.newInstanceFromMap(data);
                // The acknowledgement is sent only when the message carries an id.
                if (!TextUtils.isEmpty(message.messageId)) {
                    requestManager.execute(new AcceptedPushMessage(message.messageId));
                }
                message.isSendByOtherWay();
            } catch (DataException e) {
                LogUtils.e(TAG, "decrypt error", e);
                message = null;
            }
        }
        if (context == null || message == null) {
            return;
        }

        // The random value serves both as the notification id and as the PendingIntent request
        // code. Because of that, concurrent notifications get separate PendingIntents, and
        // FLAG_UPDATE_CURRENT does not replace another notification's text extra.
        final int notificationId = NumberUtils.RND_GENERATOR.nextInt();
        final Intent intent =
                new Intent(context, MainActivity.class)
                        .setAction("n_p")
                        .putExtra("text", message.text);

        final PendingIntent pendingIntent =
                PendingIntent.getActivity(context.getApplicationContext(), notificationId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        final String smsText = message.text;
        final NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "1");

        final Drawable imgDrawable =
                ContextCompat.getDrawable(context, R.mipmap.ic_launcher);

        // setLargeIcon needs a Bitmap, so the launcher drawable is drawn onto a bitmap of its
        // intrinsic size.
        Bitmap bitmap =
                Bitmap.createBitmap(imgDrawable.getIntrinsicWidth(), imgDrawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        imgDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        imgDrawable.draw(canvas);

        notificationBuilder.setLargeIcon(bitmap);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(smsText);
        notificationBuilder.setStyle(style);
        notificationBuilder.setTicker(smsText);
        notificationBuilder.setContentText(smsText);
        notificationBuilder.setLights(Color.GRAY, 500, 1500);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setColor(UiUtils.ACCENT_COLOR);
        notificationBuilder.setSmallIcon(R.mipmap.ic_notification);
        // The explicit title is set only below API 24.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            notificationBuilder.setContentTitle(context.getString(R.string.ab_title));
        }
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // If posting with the default notification sound throws a RuntimeException, the same
            // notification is posted again without sound.
            try {
                notificationBuilder.setSound(
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                notificationManager.notify(notificationId, notificationBuilder.build());
            } catch (RuntimeException ignore) {
                notificationBuilder.setSound(null);
                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        try {
            // The new token argument is not passed along; the request runs synchronously, and its
            // failures are only logged.
            RequestService.syncCall(new ChangePushId());
        } catch (ConnectionException | DataException | CustomRequestException e) {
            LogUtils.e("MyInstanceIDListenerService", "onTokenRefresh error", e);
        }
    }
}
