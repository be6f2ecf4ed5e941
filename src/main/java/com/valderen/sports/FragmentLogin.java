/*
 * Shows a login dialog that signs the user in through a bound TNService on a background task and
 * passes the result to a listener. getInstance stores the title, message, button label and help
 * text as arguments, which onCreateView applies. onCreateView also prefills the last username read
 * in onCreate. The fields start disabled and are enabled once onServiceConnected delivers the
 * service, which onResume binds and onPause unbinds. onPause also cancels any running login and
 * dismisses the dialog if it is not visible.
 */
package com.valderen.sports;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valderen.sports.service.TNService;
import com.valderen.sports.util.LogUtils;
import com.jacobsmedia.huskers.R;

/**
 * The fragment itself is the ServiceConnection passed to bindService and unbindService.
 */
public class FragmentLogin  extends DialogFragment implements ServiceConnection{
	
	public static final String TAG = LogUtils.makeLogTag(FragmentLogin.class);
	
	EditText mUsername,mPassword;
	
	private TextView mLoginTitle,mLoginMessage,mHelpText;
	private Button mLoginButton;

	private static final String PARM_LOGIN_TITLE = "login_title";
	private static final String PARM_LOGIN_MESSAGE = "login_message";
	private static final String PARM_LOGIN_BUTTON_LABEL = "login_button_label";
	private static final String PARM_LOGIN_HELP_TEXT = "login_help_text";

	/**
	 * The login task calls this without a null check, so the fields stay disabled until
	 * onServiceConnected sets it.
	 */
	TNService mService = null;
	
	/**
	 * Held so onPause can cancel a login still in flight; onPostExecute clears it when the login
	 * finishes.
	 */
	AsyncTask<String,Void,TNService.LoginResponse> mTask = null;

	/**
	 * The listener lives in a field rather than the arguments, so a fragment recreated by the
	 * system through its no-argument constructor has none until setLoginResponseListener is called
	 * again.
	 */
	public static FragmentLogin getInstance(CharSequence title,
			CharSequence msg, CharSequence button, CharSequence help, LoginResponseListener listener) {

		FragmentLogin f = new FragmentLogin();
		f.setLoginResponseListener(listener);
		Bundle b = new Bundle();
		b.putCharSequence(PARM_LOGIN_TITLE, title);
		b.putCharSequence(PARM_LOGIN_MESSAGE, msg);
		b.putCharSequence(PARM_LOGIN_BUTTON_LABEL, button);
		b.putCharSequence(PARM_LOGIN_HELP_TEXT, help);
		f.setArguments(b);
		return f;
	}

	public interface LoginResponseListener {
		public void onLoginResponse(TNService.LoginResponse response);
	}

	LoginResponseListener mListener = null;

	/**
	 * Stores the username of the last successful login in the private preference file named by
	 * preference_tn_services.
	 */
	private static final String KEY_LAST_USERNAME = "_last_username";
	SharedPreferences mPreferences;
	private String mLastUsername;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPreferences = getActivity().getSharedPreferences(
				getString(R.string.preference_tn_services), Context.MODE_PRIVATE);
		mLastUsername = mPreferences.getString(KEY_LAST_USERNAME, null);
		
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The layout supplies its own title view, so the dialog's title bar is removed.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	public void setLoginResponseListener(LoginResponseListener listener) {
		mListener = listener;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_login, container, false);
		mLoginTitle = (TextView)v.findViewById(R.id.login_title);
		mLoginMessage = (TextView)v.findViewById(R.id.login_message);
		mUsername = (EditText)v.findViewById(R.id.username);
		mPassword = (EditText)v.findViewById(R.id.password);
		mLoginButton = (Button)v.findViewById(R.id.login_button);
		mHelpText = (TextView)v.findViewById(R.id.helptext);

		// When a username is prefilled, focus goes to the password field instead.
		if( !TextUtils.isEmpty(mLastUsername) ) {
			mUsername.setText(mLastUsername);
			mPassword.requestFocus();
		}
		
		final CharSequence title =  getArguments().getCharSequence(PARM_LOGIN_TITLE);
		final CharSequence message = getArguments().getCharSequence(PARM_LOGIN_MESSAGE);
		final CharSequence button = getArguments().getCharSequence(PARM_LOGIN_BUTTON_LABEL);
		final CharSequence helptext =getArguments().getCharSequence(PARM_LOGIN_HELP_TEXT);

		// Null or empty arguments leave the layout's default text in place.
		if (!TextUtils.isEmpty(title))
			mLoginTitle.setText(title);

		if (!TextUtils.isEmpty(message))
			mLoginMessage.setText(Html.fromHtml(message.toString()));

		if (!TextUtils.isEmpty(button))
			mLoginButton.setText(button);
		
		// Help text is parsed as HTML and given LinkMovementMethod so its links respond to taps;
		// without help text the view is hidden entirely.
		if (!TextUtils.isEmpty(helptext)) {
			Spanned text = Html.fromHtml(helptext.toString());
			mHelpText.setText(text);
			mHelpText.setMovementMethod(LinkMovementMethod.getInstance());
			mHelpText.setVisibility(View.VISIBLE);
		} else {
			mHelpText.setVisibility(View.GONE);
		}

		mLoginButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final String username = (mUsername == null) ? ""
						: mUsername.getText().toString();
				final String password = (mPassword == null) ? ""
						: mPassword.getText().toString();

				mTask = new AsyncTask<String, Void, TNService.LoginResponse>() {

					protected void onPreExecute() {
						setFieldsEnabled(false);
					}

					@Override
					protected TNService.LoginResponse doInBackground(
							String... params) {
						// Runs off the main thread; params[0] and params[1] are the username and
						// password in the order passed to execute.
						TNService.LoginResponse response = mService.login(
								params[0], params[1]);
						
						// Only a successful login replaces the remembered username, and apply
						// writes it asynchronously.
						if(response.successful) {
							SharedPreferences.Editor edit = mPreferences.edit();
							edit.putString(KEY_LAST_USERNAME, params[0]);
							edit.apply();
						}
						
						return response;
					}

					@Override
					protected void onPostExecute(TNService.LoginResponse result) {
						// Runs on the main thread; mTask is cleared so a later onPause has nothing
						// to cancel.
						setFieldsEnabled(true);
						if (mListener != null)
							mListener.onLoginResponse(result);

						mTask = null;
					}
				};

				mTask.execute(username, password);

			}
		});

		// fields stay disabled until the service is connected
		setFieldsEnabled(false);

		return v;
	}

	/**
	 * Uses the views from onCreateView, so it must not be called before they exist.
	 */
	public void setFieldsEnabled(boolean enabled) {
		mUsername.setEnabled(enabled);
		mPassword.setEnabled(enabled);
		mLoginButton.setEnabled(enabled);
	}

	public void onResume() {
		super.onResume();

		Intent intent = new Intent(getActivity(), TNService.class);
		// Binds on every resume; BIND_AUTO_CREATE starts the service if it is not running.
		getActivity().bindService(intent, this, Context.BIND_AUTO_CREATE);
	}
	
	public void onPause() {
		super.onPause();
		// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so an interrupted login
		// never reaches the listener.
		if(mTask != null ){
			mTask.cancel(true);
			mTask = null;
		}
		// The binding made in onResume is released whether or not its connection was delivered.
		getActivity().unbindService(this);
		// Unbinding does not deliver onServiceDisconnected, so the reference is dropped here.
		mService = null;
		// close this fragment if it is no longer visible
		if(!isVisible())
			dismiss();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast requires TNService to return a TNBinder from its binding.
		mService = ((TNService.TNBinder)service).getService();
		setFieldsEnabled(true);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}
}
