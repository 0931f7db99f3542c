/*
 * Startup screen that decides where the app goes next from a JSON list fetched over the network.
 * onCreate checks connectivity and either shows a blocking dialog whose only button exits the app,
 * or starts the request in loadAppsFromServer. A parsed reply fills apps, applyAppInfo copies the
 * entry matching this app's package into the shared AppConstants fields, and the update screen
 * opens. An empty reply, a parse error or a network error opens the start screen instead. apps
 * must be created before the request is sent, because the response listener appends to it.
 */
package com.renlenex.background.eraser.activity.se;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renlenex.background.eraser.R;

import java.util.ArrayList;

import net.idik.lib.cipher.so.CipherClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import unnamed.AppConstants;
import unnamed.AppInfo;

public class LoadingActivity extends AppCompatActivity {

    /**
     * Entries parsed from the server reply, kept in reply order; stays null when the device was
     * offline at creation, since no request is sent then.
     */
    public ArrayList<AppInfo> apps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        if(AppConstants.isOnline(LoadingActivity.this))
        {
            apps = new ArrayList<>();
            loadAppsFromServer();

        } else {
            showNoInternetDialog();
        }
    }

    /**
     * The dialog cannot be cancelled, so its only way out is Exit, which finishes this activity
     * together with the activities below it that share its affinity.
     */
    public void showNoInternetDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("No Internet connected?");
        dialog.setCancelable(false);
        dialog.setMessage("Please check your internet connection! Press Exit to exit app.");
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishAffinity();
            }
        });
        dialog.show();
    }

    /**
     * Back is ignored, so this screen is left only through one of the two launches or the Exit
     * button.
     */
    @Override
    public void onBackPressed() {
    }

    public final void openStartActivity() {
        final Intent intent = new Intent(getApplicationContext(), StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public final void openUpdateActivity() {
        final Intent intent = new Intent(getApplicationContext(), UpdateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public final void loadAppsFromServer() {

        // A new queue is created on each call, and Volley delivers both listeners on the main
        // thread, so they can start activities directly. The request URL is the value returned by
        // CipherClient.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String updateAppLink = CipherClient.Update_App_Link();
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, updateAppLink, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null || response.length() <= 0) {
                    openStartActivity();
                    return;
                }
                // Every entry must carry all seven keys; one missing key throws and aborts the
                // loop, and then the start screen opens without the update check.
                try {
                    JSONArray users = response.getJSONArray("user");
                    for (int i = 0; i < users.length(); i++) {
                        AppInfo appInfo = new AppInfo();
                        JSONObject entry = users.getJSONObject(i);
                        appInfo.appId = entry.getString("App_ID");
                        appInfo.accountName = entry.getString("App_Account_Name");
                        appInfo.appName = entry.getString("App_Name");
                        appInfo.packageName = entry.getString("App_Package");
                        appInfo.versionCode = entry.getString("App_Version_Code");
                        appInfo.newDescription = entry.getString("App_New_Description");
                        appInfo.size = entry.getString("App_Size");
                        apps.add(appInfo);
                    }
                    // applyAppInfo has to run before the update screen opens so that screen sees
                    // the new AppConstants values; the update screen opens even when no entry
                    // matched this package.
                    applyAppInfo();
                    openUpdateActivity();
                } catch (JSONException e) {
                    e.printStackTrace();
                    openStartActivity();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On network failure the update check is skipped and the start screen opens.
                error.printStackTrace();
                openStartActivity();
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is turned off, so each launch asks the server for the current list.
        jsonObjectRequest.setShouldCache(false);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Walks every entry and, for each whose packageName equals this app's package ignoring case,
     * overwrites the three AppConstants values, so the last match wins; with no match they keep
     * their previous values. versionCode must be a decimal integer string, for example "12"
     * becomes 12.
     */
    public final void applyAppInfo() {
        for (int i = 0; i < apps.size(); i++) {
            if (getApplicationContext().getPackageName().equalsIgnoreCase(apps.get(i).packageName)) {
                AppConstants.versionCode = Integer.parseInt(apps.get(i).versionCode);
                AppConstants.appName = apps.get(i).appName;
                AppConstants.appDescription = apps.get(i).newDescription;
            }
        }
    }
}
