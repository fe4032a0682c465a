/*
 * Login form: the button checks that both fields are filled, then LoginTask posts them as a UTF-8
 * form to login.php in the background. The server answers a JSON array; on success the first
 * object's userId and session_id go into static fields that other screens read,
 * ChannelListActivity.isLoggedIn is set, and the screen finishes. Any other outcome shows a toast
 * and keeps the form open.
 */
package com.fenvavia.mitvrd;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for a session with the user's credentials and keeps it, so that the player
 * below this screen plays once it closes. The extra alert=session says that the session ended.
 */
public class LoginActivity extends AppCompatActivity {

	/**
	 * Static, so other screens read them after this one has finished; they stay null until a login
	 * succeeds.
	 */
	public static String userId, session;

	private EditText user, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		user = (EditText) findViewById(R.id.user);
		password = (EditText) findViewById(R.id.password);
		// Calling equals on the literal keeps a missing extra (null) from throwing.
		if ("session".equals(getIntent().getStringExtra("alert")))
			Toast.makeText(this, R.string.session_ended, Toast.LENGTH_LONG).show();

		findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty fields are rejected before any network call; "ana" with an empty password
				// shows login_empty.
				if (user.length() == 0 || password.length() == 0)
					Toast.makeText(LoginActivity.this, R.string.login_empty, Toast.LENGTH_LONG).show();
				else
					new LoginTask().execute(user.getText().toString(), password.getText().toString());
			}
		});
	}

	/** Answers 0 when logged in, else the string that tells why not. */
	class LoginTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... credentials) {
			try {
				HttpPost post = new HttpPost(MyApplication.server("media-app.example") + "/mobile/login.php");
				List<NameValuePair> form = new ArrayList<NameValuePair>();
				form.add(new BasicNameValuePair("user", credentials[0]));
				form.add(new BasicNameValuePair("password", credentials[1]));
				// Sent as UTF-8 so that non-ASCII credentials are encoded correctly.
				post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
				String data = MyApplication.fetch(post);
				if (data != null) {
					// Only the first element of the array is read.
					JSONObject object = new JSONArray(data).getJSONObject(0);
					// The mere presence of an "Error" key means the credentials were rejected,
					// whatever its value.
					if (object.has("Error"))
						return R.string.login_failed;
					// A missing "userId" or "session_id" throws JSONException and ends as
					// unablefetchserver, not login_failed.
					userId = object.getString("userId");
					session = object.getString("session_id");
					return 0;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A null body, an I/O failure and malformed JSON are all reported the same way.
			return R.string.unablefetchserver;
		}

		@Override
		protected void onPostExecute(Integer message) {
			// Android resource ids are never 0, so 0 cannot be mistaken for a message.
			if (message != 0) {
				Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
				return;
			}
			// Set before finish() so screens resumed next already see the logged-in state.
			ChannelListActivity.isLoggedIn = true;
			finish();
		}
	}
}
