/*
 * Lists the loaded news. Unlike the other screens, onCreateView starts no thread of its own and
 * instead calls listener.active_page(TAG). run waits 400 ms, then posts do_layout to the main
 * thread, hides the spinner and reports the screen. do_layout reads RootActivityImpl.news_list and
 * the user's unread news ids once per build. It adds a white row for each item with the date, an
 * unread mark for ids in that list, and the title. Tapping a row moves to the news detail page
 * with that item's NEWS_ID.
 */
package jp.gartador.oakhair.fragment;

import android.content.res.Resources;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;
import jp.gartador.oakhair.data.ShopNewsDataList;

/**
 * お知らせ一覧を表示するクラス.
 * RootActivityImpl.news_list(属性・公開・お気に入りで絞り込み、並べ替え済み)を並べ、未読のものに印を付ける。
 */
public class NewsFragment extends AbstractCommonFragment implements Runnable {

    RootActivityImpl root;
    Resources resource;
    RelativeLayout root_view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TAG = "NewsFragment";

        root = (RootActivityImpl)getActivity();
        resource = getActivity().getResources();

        root.show_spinner(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 詳細から戻るたびに作り直し、既読になった印を消す
        if (savedInstanceState == null) {
            // On a restore, the old root_view field is returned without calling active_page, so no
            // list is built.
            root_view = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_news, null);
            root_view.setBackgroundColor(Color.parseColor("#f3f0ea"));

            // run は RootActivityImpl が別スレッドで実行する
            listener.active_page(TAG);
        }
        return root_view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");

        if (root != null) {
            root.move_end();
            // Identifies this screen to the root, as MenuFragment does with 5.
            root.pre_fragment = 4;
            if (root.fragment_navigation != null) {
                root.fragment_navigation.set_left(0);
                root.fragment_navigation.set_left_action(0);
                root.fragment_navigation.set_right(2);
                root.fragment_navigation.set_right_action(2);
            }
            if (root.fragment_footer != null) {
                // Calls reset_state here, whereas MenuFragment selects a footer tab.
                root.fragment_footer.reset_state();
                root.show_footer(true);
            }
        }
    }

    public void run() {
        try {
            Log.d(TAG, "run");
            // An interrupt during the sleep skips the build and leaves the spinner showing.
            Thread.sleep(400);

            // ビューの作成はメインスレッドで行う
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    do_layout();
                    root.show_spinner(false);
                    root.send_ga_screen(root.getString(R.string.ga_news));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void do_layout() {

        float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
        // For example, a pos_scale of 1.5 gives a pad of 30: rows are padded 30 px and sit 15 px
        // apart, and the list has a 195 px bottom margin.
        int pad = (int)(20 * pos_scale);

        ScrollView scroll = (ScrollView) root_view.findViewById(R.id.scrollView1);
        FrameLayout frame = (FrameLayout) scroll.findViewById(R.id.news_frame);

        LinearLayout list = new LinearLayout(root);
        list.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fl.setMargins(pad, pad, pad, (int)(130 * pos_scale));
        frame.addView(list, fl);

        // One formatter and one read of the unread list serve every row, so the marks reflect the
        // moment of the build and change only when the list is built again.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        ArrayList<Integer> unread = RootActivityImpl.user_data.getUnread_News_List();

        for (ShopNewsDataList.NewsData news : RootActivityImpl.news_list.getNews_Data_List()) {

            LinearLayout row = new LinearLayout(root);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setBackgroundColor(Color.WHITE);
            row.setPadding(pad, pad, pad, pad);

            // 配信日と未読の印
            LinearLayout head = new LinearLayout(root);
            TextView date = new TextView(root);
            date.setTextSize(12 * root.getIMAGE_SCALE());
            date.setTextColor(Color.parseColor("#767573"));
            date.setText(news.getNews_Date() != null ? format.format(news.getNews_Date()) : "");
            head.addView(date);
            // contains compares with equals, so the boxed id matches an entry with the same value.
            if (unread.contains(news.getNews_ID())) {
                TextView mark = new TextView(root);
                mark.setTextSize(11 * root.getIMAGE_SCALE());
                mark.setTextColor(Color.WHITE);
                mark.setBackgroundColor(RootActivityImpl.thema.BADGE_COLOR);
                mark.setPadding(pad / 2, 0, pad / 2, 0);
                mark.setText(R.string.unread_mark);
                LinearLayout.LayoutParams ll_mark = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ll_mark.leftMargin = pad;
                head.addView(mark, ll_mark);
            }
            row.addView(head);

            TextView title = new TextView(root);
            title.setTextSize(15 * root.getIMAGE_SCALE());
            title.setTypeface(null, Typeface.BOLD);
            title.setTextColor(Color.parseColor("#5b5b5a"));
            title.setText(news.getNews_Title());
            row.addView(title);

            // The id is copied into a final local so each row's listener sends its own item.
            final int news_id = news.getNews_ID();
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("NEWS_ID", news_id);
                    listener.move_page(TAG, "move_news_detail", bundle);
                }
            });

            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll.bottomMargin = pad / 2;
            list.addView(row, ll);
        }
    }
}
