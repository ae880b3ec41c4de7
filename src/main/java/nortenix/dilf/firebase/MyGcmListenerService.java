/*
 * Handles Firebase Cloud Messaging: onNewToken hands each new token to RegistrationIntentService,
 * and onMessageReceived turns a data message into a bus event, a system notification and a
 * "check_for_badge" broadcast. The "custom" field is parsed as JSON for sender id, name and
 * notification type, and messages from the stored "userId" are dropped. generateNotificationNew
 * then routes by type: message and other types get a DashboardActivity tap intent, init_call
 * starts IncomingCallActivity, and end_call posts an EndCallModel.
 */
package nortenix.dilf.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import nortenix.dilf.IncomingCallActivity;
import nortenix.dilf.R;
import nortenix.dilf.domain.model.EndCallModel;
import nortenix.dilf.domain.model.NotificationModel;
import nortenix.dilf.eventbus.BusStation;
import nortenix.dilf.ui.home.DashboardActivity;
import nortenix.dilf.util.UtilitySharedPreferences;

import org.json.JSONObject;

public class MyGcmListenerService extends FirebaseMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration happens at creation, before any message is handled.
        BusStation.getMainThreadBus().register(this);
    }

    /**
     * Each token refresh starts RegistrationIntentService with the new token under "token".
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("NEW_TOKEN", token);
        Intent intent = new Intent(this, RegistrationIntentService.class);
        intent.putExtra("token", token);
        startService(intent);
    }


    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            Log.d("hebele", "FCM Message: " + message);

            Log.d("hebele", "FCM Data: " + message.getData());


            String auth = UtilitySharedPreferences.INSTANCE.defaultPrefs(this).getString("auth", "");
            // -1 is the default when no user id has been stored.
            int myUserId = UtilitySharedPreferences.INSTANCE.defaultPrefs(this).getInt("userId", -1);

            if (auth == null) return;

            String alert = message.getData().get("alert");
            String title = "";

            if (message.getData().get("title") != null) {
                title = message.getData().get("title");
            }
            String notificationType = "";
            int senderId = -1;
            String senderName = "";
            // Any missing field or bad JSON is swallowed here, and parsing stops at that point,
            // keeping the defaults or whatever was read first. For example, if only "user_name" is
            // absent, the type and sender id are set but senderName stays empty.
            try {
                String custom = message.getData().get("custom");
                JSONObject customObject = new JSONObject(custom);
                JSONObject mAObject = customObject.getJSONObject("a");
                notificationType = mAObject.getString("notification_type");
                senderId = mAObject.getInt("user_id");
                senderName = mAObject.getString("user_name");
                // This self-sent check runs only after all three fields were read; when any read
                // fails, it is skipped and the message goes on.
                if (myUserId == senderId) return;
            } catch (Exception e){
            }

            // The event is posted before any notification is built, so bus subscribers get it even
            // when building the notification later throws.
            NotificationModel notification = new NotificationModel();
            notification.setMessage(alert);
            notification.setTitle(title);
            notification.setUserId(senderId);
            notification.setNotificationType(notificationType);
            BusStation.getMainThreadBus().post(notification);

            // custom is passed as the raw string; if it is null, contains throws inside
            // generateNotificationNew, the outer catch logs it and no badge broadcast is sent.
            generateNotificationNew(alert, title, message.getData().get("custom"), senderId, myUserId, senderName);

            sendBroadcastForMainActivity(getApplicationContext());
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    private void generateNotificationNew(String message, String title, String custom, int senderId, int receiverId, String senderName) {
        // notify_001 is the builder's initial channel; on Android O and later, setChannelId
        // replaces it with the per-notification channel.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "notify_001");
        Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
        // Routing matches exact JSON text without spaces, so a payload written as
        // "notification_type": "message" with a space falls through to the last branch.
        if (custom.contains("\"notification_type\":\"message\"")) {
            intent.putExtra("isNeedChatScreen", true);
            intent.putExtra("isNeedNotifScreen", false);
        }else if (custom.contains("\"notification_type\":\"init_call\"")){
            // The call screen is started straight from the service; for this and the end_call
            // branch the intent gets no extras, yet a notification is still shown below.
            IncomingCallActivity.start(getApplicationContext(), senderId, receiverId, senderName);
        }else if (custom.contains("\"notification_type\":\"end_call\"")){
            EndCallModel model = new EndCallModel();
            model.setNotification_type("end_call");
            model.setUser_id(senderId);
            BusStation.getMainThreadBus().post(model);
        }
        else {
            intent.putExtra("isNeedChatScreen", false);
            intent.putExtra("isNeedNotifScreen", true);

        }



        // Random id used for the notification, its channel and its PendingIntent's request code.
        Random random = new Random();
        // nextInt(8999) gives 0..8998, so the id ranges over 1000..9998. A repeated id replaces the
        // earlier notification with that id.
        int notificationId = random.nextInt(9999 - 1000) + 1000;

        // Each notification has its own PendingIntent (request code notificationId), so tapping an
        // older notification opens with its own flags.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The expanded style shows the full alert text, which the single-line content text may cut
        // off.
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(message);
        bigText.setBigContentTitle(title);
        bigText.setSummaryText("");

        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setSmallIcon(getNotificationIcon());
        mBuilder.setContentTitle(title);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), getNotificationIcon()));
        mBuilder.setContentText(message);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        mBuilder.setStyle(bigText);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later, each notification creates a channel whose id is
            // notificationId and whose name is the message title, so each new id adds a channel.
            String channelId = String.valueOf(notificationId); // The id of the channel.
            CharSequence name = title; // The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mNotificationManager.createNotificationChannel(mChannel);
            mBuilder.setChannelId(channelId);
        }
        mNotificationManager.notify(notificationId, mBuilder.build());

        // Plays the default notification ringtone directly, on top of any sound the notification
        // itself makes.
        RingtoneManager.getRingtone(getApplicationContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();
    }

    private void sendBroadcastForMainActivity(Context mContext) {
        // The broadcast carries no extras, only the action name.
        Intent intent = new Intent("check_for_badge");
        sendBroadcast(intent);
    }


    /**
     * Both branches return the same drawable, which serves as both small and large icon.
     */
    private int getNotificationIcon() {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if (sdkVersion > Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.ic_notif_logo;
        } else {
            return R.drawable.ic_notif_logo;
        }
    }

}
