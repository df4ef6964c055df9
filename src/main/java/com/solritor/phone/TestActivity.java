/*
 * Test screen for SharedPreManager. Each onResume rebuilds a list of five rows: a boolean, an int,
 * a long, a float and a string, each read with its own key and default. Each row's button changes
 * its value, saves it and calls init again to redraw. The btn_jump button opens TestActivityChild
 * and finishes this screen.
 */
package com.solritor.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solritor.base.infra.SharedPreManager;
import com.solritor.phone.base.PhoneBaseActivity;

public class TestActivity extends PhoneBaseActivity {
    @Override
    protected int getLayout() {
        return R.layout.activity_test_layout;
    }

    /**
     * Filled in by TestActivity_ViewBinding, so it is set only after binding and null after
     * unbind.
     */
    @BindView(R.id.content)
    LinearLayout contentArea;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding in onResume reads the stored values again each time the screen comes back.
        init();
    }

    @OnClick(R.id.btn_jump)
    public void onClickViewWindow(View view) {
        startActivity(new Intent(this, TestActivityChild.class));
        // Finishing here means the two test screens swap places rather than pile up on the back
        // stack.
        finish();
    }

    boolean booleanValue;
    int intValue;
    long longValue;
    float floatValue;
    String stringValue;

    private void init() {
        // Clearing first keeps each redraw from adding a second set of rows under the old ones.
        contentArea.removeAllViews();

        booleanValue = SharedPreManager.getInstance().getBoolean("test_boolean", false);
        addView("boolean", booleanValue + "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the value, saves it, then redraws so the row shows the saved
                // value.
                booleanValue = !booleanValue;
                SharedPreManager.getInstance().saveBoolean("test_boolean", booleanValue);
                init();
            }
        });

        intValue = SharedPreManager.getInstance().getInt("test_int", 0);
        addView("int", intValue + "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The int goes up by 1 per click and the long by 2, so two clicks from 0 give 2
                // and 4.
                intValue++;
                SharedPreManager.getInstance().saveInt("test_int", intValue);
                init();
            }
        });

        longValue = SharedPreManager.getInstance().getLong("test_long", 0L);
        addView("long", longValue + "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                longValue = longValue + 2;
                SharedPreManager.getInstance().saveLong("test_long", longValue);
                init();
            }
        });

        floatValue = SharedPreManager.getInstance().getFloat("test_float", 0f);
        addView("float", floatValue + "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds 0.5 per click, so the row shows 0.0, 0.5, 1.0 as it is clicked.
                floatValue = floatValue + 0.5f;
                SharedPreManager.getInstance().saveFloat("test_float", floatValue);
                init();
            }
        });

        // Key "string" with default "--"; each click appends "aa", giving "--aa", then "--aaaa".
        stringValue = SharedPreManager.getInstance().getString("string", "--");
        addView("string", stringValue + "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stringValue = stringValue + "aa";
                SharedPreManager.getInstance().saveString("string", stringValue);
                init();
            }
        });
    }

    /**
     * Inflates one row from test_item_layout, sets the type and value texts, attaches the click
     * handler to its modify button and appends the row to contentArea.
     */
    private void addView(String type, String value, View.OnClickListener modify) {

        View item = View.inflate(this, R.layout.test_item_layout, null);

        TextView typeText = item.findViewById(R.id.type);
        typeText.setText(type);

        TextView valueText = item.findViewById(R.id.value);
        valueText.setText(value);

        Button btn = item.findViewById(R.id.modify);
        btn.setOnClickListener(modify);

        contentArea.addView(item);
    }
}
