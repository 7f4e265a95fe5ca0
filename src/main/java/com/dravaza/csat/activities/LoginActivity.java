/*
 * Signs a user in with Google and registers the account with the app's server. When the session is
 * already marked logged in, onCreate sends the user straight to SplashScreenActivity. Otherwise
 * the sign-in button opens the Google sign-in screen, onActivityResult takes the name and email,
 * and SignupOnServer posts them with device and app details. A reply carrying a user_id is saved
 * to shared preferences and the session, the splash screen opens, and UpdateGCMOnServer then sends
 * the stored ids and push key. getUIData runs the logo animation and reveals the login content
 * when it ends.
 */
package com.dravaza.csat.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.dravaza.csat.R;
import com.dravaza.csat.apputils.AppHelper;
import com.dravaza.csat.apputils.ConnectionHelper;
import com.dravaza.csat.apputils.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * App version code sent at signup; it stays 1 if the package lookup fails.
     */
    int version = 1;
    String package_name = "";
    private ImageView imageView;
    LinearLayout layout;
    Animation animation;
    Animation animation2;
    /**
     * Request code that onActivityResult uses to pick out the sign-in result.
     */
    private static final int RC_SIGN_IN = 111;
    private FirebaseAuth mAuth;
    String user_name;
    String user_email;
    Context context;
    GoogleSignInClient mGoogleSignInClient;
    SharedPreferences sharepreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets up the DatabaseHelper singleton first, ahead of any screen that fetches it with
        // getInstance.
        DatabaseHelper.initInstance(getApplicationContext());

        setContentView(R.layout.activity_login);

        sharepreference = PreferenceManager.getDefaultSharedPreferences(this);
        context=this;
        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();
        SignInButton signInButton = findViewById(R.id.sign_in_button);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });

        // finish() does not end onCreate, so the setup below still runs for a user who is already
        // logged in.
        if(SessionManager.getisUserLogIn(this)){
            Intent intent = new Intent(this,SplashScreenActivity.class);
            intent.putExtra("source","splash_page");
            startActivity(intent);
            finish();
        }

        try {
            // versionCode and packageName are read here and sent later in the signup request.
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionCode;
            package_name = pInfo.packageName;
            SessionManager.setPackageName(context,package_name);

        } catch (PackageManager.NameNotFoundException e) {
        }

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
         mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // The login content layout is made visible only when the logo animation started in
        // getUIData ends.
        getUIData();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {

            // The result is read from the returned Intent through the Auth API; a cancelled or
            // failed sign-in takes the else branch.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (result.isSuccess()) {

                // Google Sign In was successful, register the user on the server
               GoogleSignInAccount account = result.getSignInAccount();
                // A failure reading the account, or while starting the signup task, shows a toast
                // instead of crashing.
                try
                {
                    user_email = account.getEmail();
                    user_name = account.getDisplayName();

                    SignupOnServer();
                }
                catch (Exception e)
                {
                    Toast.makeText(this, "Sign Up failed. Try Later", Toast.LENGTH_SHORT).show();
                }

            } else {

                // Google Sign In failed, update UI appropriately

                Toast.makeText(this, "Login Failed", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Posts the Google name and email with the device id, Android SDK level, device maker and
     * model, app name, package and version, plus fixed address and location fields. The request
     * goes to the signup endpoint on the host named by R.string.path.
     */
    private void SignupOnServer()
    {
        class DownloadTask extends AsyncTask<Void, Void, String>
        {
            String signup_response = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected String doInBackground(Void... params)
            {
                try
                {
                    String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    String android_version = String.valueOf(Build.VERSION.SDK_INT);

                    String manufacturer = android.os.Build.MANUFACTURER;
                    String model = android.os.Build.MODEL;

                    // Gives "manufacturer-model", trimmed of outer spaces.
                    String mobile_version = (manufacturer + "-" + model).trim();

                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("name",user_name);
                    hashMap.put("device_id",android_id);
                    hashMap.put("and_ver",android_version);
                    hashMap.put("mob_ver",mobile_version);
                    hashMap.put("email",user_email);
                    hashMap.put("app_name",getResources().getString(R.string.app_name));
                    hashMap.put("app_package",package_name);
                    hashMap.put("app_version",version+"");

                    hashMap.put("street",  "Sample Street");
                    hashMap.put("city",  "Sampletown");
                    hashMap.put("state", "ST");
                    hashMap.put("pin",  "000000");
                    hashMap.put("latitude",  "0.00");
                    hashMap.put("longitude",  "0.00");

                    // On any exception signup_response stays "", so onPostExecute cannot parse it
                    // and shows the error toast.
                    signup_response = ConnectionHelper.performPostCall("https://"+getResources().getString(R.string.path)+"/auth/mobile/signup/existing", hashMap);

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return signup_response;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Log.e("signup",signup_response);
                try {

                    JSONObject jsonObj = new JSONObject(signup_response);

                    // The server wraps the user data in a "message" object. A missing key makes
                    // getString throw, which ends in the catch below.
                    jsonObj = jsonObj.getJSONObject("message");

                    // Only a non-empty user_id counts as success.
                    if(jsonObj.getString("user_id").length() >0)
                    {
                        SharedPreferences.Editor e = sharepreference.edit();
                        e.putString("user_id", jsonObj.getString("user_id"));
                        e.putString("userType","student");
                        e.putString("entity_id",jsonObj.getString("entity_id"));
                        e.putString("name", jsonObj.getString("name"));
                        e.putString("email", user_email);
                        e.putString("mobile",  "");
                        // commit writes synchronously, so the GCM task started below reads these
                        // new ids from the same preferences.
                        e.commit();

                        AppHelper.setLog(jsonObj.getString("name"));
                        // Records the signup day as an abbreviated month, a two-digit day and a
                        // four-digit year.
                        SimpleDateFormat dflt = new SimpleDateFormat("MMM dd, yyyy");
                        String user_since_date = dflt.format(Calendar.getInstance().getTime());
                        SessionManager.setUserSince(context,user_since_date);

                        // This logged-in flag is what onCreate checks on later launches to skip
                        // this screen.
                        SessionManager.setIsUserLogin(context,true);

                        startActivity(new Intent(LoginActivity.this,SplashScreenActivity.class));
                        finish();

                        // Runs after finish(); the task works on its own thread, and its
                        // onPostExecute only logs the reply.
                        UpdateGCMOnServer();
                    }
                    else
                    {
                        Toast.makeText(LoginActivity.this, "Something went wrong ...", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(LoginActivity.this, "Something went wrong ...", Toast.LENGTH_SHORT).show();
                }
            }
        }

        DownloadTask task = new DownloadTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute();
    }

    /**
     * Sends the stored push key with the user id, user type and entity id; any key not yet saved
     * is sent as an empty string.
     */
    private void UpdateGCMOnServer()
    {
        class DownloadTask extends AsyncTask<Void, Void, String> {

            String gcm_update_response="";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected String doInBackground(Void... params) {

                try {

                    String gcm_info_url = "https://"+  getResources().getString(R.string.path) + "/auth/update/gcmkey";

                    HashMap<String, String> hashMap=new HashMap<>();

                    hashMap.put("gcm_key", sharepreference.getString("gcm_key", ""));
                    hashMap.put("user_id", sharepreference.getString("user_id",""));
                    hashMap.put("usertype", sharepreference.getString("userType", ""));
                    hashMap.put("entity_id", sharepreference.getString("entity_id", ""));


                    gcm_update_response = ConnectionHelper.performPostCall(gcm_info_url, hashMap);

                    Log.e("Update GCM ","" + hashMap.toString() + " -- " + gcm_update_response);

                }catch(Exception e){
                    // Failures are only printed, and the response stays "" and is logged as such.
                    e.printStackTrace();
                }

                return gcm_update_response;
            }



            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                Log.e("Update GCM Result ",gcm_update_response);

            }

        }
        DownloadTask task = new DownloadTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute();
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d("hello", "firebaseAuthWithGoogle:" + acct.getId());
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d("aabb", "signInWithCredential:success");
                            mAuth.getCurrentUser();
                            Toast.makeText(LoginActivity.this, "User Signed in", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(LoginActivity.this,SplashScreenActivity.class));
                        } else {
                            // If sign in fails, display a message to the user.
                            Toast.makeText(LoginActivity.this, "Authentication Failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Launches the Google sign-in screen; its result comes back to onActivityResult under
     * RC_SIGN_IN.
     */
    private void signIn() {
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    private void getUIData(){

        // The runnable reads imageView and animation when it runs 2000 ms later, by which time the
        // lines below have set them.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imageView.startAnimation(animation);
            }
        },2000);

        imageView = (ImageView)findViewById(R.id.img_splsh);
        layout =(LinearLayout) findViewById(R.id.view_loginContent);
        animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.zoomoutandtranslate);

        animation2 = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.view_translation);

        // When the logo animation ends, the login content becomes visible and plays its own
        // translation animation.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layout.setVisibility(View.VISIBLE);
                layout.startAnimation(animation2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }
}
