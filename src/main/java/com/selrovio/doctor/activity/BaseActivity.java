/*
 * Base for the app's screens. It sets mContext to the activity and registers the activity with the
 * application object in onCreate, then removes it in onDestroy. It also listens for connectivity
 * broadcasts for the activity's whole lifetime. Subclasses call super.onCreate first, which makes
 * mContext usable in their setup. The typed find helpers only cast findViewById's result: a view
 * of another type throws ClassCastException, and an id not in the layout gives null.
 */
package com.selrovio.doctor.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovio.doctor.app.BaseApplication;

/**
 * Activity基类
 *
 */
public class BaseActivity extends Activity {

    private ConnectivityReciever connectivityReciever;
    /**
     * Starts true and is changed only by connectivity broadcasts.
     */
    public boolean isNetConnected=true;
    public Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        ((BaseApplication)(getApplication())).addActivity(this);

        IntentFilter filter=new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        connectivityReciever = new ConnectivityReciever();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(connectivityReciever, filter);
    }

    public EditText findEditTextById(int id) {
        return (EditText) findViewById(id);
    }

    public CheckBox findCheckBoxById(int id) {
        return (CheckBox) findViewById(id);
    }

    public Button findButtonById(int id) {
        return (Button) findViewById(id);
    }

    public TextView findTextViewById(int id) {
        return (TextView) findViewById(id);
    }

    public ImageView findImageViewById(int id) {
        return (ImageView) findViewById(id);
    }

    public ListView findListViewById(int id) {
        return (ListView) findViewById(id);
    }

    public RadioButton findRadioButtonById(int id) {
        return (RadioButton) findViewById(id);
    }

    public LinearLayout findLinearLayoutById(int id) {
        return (LinearLayout) findViewById(id);
    }

    public RelativeLayout findRelativeLayoutById(int id) {
        return (RelativeLayout) findViewById(id);
    }

    class ConnectivityReciever extends BroadcastReceiver{

        @Override
        public void onReceive( Context context, Intent intent ) {

            ConnectivityManager connectivityManager = ( ConnectivityManager ) context.getSystemService( Context.CONNECTIVITY_SERVICE );

            NetworkInfo mobiInfo = connectivityManager.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo( ConnectivityManager.TYPE_WIFI );

            // The network counts as down only when both mobile and wifi are either absent or not
            // connected. A null NetworkInfo, as on a device lacking that network type, counts as
            // disconnected.
            if( (mobiInfo == null || !mobiInfo.isConnected()) && (wifiInfo == null || !wifiInfo.isConnected()) ){
                isNetConnected = false;
                // Shown on every broadcast that finds no connection, not only on the change from
                // connected.
                Toast.makeText( mContext, "网络不可用!", Toast.LENGTH_LONG ).show();
            }else{
                isNetConnected = true;
            }

        }

    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the registration in onCreate, so the receiver does not
        // outlive the activity.
        unregisterReceiver( connectivityReciever );
        ((BaseApplication)(getApplication())).removeActivity(this);
        super.onDestroy();
    }
}
