/*
 * Shows one FAQ or how-to entry as a bold title above a white block of body text. onCreate picks
 * the entry from a shared list and turns the spinner on, and onCreateView inflates the layout and
 * starts a background thread. That thread waits 400 ms and then posts do_layout to the main
 * thread, which builds the views, hides the spinner and reports the screen name. A view kept from
 * an earlier onCreateView is detached from its old parent and returned as it is, so do_layout runs
 * once per inflated view. onResume resets the header buttons and the footer each time the page is
 * shown.
 */
package jp.gartador.oakhair.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;
import jp.gartador.oakhair.data.FaqData;

/**
 * よくあるご質問・アプリの使い方の1項目を表示するクラス.
 * SETTING_INDEX(一覧の位置)がない場合はアプリの使い方の"timeline"(来店日記の説明)を表示する。
 */
public class SettingDetailFragment extends AbstractCommonFragment implements Runnable {

    /**
     * Cast of the host activity, so this fragment only works inside a RootActivityImpl; any other
     * host throws ClassCastException in onCreate.
     */
    RootActivityImpl root;
    RelativeLayout root_view;
    /**
     * 0 selects faq_list and the ga_faq screen name; any other value selects howto_list and
     * ga_howto.
     */
    int setting_id = 0;
    /**
     * Chosen in onCreate and read later by do_layout on the main thread.
     */
    FaqData.FaqItem item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "SettingDetailFragment";
        root = (RootActivityImpl) getActivity();

        // getArguments() is used without a null check, so the fragment must be created with an
        // arguments Bundle.
        setting_id = getArguments().getInt("SETTING_ID", 0);
        // The default of -1 means no position was given, which selects the "timeline" entry below.
        int index = getArguments().getInt("SETTING_INDEX", -1);
        FaqData list = (setting_id == 0) ? RootActivityImpl.faq_list : RootActivityImpl.howto_list;
        list.load(getActivity());
        // A given index is a position in getItem_List and must be below its size, or get throws
        // IndexOutOfBoundsException; for example SETTING_INDEX 2 shows the third entry, and
        // without an index the entry keyed "timeline" is looked up in whichever list setting_id
        // chose.
        item = (index >= 0) ? list.getItem_List().get(index) : list.getItem("timeline");

        // The spinner stays on until the task posted from run hides it.
        root.show_spinner(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // 作成済みのビューは元の親から外して使い回す
        if (root_view != null) {
            // Android rejects adding a view that still has a parent, so a kept view is detached
            // from its previous container before it is returned.
            ViewGroup p = (ViewGroup) root_view.getParent();
            if (p != null) {
                p.removeView(root_view);
            }
        } else if (savedInstanceState == null) {
            root_view = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_setting_detail, null);
            root_view.setBackgroundColor(Color.parseColor("#f3f0ea"));

            // The thread starts only for a newly inflated view, so the title and body are never
            // added twice to the same frame.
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
                // These header values match SettingTableFragment, so the buttons stay the same
                // when moving between the list and this page.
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
        // Dropping the reference makes the next onCreateView inflate and lay out a new view.
        if (root_view != null) {
            root_view.removeAllViews();
            root_view = null;
        }
        super.onDestroy();
    }

    @Override
    public void run() {

        try {
            // Keeps the spinner from onCreate visible for at least this long before the content
            // appears.
            Thread.sleep(400);

            // Views may only be touched on the main thread, so the layout work is posted to a
            // Handler on the main looper.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    do_layout();
                    root.show_spinner(false);

                    root.send_ga_screen(getActivity().getString(setting_id == 0 ? R.string.ga_faq : R.string.ga_howto));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void do_layout() {

        // Scale for sizes and margins, for example WINDOW_SCALE 2.0 × IMAGE_SCALE 1.5 = 3.0, which
        // gives a padding of 75 px, a top of 120 px and a bottom of 450 px.
        float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

        ScrollView scroll = (ScrollView) root_view.findViewById(R.id.scrollView1);
        FrameLayout layout = (FrameLayout) scroll.findViewById(R.id.setting_detail_frame);

        // タイトルと本文を縦に並べる(長さに合わせて下に伸びる)
        LinearLayout box = new LinearLayout(getActivity());
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (25 * pos_scale);
        box.setPadding(pad, (int) (40 * pos_scale), pad, (int) (150 * pos_scale));

        //タイトル
        TextView title = new TextView(getActivity());
        // The int cast truncates the sp size: with IMAGE_SCALE 1.1, 16 × 1.1 = 17.6 becomes 17.
        title.setTextSize((int) (16 * root.getIMAGE_SCALE()));
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(Color.BLACK);
        // The gap below the title equals the box's side padding.
        title.setPadding(0, 0, 0, pad);
        title.setText(item.getTitle());
        box.addView(title);

        //本文
        TextView text = new TextView(getActivity());
        text.setTextSize((int) (14 * root.getIMAGE_SCALE()));
        // Adds 1.2 px to each line and multiplies the line height by 1.2.
        text.setLineSpacing(1.2f, 1.2f);
        text.setTextColor(Color.parseColor("#5b5b5a"));
        text.setBackgroundColor(Color.WHITE);
        text.setPadding(pad, pad, pad, pad);
        text.setText(item.getText());
        box.addView(text);

        // WRAP_CONTENT height lets the frame, and so the scroll view, grow with the length of the
        // text.
        layout.addView(box, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }
}
