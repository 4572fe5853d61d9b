/*
 * Creates or edits a diary entry through a date picker, a text box, a row of photos, an add-photo
 * button and, for existing entries, a delete button. onCreate copies the date, text and photo IDs
 * from the entry matching TIMELINE_ID, or uses today's date for a new entry. onCreateView starts a
 * thread that posts do_layout, which builds the views and requests each known photo so that
 * img_callback can fill it. Photos picked in the gallery come in through setImage and are queued
 * as URIs. check_regist, update_uri and set_regist act as a cursor over that queue, appending each
 * returned ID to image_ids so that getUpdateParam can list every photo.
 */
package jp.gartador.oakhair.fragment;

import android.app.DatePickerDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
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
import jp.gartador.oakhair.data.TimeLineDataList;
import jp.gartador.oakhair.network.accessor.PalletImageData;

/**
 * 日記の作成・編集画面.
 * 引数 TIMELINE_ID(-1は新規)の日記の日付・内容・写真を編集する。写真はギャラリーから選び
 * (timeline_edit_get、選んだ画像は RootActivityImpl から setImage で届く)、保存時に
 * RootActivityImpl が1枚ずつ登録(check_regist/update_uri/set_regist)してから日記を送信する。
 * 保存はヘッダー右ボタン(アクション3)。この画面から move_page は呼ばない
 * (move_page は RootActivityImpl が持つこの画面への参照を消すため)。
 */
public class TimelineEditFragment extends AbstractCommonFragment implements Runnable, PalletImageData.OnPalletImageDataCallbackListener {

    /**
     * Host activity cast; a RootActivityImpl host is required.
     */
    RootActivityImpl root;
    Resources resource;
    RelativeLayout root_view;
    PalletImageData img_get;
    TextView date_txt;
    EditText content;
    LinearLayout photo_frame;
    /**
     * 0 until do_layout runs, and add_photo, add_button and setImage size their views from it, so
     * they expect the layout to exist already.
     */
    float pos_scale;

    int timeline_id = -1;
    /**
     * Split on "/" by the date picker and by getUpdateParam, which both expect three numeric
     * parts.
     */
    String date;                    // yyyy/MM/dd
    String text = "";
    // 登録済みの写真ID
    ArrayList<Integer> image_ids = new ArrayList<Integer>();
    // ギャラリーから選んだ登録待ちの写真
    ArrayList<Uri> regist_uris = new ArrayList<Uri>();
    /**
     * The number of queued URIs already registered, which is also the index of the next one.
     */
    int regist_idx = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TAG = "TimelineEditFragment";

        root = (RootActivityImpl)getActivity();
        resource = getActivity().getResources();

        // Today's date, used when no entry matches timeline_id.
        date = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        if (getArguments() != null) {
            // Without arguments the ID stays -1, so the page edits a new entry.
            timeline_id = getArguments().getInt("TIMELINE_ID", -1);
        }
        // 既存の日記の内容
        for (TimeLineDataList.TimeLineData timeline : RootActivityImpl.timeline_list.getTimeline_Data()) {
            // The loop does not break, so if IDs repeat, the last match's date and text win and
            // the image IDs of every match are added.
            if (timeline.getTimeline_ID() == timeline_id) {
                date = timeline.getTimeline_Day();
                text = timeline.getTimeline_Content();
                // IDs are copied into this fragment's own list, so set_regist never changes the
                // entry's list.
                image_ids.addAll(timeline.getTimeline_Images());
            }
        }

        root.show_spinner(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (savedInstanceState == null) {
            // A new view, loader and thread are made on each call, with nothing kept between
            // calls.
            root_view = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_timeline_edit, null);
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
            root.move_end();
            if (root.fragment_navigation != null) {
                root.fragment_navigation.set_left(1);
                root.fragment_navigation.set_left_action(1);
                // The right button uses value 3 here, where the other pages shown use 2.
                root.fragment_navigation.set_right(3);
                root.fragment_navigation.set_right_action(3);
            }
        }
    }

    public void run() {
        try {
            Log.d(TAG, "run");
            // Keeps the spinner visible for at least 400 ms before the form appears.
            Thread.sleep(400);

            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    do_layout();
                    root.show_spinner(false);
                    root.send_ga_screen(root.getString(R.string.ga_timeline_edit));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void do_layout() {

        // Stored in the field because the helper methods and setImage size views from it later.
        pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
        int pad = (int)(30 * pos_scale);

        ScrollView scroll = (ScrollView) root_view.findViewById(R.id.scrollView1);
        FrameLayout frame = (FrameLayout) scroll.findViewById(R.id.timeline_edit_frame);

        LinearLayout layout = new LinearLayout(root);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(pad, pad, pad, pad);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fl.setMargins(pad / 2, pad / 2, pad / 2, (int)(130 * pos_scale));
        frame.addView(layout, fl);

        // 日付(押下で日付選択)
        LinearLayout date_row = new LinearLayout(root);
        date_row.setGravity(Gravity.CENTER_VERTICAL);
        TextView date_label = new TextView(root);
        date_label.setTextSize(14 * root.getIMAGE_SCALE());
        date_label.setTextColor(Color.parseColor("#767573"));
        date_label.setText(R.string.timeline_date);
        date_row.addView(date_label);
        date_txt = new TextView(root);
        date_txt.setTextSize(14 * root.getIMAGE_SCALE());
        date_txt.setTextColor(Color.parseColor("#5b5b5a"));
        date_txt.setPadding(pad, pad / 2, pad, pad / 2);
        date_txt.setText(date);
        date_row.addView(date_txt);
        date_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts from the current date string, and the 1-based month is turned
                // into the 0-based month DatePickerDialog expects, so a month part of 03 becomes
                // 2.
                String[] d = date.split("/");
                new DatePickerDialog(root, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // The month from the picker is 0-based, so it is increased by one and
                        // zero-padded: month 2, day 5 becomes .../03/05.
                        date = String.format("%1$04d/%2$02d/%3$02d", year, month + 1, day);
                        date_txt.setText(date);
                    }
                }, Integer.valueOf(d[0]), Integer.valueOf(d[1]) - 1, Integer.valueOf(d[2])).show();
            }
        });
        layout.addView(date_row);

        // 内容
        content = new EditText(root);
        content.setTextSize(14 * root.getIMAGE_SCALE());
        content.setHint(R.string.timeline_hint);
        // At least four lines tall even when empty, with text starting at the top.
        content.setMinLines(4);
        content.setGravity(Gravity.TOP);
        content.setText(text);
        layout.addView(content);

        // 写真
        photo_frame = new LinearLayout(root);
        layout.addView(photo_frame);
        for (Integer image_id : image_ids) {
            String idx = String.valueOf(image_id);
            // An empty square for each registered photo, tagged with its ID so img_callback can
            // find it later.
            add_photo(null).setTag(idx);
            img_get.request_data(getActivity(), "id=" + idx, idx);
        }

        Button photo_add = add_button(layout, R.string.timeline_photo_add);
        photo_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ギャラリーを開く
                send_event(TAG, "timeline_edit_get");
            }
        });

        // 既存の日記は削除できる
        if (timeline_id != -1) {
            Button remove = add_button(layout, R.string.timeline_remove);
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 削除する日記の写真は登録しない
                    regist_uris.clear();
                    send_event(TAG, "timeline_edit_remove");
                }
            });
        }
    }

    private Button add_button(LinearLayout layout, int text_id) {
        Button button = new Button(root);
        button.setText(text_id);
        button.setTextColor(RootActivityImpl.thema.BUTTON_TEXT_COLOR);
        button.setBackgroundColor(RootActivityImpl.thema.BUTTON_COLOR);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Spaces each button 20 × pos_scale below the previous view.
        ll.topMargin = (int)(20 * pos_scale);
        layout.addView(button, ll);
        return button;
    }

    // 写真の枠を追加
    private ImageView add_photo(Bitmap bmp) {
        // Squares of 160 × pos_scale, for example 240 px at pos_scale 1.5.
        int size = (int)(160 * pos_scale);
        ImageView photo = new ImageView(root);
        // CENTER_CROP fills the square, trimming the longer side.
        photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (bmp != null) {
            photo.setImageBitmap(bmp);
        }
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(size, size);
        // photo_frame keeps LinearLayout's default horizontal orientation, so photos line up in a
        // row with a gap on the right.
        ll.setMargins(0, (int)(20 * pos_scale), (int)(20 * pos_scale), 0);
        photo_frame.addView(photo, ll);
        return photo;
    }

    // ギャラリーで選んだ写真を表示し、登録待ちにする
    public void setImage(Bitmap bmp, Uri uri) {
        Log.d(TAG, "setImage");
        int size = (int)(160 * pos_scale);
        // The larger ratio makes the shorter side reach the square: size 240 and a 1200×800 image
        // give max(0.2, 0.3) = 0.3, so 360×240, which CENTER_CROP then trims to 240×240.
        float scale = Math.max((float) size / bmp.getWidth(), (float) size / bmp.getHeight());
        add_photo(CommonMethod.img_resize(bmp, bmp.getWidth() * scale, bmp.getHeight() * scale));
        // The queue order is the order in which update_uri hands photos out.
        regist_uris.add(uri);
    }

    // 登録待ちの写真があるか
    public boolean check_regist() {
        // With two URIs queued this is true while regist_idx is 0 or 1 and false once the second
        // set_regist makes it 2.
        return regist_idx < regist_uris.size();
    }

    // 次に登録する写真
    public Uri update_uri() {
        // null once every queued URI has been handed out.
        return check_regist() ? regist_uris.get(regist_idx) : null;
    }

    // 登録された写真のIDを保持して次へ
    public void set_regist(int id) {
        // Each call advances the cursor by one, so it is meant to follow exactly one update_uri
        // result; new IDs go after the existing ones.
        image_ids.add(id);
        regist_idx++;
    }

    // 写真の登録中はtrue(日記の送信・削除は登録が済んでから)
    public boolean getUpdate() {
        // True while queued photos remain, the same as check_regist.
        return check_regist();
    }

    // 日記の送信パラメータ(内容が空なら空文字)
    public String getUpdateParam() {
        // Before do_layout has created the EditText, the text loaded in onCreate is used instead.
        String value = (content != null) ? content.getText().toString() : text;
        // Whitespace-only content also gives an empty string.
        if (value.trim().isEmpty()) {
            return "";
        }
        String[] d = date.split("/");
        String param = "users_id=" + RootActivityImpl.user_data.getUser_ID();
        // The id parameter is sent only for an existing entry and is left out for a new one.
        if (timeline_id != -1) {
            param = param + "&id=" + timeline_id;
        }
        String ids = "";
        for (Integer id : image_ids) {
            // IDs are comma-joined, so [5, 9, 12] gives "5,9,12" and an empty list gives an empty
            // value.
            ids = ids + (ids.isEmpty() ? "" : ",") + id;
        }
        // The date parts fill year, month and date in that order, for example "YYYY/03/05" gives
        // month=03 and date=05.
        return param + "&year=" + d[0] + "&month=" + d[1] + "&date=" + d[2]
                + "&content=" + value + "&image_files_id=" + ids;
    }

    // 日記の削除パラメータ
    public String getRemoveParam() {
        // Deletion sends the user, the entry ID and delete=1.
        return "users_id=" + RootActivityImpl.user_data.getUser_ID() + "&id=" + timeline_id + "&delete=1";
    }

    @Override
    public void img_callback(Bitmap bmp, String info) {
        // The info "maintenance" is forwarded to the listener before any bitmap is handled.
        if (info.equals("maintenance")) {
            listener.send_event(TAG, "maintenance", null);
        } else if (bmp != null) {
            // findViewWithTag returns the first matching view only, so a repeated ID fills only
            // its first square; the bitmap is not resized because CENTER_CROP fits it.
            ImageView photo = (ImageView) photo_frame.findViewWithTag(info);
            if (photo != null) {
                photo.setImageBitmap(bmp);
            }
        }
    }
}
