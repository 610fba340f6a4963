/*
 * Personal-center menu screen. It shows a PersonCenterAdapter list under a title bar where only
 * the back button is active, and hands taps to PersonInfoClickListener and
 * PersonInfoItemClickListener. It passes any non-zero result from the child screens it starts back
 * to its own caller and then finishes. releaseAndFinish drops view references and releases the
 * adapter before calling finish.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsatro.pocketschool.patriarch.adapter.PersonCenterAdapter;

public class PersonInfoListActivity extends Activity {

    private RelativeLayout topLayout = null;
    private Button backButton = null;
    private TextView titleView = null;
    ListView listView;

    /**
     * Request codes for child screens; onActivityResult handles all three in the same way.
     */
    final private int requestCodeOne = 40000;
    final private int requestCodeTwo = 40001;
    final private int requestCodeThree = 40002;


    /***********************************************************
     *    PersonCenterAdapter
     ***********************************************************/

    PersonCenterAdapter adapter = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Switch labels need compile-time constants, and final fields set from literals qualify. A
        // result of 0 (RESULT_CANCELED) keeps this screen open. Any other result, for example 30,
        // is copied with setResult so it passes one level further up.
        switch (requestCode) {

            case requestCodeOne: {
                if (resultCode != 0) {
                    setResult(resultCode);
                    releaseAndFinish();
                }
                break;
            }
            case requestCodeTwo: {
                if (resultCode != 0) {
                    setResult(resultCode);
                    releaseAndFinish();
                }
                break;
            }
            case requestCodeThree: {
                if (resultCode != 0) {
                    setResult(resultCode);
                    releaseAndFinish();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Because the adapter is nulled after release, a second call skips adapter.release.
     */
    final public void releaseAndFinish() {

        topLayout = null;
        backButton = null;
        titleView = null;
        listView = null;
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // Back is consumed and routed through releaseAndFinish rather than the default finish,
            // so the cleanup runs; other keys go to the superclass.
            case KeyEvent.KEYCODE_BACK:
                releaseAndFinish();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must be called before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.patriarch_publiclist_layout);

        topLayout = (RelativeLayout) findViewById(R.id.publiclist_top_include);
        backButton = (Button) topLayout.findViewById(R.id.top_back_btn);
        backButton.setOnClickListener(new PersonInfoClickListener(this));
        View rightBtn = topLayout.findViewById(R.id.top_right_btn);
        // The shared layout's right button and bottom include are hidden; this screen shows only
        // the title, the back button and the list.
        rightBtn.setVisibility(View.GONE);
        findViewById(R.id.patriarch_down_include).setVisibility(View.GONE);

        titleView = (TextView) topLayout.findViewById(R.id.top_name_tv);
        titleView.setText("个人中心");

        listView = (ListView) findViewById(R.id.publiclist_listcontent_lv);
        adapter = new PersonCenterAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PersonInfoItemClickListener(this));


    }


}
