/*
 * Builds the history screen as one vertical list: a heading and rows for reservations dated today
 * or later, followed by an add button, then a heading and rows for diary entries, each with its
 * first photo loading in. onCreateView makes a new layout and a new PalletImageData loader for
 * each build, and run posts do_layout to the main thread after a short wait. Each photo request is
 * matched back to its ImageView through the photos list, where img_callback compares the returned
 * info string with each view's tag. Row taps open the reservation or diary detail screens through
 * listener.move_page.
 */
package jp.gartador.oakhair.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;
import jp.gartador.oakhair.common.method.CommonMethod;
import jp.gartador.oakhair.data.ReserveDataList;
import jp.gartador.oakhair.data.TimeLineDataList;
import jp.gartador.oakhair.network.accessor.PalletImageData;

/**
 * 来店履歴(マイページ)を表示するクラス.
 * 本日以降の予約(reserve_list)と日記(timeline_list)を並べる。予約は予約画面、日記は日記詳細画面を開く。
 * 日記の新規作成はヘッダー右ボタン(アクション1)から call_timeline_edit で行う。
 */
public class HistoryFragment extends AbstractCommonFragment implements Runnable, PalletImageData.OnPalletImageDataCallbackListener {

    RootActivityImpl root;
    Resources resource;
    RelativeLayout root_view;
    PalletImageData img_get;
    LinearLayout list;
    float pos_scale;
    /**
     * Set in do_layout, along with list, and read by add_title and add_row, so those two work only
     * after do_layout has started building.
     */
    int pad;
    // 写真の表示先(タグは画像ID)
    ArrayList<ImageView> photos = new ArrayList<ImageView>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TAG = "HistoryFragment";

        root = (RootActivityImpl)getActivity();
        resource = getActivity().getResources();

        // The spinner stays up until the task posted by run has built the list.
        root.show_spinner(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 予約・日記の追加や変更から戻るたびに作り直す
        if (savedInstanceState == null) {
            root_view = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_history, null);
            root_view.setBackgroundColor(Color.parseColor("#f3f0ea"));

            // A new loader for each build, registered to this fragment so that img_callback
            // receives each bitmap.
            img_get = new PalletImageData(getActivity());
            img_get.setOnPalletImageDataCallbackListener(this);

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
            root.pre_fragment = 3;
            if (root.fragment_navigation != null) {
                root.fragment_navigation.set_left(0);
                root.fragment_navigation.set_left_action(0);
                root.fragment_navigation.set_right(1);
                root.fragment_navigation.set_right_action(1);
            }
            if (root.fragment_footer != null) {
                // Clears any footer highlight left by the previous screen.
                root.fragment_footer.reset_state();
                root.show_footer(true);
            }
        }
    }

    public void run() {
        try {
            Log.d(TAG, "run");
            // Only this wait runs on the background thread; the layout is posted to the main
            // looper, because views may be touched only from their own thread.
            Thread.sleep(400);

            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    do_layout();
                    root.show_spinner(false);
                    root.send_ga_screen(root.getString(R.string.ga_history));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void do_layout() {

        pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
        pad = (int)(20 * pos_scale);
        // Photos from an earlier build are dropped, so late bitmaps meant for them find no match
        // in img_callback.
        photos.clear();

        ScrollView scroll = (ScrollView) root_view.findViewById(R.id.scrollView1);
        FrameLayout frame = (FrameLayout) scroll.findViewById(R.id.history_frame);

        list = new LinearLayout(root);
        list.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The bottom margin of 130 scaled units leaves room below the last row; with pos_scale
        // 1.5, pad is 30 and that margin is 195 pixels.
        fl.setMargins(pad, pad, pad, (int)(130 * pos_scale));
        frame.addView(list, fl);

        // 予約(本日以降)----------------------------------------
        add_title(R.string.history_reserve_title);
        // Reservation days are compared as strings, which orders them correctly only because both
        // sides use the zero-padded yyyy/MM/dd form. A day equal to today is kept, and earlier
        // days are skipped.
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        int count = 0;
        for (final ReserveDataList.ReserveData reserve : RootActivityImpl.reserve_list.getReserve_Data_List()) {
            if (reserve.getReserve_Day().compareTo(today) < 0) {
                continue;
            }
            String time = reserve.getReserve_Start();
            // With an empty end time the row shows only the start; otherwise it shows start 〜 end.
            if (!reserve.getReserve_End().isEmpty()) {
                time = time + "〜" + reserve.getReserve_End();
            }
            LinearLayout row = add_row(reserve.getReserve_Day() + " " + time, reserve.getReserve_Content(), false);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("RESERVE_ID", reserve.getReserve_ID());
                    bundle.putString("RESERVE_DATE", reserve.getReserve_Day());
                    bundle.putString("RESERVE_START", reserve.getReserve_Start());
                    bundle.putString("RESERVE_END", reserve.getReserve_End());
                    bundle.putString("RESERVE_CONTENT", reserve.getReserve_Content());
                    listener.move_page(TAG, "move_reserve", bundle);
                }
            });
            count++;
        }
        // count covers only the rows shown, so a list holding only past reservations still gets
        // the placeholder, which add_row draws without a date line.
        if (count == 0) {
            add_row(null, resource.getString(R.string.history_reserve_none), false);
        }

        // 予約の追加
        Button add = new Button(root);
        add.setText(R.string.history_reserve_add);
        add.setTextColor(RootActivityImpl.thema.BUTTON_TEXT_COLOR);
        add.setBackgroundColor(RootActivityImpl.thema.BUTTON_COLOR);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty bundle, not null and without the RESERVE_ID key that the row taps above
                // set.
                listener.move_page(TAG, "move_reserve", new Bundle());
            }
        });
        LinearLayout.LayoutParams ll_add = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll_add.topMargin = pad / 2;
        list.addView(add, ll_add);

        // 日記---------------------------------------------------
        add_title(R.string.history_timeline_title);
        ArrayList<Integer> unread = RootActivityImpl.user_data.getUnread_Timeline_List();
        for (final TimeLineDataList.TimeLineData timeline : RootActivityImpl.timeline_list.getTimeline_Data()) {
            LinearLayout row = add_row(timeline.getTimeline_Day(), timeline.getTimeline_Content(),
                    unread.contains(timeline.getTimeline_ID()));
            // 1枚目の写真
            if (timeline.getTimeline_Images().size() > 0) {
                // Only the first image ID of an entry is shown. It becomes both the view's tag and
                // the last request argument, and img_callback looks for a photo whose tag equals
                // its info string, so the two must match.
                String idx = String.valueOf(timeline.getTimeline_Images().get(0));
                ImageView photo = new ImageView(root);
                photo.setTag(idx);
                photo.setAdjustViewBounds(true);
                // setAdjustViewBounds keeps the aspect ratio while the height is capped at 200
                // scaled units.
                photo.setMaxHeight((int)(200 * pos_scale));
                LinearLayout.LayoutParams ll_photo = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ll_photo.topMargin = pad / 2;
                row.addView(photo, ll_photo);
                photos.add(photo);
                img_get.request_data(getActivity(), "id=" + idx, idx);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen entry is stored in the shared timeline list before the move, and
                    // the detail page is opened with no bundle.
                    RootActivityImpl.timeline_list.setSelect_Timeline(timeline);
                    listener.move_page(TAG, "move_timeline_detail", null);
                }
            });
        }
        // Checked on the full list, since every diary entry gets a row.
        if (RootActivityImpl.timeline_list.getTimeline_Data().size() == 0) {
            add_row(null, resource.getString(R.string.history_timeline_none), false);
        }
    }

    // 見出し
    private void add_title(int text_id) {
        TextView title = new TextView(root);
        title.setTextSize(15 * root.getIMAGE_SCALE());
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(Color.parseColor("#5b5b5a"));
        title.setText(text_id);
        title.setPadding(0, pad, 0, pad / 2);
        list.addView(title);
    }

    // 一行(上段:日付と未読の印、下段:内容)
    private LinearLayout add_row(String date, String content, boolean isUnread) {
        LinearLayout row = new LinearLayout(root);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setBackgroundColor(Color.WHITE);
        row.setPadding(pad, pad, pad, pad);

        // A null date, used by the placeholder rows, skips the whole top line, including the
        // unread mark.
        if (date != null) {
            LinearLayout head = new LinearLayout(root);
            head.setGravity(Gravity.CENTER_VERTICAL);
            TextView date_txt = new TextView(root);
            date_txt.setTextSize(12 * root.getIMAGE_SCALE());
            date_txt.setTextColor(Color.parseColor("#767573"));
            date_txt.setText(date);
            head.addView(date_txt);
            if (isUnread) {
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
        }

        TextView content_txt = new TextView(root);
        content_txt.setTextSize(14 * root.getIMAGE_SCALE());
        content_txt.setTextColor(Color.parseColor("#5b5b5a"));
        content_txt.setText(content);
        row.addView(content_txt);

        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.bottomMargin = pad / 2;
        // The row is returned after being added to list, so callers can attach a click handler and
        // a photo to it.
        list.addView(row, ll);
        return row;
    }

    // ヘッダー右ボタン(アクション1):日記の新規作成
    public void call_timeline_edit() {
        Bundle bundle = new Bundle();
        // This new-entry call sends -1 as TIMELINE_ID, and no existing entry is selected.
        bundle.putInt("TIMELINE_ID", -1);
        listener.move_page(TAG, "move_timeline", bundle);
    }

    @Override
    public void img_callback(Bitmap bmp, String info) {
        // The maintenance info is checked before the bitmap, so it is reported even with a null
        // bitmap; a null bitmap with any other info is ignored.
        if (info.equals("maintenance")) {
            listener.send_event(TAG, "maintenance", null);
        } else if (bmp != null) {
            for (ImageView photo : photos) {
                // Every photo with a matching tag gets the bitmap, so two entries that share a
                // first image both show it from one callback. Tags are Strings, so equals compares
                // the text.
                if (info.equals(photo.getTag())) {
                    // The bitmap is scaled by the image scale in both directions; a 400 by 300
                    // image at scale 1.5 becomes 600 by 450.
                    photo.setImageBitmap(CommonMethod.img_resize(bmp,
                            bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE()));
                }
            }
        }
    }
}
