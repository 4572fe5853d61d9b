/*
 * Shows the selected diary entry's date, text and photos, with a link to the how-to page and an
 * edit button, and marks the entry read if it is in the unread list. onCreate shows the spinner,
 * and onCreateView builds a new view and a PalletImageData loader with this fragment as its
 * callback, then starts a thread. After a 400 ms pause the thread posts do_layout to the main
 * thread. do_layout re-finds the selected entry by ID in the current list, goes back if it is
 * gone, and requests one image per photo ID. img_callback then puts each returned bitmap into the
 * ImageViews whose tag equals the returned info string, using the photos list that do_layout
 * fills.
 */
package jp.gartador.oakhair.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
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

import java.util.ArrayList;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;
import jp.gartador.oakhair.common.method.CommonMethod;
import jp.gartador.oakhair.data.TimeLineDataList;
import jp.gartador.oakhair.network.accessor.PalletImageData;

/**
 * 日記の詳細を表示するクラス.
 * 引数はなく、来店履歴で選んだ日記(timeline_list.getSelect_Timeline())の日付・内容・写真を表示する。
 * 写真の押下で拡大表示、未読なら既読を通知、使い方と編集の画面へ移動する。
 */
public class TimelineDetailFragment extends AbstractCommonFragment implements Runnable, PalletImageData.OnPalletImageDataCallbackListener {

    /**
     * Host activity cast; a RootActivityImpl host is required.
     */
    RootActivityImpl root;
    Resources resource;
    RelativeLayout root_view;
    /**
     * A new loader is made for each built view, and its results arrive in img_callback.
     */
    PalletImageData img_get;
    /**
     * Filled by do_layout and searched by tag in img_callback.
     */
    ArrayList<ImageView> photos = new ArrayList<ImageView>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TAG = "TimelineDetailFragment";

        root = (RootActivityImpl)getActivity();
        resource = getActivity().getResources();

        // Also hidden when do_layout leaves early, because show_spinner(false) follows it in the
        // posted task.
        root.show_spinner(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 編集から戻った場合も作り直し、更新後の内容を表示する
        if (savedInstanceState == null) {
            // Each call replaces root_view and starts a new loader and thread; unlike the settings
            // pages, no view is kept or detached here.
            root_view = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_timeline_detail, null);
            root_view.setBackgroundColor(Color.parseColor("#f3f0ea"));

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
            // Only the header is set here; the footer is left as it is.
            root.move_end();
            if (root.fragment_navigation != null) {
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
            // Keeps the spinner visible for at least 400 ms before the entry appears.
            Thread.sleep(400);

            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    do_layout();
                    root.show_spinner(false);
                    // Views are changed inside this main-thread task only.
                    root.send_ga_screen(root.getString(R.string.ga_timeline_detail));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 選択中の日記(再読込後は同じIDの最新のもの、削除済みならnull)
    private TimeLineDataList.TimeLineData get_timeline() {
        // Looks up the entry with the selected one's ID in the current list, so after a reload the
        // newer object is returned: a selection with ID 12 matches whichever object in
        // getTimeline_Data now has ID 12.
        TimeLineDataList.TimeLineData select = RootActivityImpl.timeline_list.getSelect_Timeline();
        for (TimeLineDataList.TimeLineData timeline : RootActivityImpl.timeline_list.getTimeline_Data()) {
            // With no selection the loop matches nothing and null is returned even when the list
            // has entries.
            if (select != null && timeline.getTimeline_ID() == select.getTimeline_ID()) {
                return timeline;
            }
        }
        return null;
    }

    private void do_layout() {

        final TimeLineDataList.TimeLineData timeline = get_timeline();
        if (timeline == null) {
            // 編集画面で削除された場合は履歴に戻る
            listener.send_event(TAG, "page_back", null);
            // No views are added in this case, so the page shows only its background until it
            // leaves.
            return;
        }
        // Storing the fresh object keeps later readers of the selection on the current data.
        RootActivityImpl.timeline_list.setSelect_Timeline(timeline);

        // For example 2.0 × 1.5 = 3.0 gives pad 90, outer margins of 45 and a bottom margin of
        // 390.
        float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
        int pad = (int)(30 * pos_scale);
        // Clearing first means callbacks only match photos of this layout.
        photos.clear();

        ScrollView scroll = (ScrollView) root_view.findViewById(R.id.scrollView1);
        FrameLayout frame = (FrameLayout) scroll.findViewById(R.id.timeline_detail_frame);

        LinearLayout layout = new LinearLayout(root);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(pad, pad, pad, pad);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fl.setMargins(pad / 2, pad / 2, pad / 2, (int)(130 * pos_scale));
        frame.addView(layout, fl);

        TextView date = new TextView(root);
        // A float size, so there is no truncation here.
        date.setTextSize(12 * root.getIMAGE_SCALE());
        date.setTextColor(Color.parseColor("#767573"));
        date.setText(timeline.getTimeline_Day());
        layout.addView(date);

        TextView content = new TextView(root);
        content.setTextSize(14 * root.getIMAGE_SCALE());
        content.setTextColor(Color.parseColor("#5b5b5a"));
        content.setLineSpacing(1.2f, 1.2f);
        content.setPadding(0, pad / 2, 0, pad / 2);
        content.setText(timeline.getTimeline_Content());
        layout.addView(content);

        // 写真(押下で拡大表示)
        for (Integer image_id : timeline.getTimeline_Images()) {
            // The photo ID as a string is both the view tag and the info passed to the loader, so
            // a returned bitmap can be matched to its view.
            String idx = String.valueOf(image_id);
            final ImageView photo = new ImageView(root);
            photo.setTag(idx);
            photo.setAdjustViewBounds(true);
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The drawable stays null until the image arrives, so a tap before loading
                    // sends nothing.
                    if (photo.getDrawable() != null) {
                        listener.send_event(TAG, "timeline_detail_magnify", photo.getDrawable());
                    }
                }
            });
            LinearLayout.LayoutParams ll_photo = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll_photo.bottomMargin = pad / 2;
            layout.addView(photo, ll_photo);
            photos.add(photo);
            // idx is passed as the third argument, and img_callback compares its info string with
            // the photo tags.
            img_get.request_data(getActivity(), "id=" + idx, idx);
        }

        // 使い方
        TextView howto = new TextView(root);
        howto.setTextSize(12 * root.getIMAGE_SCALE());
        howto.setTextColor(Color.parseColor("#3a6ea5"));
        howto.setPaintFlags(howto.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        howto.setText(R.string.timeline_howto);
        howto.setPadding(0, pad / 2, 0, pad / 2);
        howto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.move_page(TAG, "move_timeline_howto", null);
            }
        });
        layout.addView(howto);

        // 編集
        Button edit = new Button(root);
        edit.setText(R.string.timeline_edit);
        edit.setTextColor(RootActivityImpl.thema.BUTTON_TEXT_COLOR);
        edit.setBackgroundColor(RootActivityImpl.thema.BUTTON_COLOR);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // timeline is final so this listener passes the ID of the entry shown on this
                // layout.
                bundle.putInt("TIMELINE_ID", timeline.getTimeline_ID());
                listener.move_page(TAG, "move_timeline_editor", bundle);
            }
        });
        layout.addView(edit);

        // 未読なら既読にする
        if (RootActivityImpl.user_data.getUnread_Timeline_List().contains(timeline.getTimeline_ID())) {
            Bundle bundle = new Bundle();
            bundle.putInt("TIMELINE_ID", timeline.getTimeline_ID());
            listener.send_event(TAG, "update_unread_timeline", bundle);
        }
    }

    @Override
    public void img_callback(Bitmap bmp, String info) {
        // The info "maintenance" is forwarded to the listener and checked before the bitmap; info
        // must not be null because equals is called on it.
        if (info.equals("maintenance")) {
            listener.send_event(TAG, "maintenance", null);
        } else if (bmp != null) {
            // Every photo with a matching tag gets the bitmap, so an ID listed twice fills both
            // views.
            for (ImageView photo : photos) {
                if (info.equals(photo.getTag())) {
                    // Scales by IMAGE_SCALE, for example 400×300 at 1.5 becomes 600×450.
                    photo.setImageBitmap(CommonMethod.img_resize(bmp,
                            bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE()));
                }
            }
        }
    }
}
