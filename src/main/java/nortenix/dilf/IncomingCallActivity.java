/*
 * Shows an incoming-call screen with the caller's name and lets the user answer or decline. The
 * static start method puts the sender id, the user's own id and the caller name into intent
 * extras, and onCreate reads them back under the same three keys, so the keys in both places must
 * match. Answering passes both ids to the video chat screen and closes this one. Declining only
 * closes it.
 */
package nortenix.dilf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import nortenix.dilf.ui.videoChat.VideoChatViewActivity;

public class IncomingCallActivity extends AppCompatActivity {
	@BindView(R.id.incomingCallText)
	TextView incomingCallText;
	@BindView(R.id.incomingCallDescription)
	TextView incomingCallDescription;
	private ImageView mAnswerCallButton;

	public static void start(final Context context, final int senderId, final int myId, final String userName) {
		Intent intent = new Intent(context, IncomingCallActivity.class);
		intent.putExtra("senderId", senderId);
		intent.putExtra("myId", myId);
		intent.putExtra("user_name", userName);
		// FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity start this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private ImageView mRejectCallButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incoming_call);
		ButterKnife.bind(this);
		// This needs the extras that start puts on the intent: getExtras() is dereferenced
		// directly, and getInt gives 0 for a missing key.
		final int senderId = getIntent().getExtras().getInt("senderId");
		final int myId = getIntent().getExtras().getInt("myId");
		String userName = getIntent().getExtras().getString("user_name");
		incomingCallDescription.setText(userName + " is calling you.");

		mAnswerCallButton = findViewById(R.id.answerCallButton);
		mAnswerCallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Order matters here: the caller's id goes first and the user's own id second.
				// finish() then takes this screen off the back stack, so Back from the call does
				// not return to it.
				VideoChatViewActivity.start(IncomingCallActivity.this, senderId, myId);
				finish();
			}
		});

		mRejectCallButton = findViewById(R.id.rejectCallButton);
		mRejectCallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
