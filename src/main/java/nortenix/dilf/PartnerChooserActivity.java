/*
 * Lets the user search partners by username and pick one from a list. Each edit of the search
 * field sends a filter request through DiscoverInteractor with the stored token and auth. Results
 * come back asynchronously as WallEvent on RxBus and replace the adapter's users. An ErrorEvent
 * shows a snackbar instead. Picking a user publishes a PartnerSelectEvent and closes the screen.
 * Both bus subscriptions are kept in one CompositeSubscription and released in onDestroy.
 */
package nortenix.dilf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import nortenix.dilf.data.remote.interactor.DiscoverInteractor;
import nortenix.dilf.domain.event.ErrorEvent;
import nortenix.dilf.domain.event.PartnerSelectEvent;
import nortenix.dilf.domain.event.WallEvent;
import nortenix.dilf.domain.model.FilterModel;
import nortenix.dilf.domain.model.Partner;
import nortenix.dilf.domain.model.User;
import nortenix.dilf.listener.UserClickListener;
import nortenix.dilf.ui.home.profile.PartnerChooserAdapter;
import nortenix.dilf.util.RxBus;
import nortenix.dilf.util.UtilitySharedPreferences;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class PartnerChooserActivity extends AppCompatActivity implements UserClickListener {
	@BindView(R.id.cvSearch)
	CardView cvSearch;
	@BindView(R.id.etPartnerSearch)
	EditText etPartnerSearch;
	@BindView(R.id.ivFilter)
	ImageView ivFilter;
	@BindView(R.id.rvPartnerList)
	RecyclerView rvPartnerList;
	ArrayList<Partner> partners;
	@BindView(R.id.ivBack)
	ImageView ivBack;
	private final CompositeSubscription subscriptions = new CompositeSubscription();

	public static void start(Context context) {
		Intent starter = new Intent(context, PartnerChooserActivity.class);
		context.startActivity(starter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partner_chooser);
		ButterKnife.bind(this);
		partners = new ArrayList<>();
		// If no token or auth is saved, empty strings are used and still sent with every search.
		final String token = UtilitySharedPreferences.INSTANCE.defaultPrefs(this).getString("token", "");
		final String auth = UtilitySharedPreferences.INSTANCE.defaultPrefs(this).getString("auth", "");


		final PartnerChooserAdapter mAdapter = new PartnerChooserAdapter();
		mAdapter.setItemClick(this);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);

		rvPartnerList.setHasFixedSize(true);
		rvPartnerList.setLayoutManager(layoutManager);
		rvPartnerList.setAdapter(mAdapter);

		// The same FilterModel is reused for every keystroke. Only the username is overwritten on
		// each change, so its other fields keep whatever values they already have.
		final FilterModel filterModel = new FilterModel();
		etPartnerSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				filterModel.setUsername(editable.toString());
				// A request is sent after every edit, including when the field is cleared to an
				// empty string.
				DiscoverInteractor.INSTANCE.filterSearch(token, filterModel, auth);
			}
		});


		// The adapter already exists when this subscription is made. Every WallEvent the bus
		// delivers replaces the list. An exception, for example from missing data, is swallowed
		// and leaves the current list as it is.
		subscriptions.add(RxBus.INSTANCE.listen(WallEvent.class).subscribe(new Action1<WallEvent>() {
			@Override
			public void call(WallEvent wallEvent) {
				try {
					mAdapter.setUsers(wallEvent.getData().getUsers());
				} catch (Exception ignored) {
				}
			}
		}));


		subscriptions.add(RxBus.INSTANCE.listen(ErrorEvent.class).subscribe(new Action1<ErrorEvent>() {
			@Override
			public void call(ErrorEvent errorEvent) {
				try {
					// The snackbar is anchored to the activity's content root, so this needs no
					// bound view of its own.
					Snackbar.make(findViewById(android.R.id.content), errorEvent.getErrorMessage(), Snackbar.LENGTH_LONG).show();
				} catch (Exception ignored) {
				}
			}
		}));
	}

	@Override
	protected void onDestroy() {
		// Unsubscribing before super.onDestroy stops bus callbacks from reaching the adapter or
		// views once the activity is gone.
		subscriptions.unsubscribe();
		super.onDestroy();
	}

	@OnClick(R.id.ivBack)
	public void onClick() {
		PartnerChooserActivity.this.finish();
	}

	@Override
	public void onUserClicked(User user) {
		// Whatever listens for PartnerSelectEvent receives the chosen user. finish() then returns
		// to the previous screen.
		RxBus.INSTANCE.publish(new PartnerSelectEvent(user));
		finish();
	}
}
