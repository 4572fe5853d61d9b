/*
 * Lists the titles of the FAQ or how-to entries as a table of tappable rows under a heading, and a
 * tap asks the listener to open the detail page with the list kind and the row position. The
 * lifecycle matches SettingDetailFragment: onCreate picks the list and shows the spinner,
 * onCreateView inflates once and starts a thread, and run sleeps 400 ms before posting do_layout
 * to the main thread. do_layout places the heading and the table in one frame, then the spinner is
 * hidden and the screen name is reported. Because list is the shared static object from
 * RootActivityImpl, each position passed on indexes the same list the detail page reads.
 */
package jp.gartador.oakhair.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;
import jp.gartador.oakhair.data.FaqData;

/**
 * よくあるご質問・アプリの使い方の一覧を表示するクラス.
 * SETTING_ID 0: よくあるご質問(faq_list)、1: アプリの使い方(howto_list)
 */
public class SettingTableFragment extends AbstractCommonFragment implements Runnable {

    /**
     * Host activity cast; the fragment requires a RootActivityImpl host.
     */
    RootActivityImpl root;
    RelativeLayout root_view;
    int setting_id = 0;
    /**
     * A reference to RootActivityImpl.faq_list or howto_list, shared with SettingDetailFragment.
     */
    FaqData list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "SettingTableFragment";
        root = (RootActivityImpl) getActivity();

        // An arguments Bundle is required, since getArguments() is not checked for null.
        setting_id = getArguments().getInt("SETTING_ID", 0);
        // Any nonzero SETTING_ID selects howto_list.
        list = (setting_id == 0) ? RootActivityImpl.faq_list : RootActivityImpl.howto_list;
        // 同梱のデータファイルを読み込む
        list.load(getActivity());

        // The spinner is hidden once the posted layout task has run.
        root.show_spinner(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // 作成済みのビューは元の親から外して使い回す
        if (root_view != null) {
            // A kept view must leave its old parent before being returned, or adding it again
            // throws IllegalStateException.
            ViewGroup p = (ViewGroup) root_view.getParent();
            if (p != null) {
                p.removeView(root_view);
            }
        } else if (savedInstanceState == null) {
            root_view = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_setting_table, null);
            root_view.setBackgroundColor(Color.parseColor("#f3f0ea"));

            // Started only for a freshly inflated view, so rows are never added twice.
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
                // The same header values as SettingDetailFragment.
                root.fragment_navigation.set_left(1);
                root.fragment_navigation.set_left_action(1);
                root.fragment_navigation.set_right(2);
                root.fragment_navigation.set_right_action(2);
            }

            if (root.fragment_footer != null) {
                root.fragment_footer.set_selected(4);
                root.show_footer(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dropping the view forces a fresh inflate and layout next time.
        if (root_view != null) {
            root_view.removeAllViews();
            root_view = null;
        }
        super.onDestroy();
    }

    @Override
    public void run() {

        try {
            // Keeps the spinner visible for at least 400 ms before the list appears.
            Thread.sleep(400);

            Handler mHandler = new Handler(Looper.getMainLooper());
            // The view work must run on the main thread, hence the post to the main looper.
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    do_layout();
                    root.show_spinner(false);

                    // The screen name follows the same 0 = FAQ rule as the list choice.
                    root.send_ga_screen(getActivity().getString(setting_id == 0 ? R.string.ga_faq : R.string.ga_howto));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void do_layout() {

        // For example 2.0 × 1.5 = 3.0 puts the title at 120 px from the top and the table at 330
        // px.
        float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

        ScrollView scroll = (ScrollView) root_view.findViewById(R.id.scrollView1);
        FrameLayout layout = (FrameLayout) scroll.findViewById(R.id.setting_table_frame);

        //タイトル
        TextView title = new TextView(getActivity());
        // The int cast truncates the size, so 15 × 1.1 = 16.5 becomes 16 sp.
        title.setTextSize((int) (15 * root.getIMAGE_SCALE()));
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(Color.parseColor("#767573"));
        // Uses the resource-id overload of setText.
        title.setText(setting_id == 0 ? R.string.setting_faq_title : R.string.setting_howto_title);
        FrameLayout.LayoutParams fl_title = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fl_title.gravity = Gravity.TOP;
        // The title and the table share one FrameLayout with TOP gravity, so they are placed by
        // their top margins rather than stacked, and the table starts 70 × pos_scale below the
        // title's top.
        fl_title.topMargin = (int) (40 * pos_scale);
        fl_title.leftMargin = (int) (25 * pos_scale);
        title.setLayoutParams(fl_title);
        layout.addView(title);

        //項目一覧(先頭・中間・末尾で背景を変える)
        TableLayout tbl = new TableLayout(getActivity());
        ArrayList<FaqData.FaqItem> items = list.getItem_List();
        for (int i = 0; i < items.size(); i++) {
            // Background choice: the first row gets the top drawable, the last the bottom one and
            // the rest the center one; a single item only gets top because i == 0 is checked
            // first, and two items get top then bottom.
            int bg = R.drawable.stting_cell_bg_center;
            if (i == 0) {
                bg = R.drawable.stting_cell_bg_top;
            } else if (i == items.size() - 1) {
                bg = R.drawable.stting_cell_bg_bottom;
            }
            // The loop index is passed so a tap reports the row's position in getItem_List.
            tbl.addView(create_table_row(i, items.get(i).getTitle(), bg, pos_scale));
        }

        FrameLayout.LayoutParams fl_tbl = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fl_tbl.gravity = Gravity.TOP;
        fl_tbl.topMargin = (int) (110 * pos_scale);
        // Leaves 150 × pos_scale of space below the last row inside the scroll area.
        fl_tbl.bottomMargin = (int) (150 * pos_scale);
        tbl.setLayoutParams(fl_tbl);
        layout.addView(tbl);
    }

    /**
     * index is final so the click listener can capture it.
     */
    private TableRow create_table_row(final int index, String text, int bg, float pos_scale) {

        TableRow row = new TableRow(getActivity());
        row.setBackgroundResource(bg);

        TextView txt = new TextView(getActivity());
        txt.setTextSize((int) (15 * root.getIMAGE_SCALE()));
        txt.setTypeface(null, Typeface.BOLD);
        txt.setGravity(Gravity.CENTER_VERTICAL);
        txt.setTextColor(Color.parseColor("#5b5b5a"));
        txt.setText(text);
        int pad = (int) (30 * pos_scale);
        txt.setPadding(pad, 0, pad, 0);
        // Weight 1 with wrap width lets the text take the row's spare width, and the parent height
        // lets CENTER_VERTICAL center it over the full row.
        TableRow.LayoutParams tr = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
        tr.weight = 1;
        row.addView(txt, tr);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //詳細画面へ(種類と項目の位置を渡す)
                Bundle bundle = new Bundle();
                bundle.putInt("SETTING_ID", setting_id);
                bundle.putInt("SETTING_INDEX", index);
                // listener comes from AbstractCommonFragment; the bundle keys must match what
                // SettingDetailFragment reads in onCreate.
                listener.move_page(TAG, "move_setting_detail", bundle);
            }
        });

        return row;
    }
}
