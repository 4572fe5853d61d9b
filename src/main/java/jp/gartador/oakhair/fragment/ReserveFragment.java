/*
 * Creates or edits a reservation. onCreate copies the RESERVE_* arguments into values, and the
 * worker then waits 400 ms and posts do_layout to the main thread. do_layout adds three tappable
 * rows whose TextViews mirror values 0 to 2, an EditText seeded from values[3] and a save button.
 * A tap on a row goes through show_picker, which writes the chosen date or time back into both
 * values and the matching TextView. Save reads the first three entries from values but the content
 * straight from the EditText.
 */
package jp.gartador.oakhair.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;

/**
 * 予約の作成・変更画面.
 * 引数の予約(RESERVE_ID、-1または引数なしは新規)の日付(yyyy/MM/dd)・開始・終了時刻・内容を編集し、
 * 保存で reserve_add を通知する。
 */
public class ReserveFragment extends AbstractCommonFragment implements Runnable {

    RootActivityImpl root;
    Resources resource;
    RelativeLayout root_view;
    EditText content;

    /**
     * -1 marks a new reservation and is sent as is in reserve_add.
     */
    int reserve_id = -1;
    // 日付・開始・終了・内容の順
    String[] values = new String[4];
    /**
     * Only three, because the content is shown in an EditText rather than a TextView.
     */
    TextView[] value_txt = new TextView[3];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TAG = "ReserveFragment";

        root = (RootActivityImpl)getActivity();
        resource = getActivity().getResources();

        Bundle bundle = (getArguments() != null) ? getArguments() : new Bundle();
        reserve_id = bundle.getInt("RESERVE_ID", -1);
        // The default is today in the device's time zone. show_picker splits this text on "/", so
        // any RESERVE_DATE passed in must use the same yyyy/MM/dd pattern.
        values[0] = bundle.getString("RESERVE_DATE", new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
        // An empty start or end shows as --:-- and opens the time picker at 10:00.
        values[1] = bundle.getString("RESERVE_START", "");
        values[2] = bundle.getString("RESERVE_END", "");
        values[3] = bundle.getString("RESERVE_CONTENT", "");

        root.show_spinner(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (savedInstanceState == null) {
            root_view = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_reserve, null);
            root_view.setBackgroundColor(Color.parseColor("#f3f0ea"));

            Thread thread = new Thread(this);
            thread.start();
        }
        return root_view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");

        if (root != null) {
            root.move_end();
            if (root.fragment_navigation != null) {
                // Left is a back button with action 1, and right is the home button with action 2.
                root.fragment_navigation.set_left(1);
                root.fragment_navigation.set_left_action(1);
                root.fragment_navigation.set_right(2);
                root.fragment_navigation.set_right_action(2);
            }
        }
    }

    public void run() {
        try {
            Log.d(TAG, "run");
            // An interrupt during the sleep skips the build and leaves the spinner showing.
            Thread.sleep(400);

            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    do_layout();
                    root.show_spinner(false);
                    root.send_ga_screen(root.getString(R.string.ga_reserve));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void do_layout() {

        float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
        // For example, a pos_scale of 1.0 gives 30 px card padding and rows padded 15 px top and
        // bottom.
        int pad = (int)(30 * pos_scale);

        ScrollView scroll = (ScrollView) root_view.findViewById(R.id.scrollView1);
        FrameLayout frame = (FrameLayout) scroll.findViewById(R.id.reserve_frame);

        LinearLayout layout = new LinearLayout(root);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(pad, pad, pad, pad);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fl.setMargins(pad / 2, pad / 2, pad / 2, (int)(130 * pos_scale));
        frame.addView(layout, fl);

        // 日付・開始・終了(押下で選択)
        int[] labels = {R.string.reserve_date, R.string.reserve_start, R.string.reserve_end};
        for (int i = 0; i < 3; i++) {
            final int idx = i;
            LinearLayout row = new LinearLayout(root);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView label = new TextView(root);
            label.setTextSize(14 * root.getIMAGE_SCALE());
            label.setTextColor(Color.parseColor("#767573"));
            label.setText(labels[i]);
            // The label column is 30 % of the device width; on a 1080 px wide device that is 324
            // px, so the values line up across rows.
            row.addView(label, new LinearLayout.LayoutParams((int)(root.getDEVICE_WIDTH() * 0.3),
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            value_txt[i] = new TextView(root);
            value_txt[i].setTextSize(14 * root.getIMAGE_SCALE());
            value_txt[i].setTextColor(Color.parseColor("#5b5b5a"));
            value_txt[i].setPadding(0, pad / 2, 0, pad / 2);
            value_txt[i].setText(values[i].isEmpty() ? "--:--" : values[i]);
            row.addView(value_txt[i]);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // idx is a final copy of the loop index, so each row opens its own picker.
                    show_picker(idx);
                }
            });
            layout.addView(row);
        }

        // 内容
        content = new EditText(root);
        content.setTextSize(14 * root.getIMAGE_SCALE());
        content.setHint(R.string.reserve_hint);
        // values[3] only seeds the field; later edits are not copied back into it.
        content.setText(values[3]);
        layout.addView(content);

        // 保存
        Button save = new Button(root);
        save.setText(R.string.reserve_save);
        save.setTextColor(RootActivityImpl.thema.BUTTON_TEXT_COLOR);
        save.setBackgroundColor(RootActivityImpl.thema.BUTTON_COLOR);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Times that were never picked are sent as empty strings.
                bundle.putInt("RESERVE_ID", reserve_id);
                bundle.putString("RESERVE_DATE", values[0]);
                bundle.putString("RESERVE_START", values[1]);
                bundle.putString("RESERVE_END", values[2]);
                bundle.putString("RESERVE_CONTENT", content.getText().toString());
                listener.send_event(TAG, "reserve_add", bundle);
            }
        });
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.topMargin = pad;
        layout.addView(save, ll);
    }

    // 日付(0)・時刻(1,2)の選択
    private void show_picker(final int idx) {
        if (idx == 0) {
            // DatePickerDialog months start at 0, so the stored month has 1 subtracted here and 1
            // added back in onDateSet.
            String[] d = values[0].split("/");
            new DatePickerDialog(root, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // Zero padding keeps the yyyy/MM/dd pattern, so a later show_picker can split
                    // the text again.
                    values[0] = String.format("%1$04d/%2$02d/%3$02d", year, month + 1, day);
                    value_txt[0].setText(values[0]);
                }
            }, Integer.valueOf(d[0]), Integer.valueOf(d[1]) - 1, Integer.valueOf(d[2])).show();
        } else {
            // An empty time opens the picker at 10:00; stored times are split on ":" into hour and
            // minute.
            String[] t = (values[idx].isEmpty() ? "10:00" : values[idx]).split(":");
            // The app theme's legacy spinner picker fails on an hour or minute change; Holo's works.
            new TimePickerDialog(root, android.R.style.Theme_Holo_Light_Dialog, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hour, int minute) {
                    // The last constructor argument, true, gives a 24-hour picker, matching the
                    // HH:mm format stored here; for example, hour 9 and minute 5 become "09:05".
                    values[idx] = String.format("%1$02d:%2$02d", hour, minute);
                    value_txt[idx].setText(values[idx]);
                }
            }, Integer.valueOf(t[0]), Integer.valueOf(t[1]), true).show();
        }
    }
}
