/*
 * Builds the settings screen in code, and writes each change the user makes into the shared
 * RootActivityImpl.user_data before reporting it through listener.send_event. onCreate reads the
 * feature flags and shows the busy spinner. onCreateView inflates the root layout once and starts
 * a thread that waits 400 ms and then posts do_layout to the main thread. do_layout places every
 * widget in one FrameLayout at margins scaled by the window and image scale factors, and the
 * optional attribute and favorite blocks push later sections down through an accumulated offset.
 * The stored profile photo is fetched through PalletImageData and arrives in img_callback; a newly
 * chosen photo comes in through setImage, and the host reads back its Uri and the id given to
 * set_regist.
 */
package jp.gartador.oakhair.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.common.custom_layout.CustomSpinner;
import jp.gartador.oakhair.common.custom_layout.FavoriteChangeFrame;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;
import jp.gartador.oakhair.common.method.CommonMethod;
import jp.gartador.oakhair.data.ShopInfoData;
import jp.gartador.oakhair.network.accessor.PalletImageData;

/**
 * 設定画面を表示するクラス.
 */

public class SettingFragment extends AbstractCommonFragment implements PalletImageData.OnPalletImageDataCallbackListener, Runnable, FavoriteChangeFrame.OnFavoriteChangeFrameCallbackListener {

    /**
     * Host activity, captured in onCreate and used afterwards from the posted layout runnable and
     * the image callbacks; every screen size and scale value comes from it.
     */
    RootActivityImpl root;
    Resources resource;
    /**
     * Feature switches copied from app_data once in onCreate. do_layout and HelpTableRow read
     * these copies, so a later change in app_data shows only when the fragment is created again.
     */
    boolean isAttr = false;
    boolean isFavorite = false;
    boolean isBranch = false;
    int info_id=0;
    boolean isBirth = false;
    /**
     * Last date chosen in the picker, zero-padded by onDateSet (year to four digits, month and day
     * to two), kept as strings so they can be joined into the slash-separated form.
     */
    String year = "";
    String month = "";
    String day = "";
    /**
     * Each flag is set just before a visible label opens its hidden spinner and cleared in the
     * matching onItemSelected, so only a selection that follows a tap is saved and sent.
     */
    boolean isGenderClick = false;
    boolean isAgeClick = false;
    boolean isAttr1Click = false;
    boolean isAttr2Click = false;
    boolean isIntroduction = false;

    /**
     * Built once and kept across onCreateView calls; onDestroy empties and drops it.
     */
    RelativeLayout root_view;
    ShopInfoData info;
    /**
     * Fetches the stored profile photo and reports back to img_callback, because this fragment is
     * registered as its listener in onCreateView.
     */
    PalletImageData img_get;
    LinearLayout info_frame;
    /**
     * Created in do_layout inside the profile frame; it is null before the layout has run, which
     * img_callback checks.
     */
    ImageView user_photo;
    CustomSpinner age_spinner;
    CustomSpinner gender_spinner;
    CustomSpinner attr1_spinner;
    CustomSpinner attr2_spinner;
    TextView gender;
    TextView age;
    TextView attr1;
    TextView attr2;
    EditText user_name;
    ImageView birth_arrow;
    ImageView gender_arrow;
    ImageView age_arrow;
    ImageView attr1_arrow;
    ImageView attr2_arrow;
    ImageView header_img;
    ImageView map;
    /**
     * Uri of the photo last passed to setImage, handed out by update_uri; null until then.
     */
    Uri user_photo_uri;
    /**
     * Image id last given to set_regist, returned by get_photo_id; 0 until set_regist is called.
     */
    int photo_idx;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // TAG names this screen in log output and as the sender in every send_event and move_page
        // call.
        TAG = "SettingFragment";

        root = (RootActivityImpl)getActivity();
        resource = getActivity().getResources();
        isAttr = RootActivityImpl.app_data.getApp_Attr_Use();
        isFavorite = RootActivityImpl.app_data.getApp_Favorite_Use();
        isIntroduction = RootActivityImpl.app_data.getApp_Introduction_Use();

        // The spinner stays up until the delayed layout in run has finished on the main thread.
        root.show_spinner(true);

    }

    /**
     * Returns the same root view on every call after the first, so the widgets built by do_layout
     * survive the fragment's view being recreated.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A kept view is still attached to the previous container and must be removed from it
        // first, because a view can have only one parent and adding it again would fail.
        if (root_view != null) {
            ViewGroup p = (ViewGroup) root_view.getParent();
            if (p != null) {
                p.removeView(root_view);
            }
        } else {

            // Nothing is built when the fragment is restored from saved state with no kept view;
            // null is returned in that case.
            if (savedInstanceState == null) {

                root_view = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_setting, null);
                root_view.setBackgroundColor(Color.parseColor("#f3f0ea"));

                // The image loader is created before the thread starts, since do_layout calls
                // request_data on it.
                img_get = new PalletImageData(getActivity());
                img_get.setOnPalletImageDataCallbackListener(this);

                // Layout is deferred to a worker thread, which waits and then hands do_layout back
                // to the main thread.
                Thread thread = new Thread(this);
                thread.start();
            }
        }
        return root_view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");

        // root is null only if onCreate did not get a RootActivityImpl; the navigation and footer
        // are then left as they are.
        if (root != null) {

            root.move_end();

            // The numbers passed to pre_fragment, the navigation buttons and the footer are codes
            // read by RootActivityImpl and its bars; footer entry 4 is marked as selected while
            // this screen is shown.
            root.pre_fragment = 10;

            if (root.fragment_navigation != null) {
                root.fragment_navigation.set_left(0);
                root.fragment_navigation.set_left_action(0);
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

        // Clearing the children and the reference makes the next onCreateView inflate and lay out
        // a new view instead of reusing this one.
        if (root_view != null) {
            root_view.removeAllViews();
            root_view = null;
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread started in onCreateView.
     */
    @Override
    public void run() {

        try {

            Log.d(TAG, "run");
            // The pause happens off the main thread, so the spinner shown in onCreate keeps
            // animating while it waits.
            Thread.sleep(400);

            // Views may only be touched on the main thread, so the actual layout is posted to the
            // main Looper.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post( new Runnable() {
                @Override
                public void run() {

                    // The screen may have been left within the 400 ms: nothing is laid out then.
                    if (getActivity() == null) {
                        root.show_spinner(false);
                        return;
                    }
                    do_layout();
                    root.show_spinner(false);

                    // The screen is reported to analytics only after the layout has been built.
                    root.send_ga_screen(getActivity().getString(R.string.ga_setting));

                }
            });
        }catch(Exception e){
            // An interrupted sleep ends up here; the trace is printed and nothing is posted.
            e.printStackTrace();
        }
    }

    /**
     * Adds every widget to the FrameLayout inside the ScrollView with absolute top margins in
     * design units times pos_scale, so vertical order comes from the margins and not from the
     * order of the addView calls. The optional attribute and favorite blocks add their heights to
     * margin, which every later block adds to its top. Must run on the main thread after root_view
     * was inflated.
     */
    private void do_layout() {

        // Design coordinates are multiplied by this product: with a window scale of 0.5 and an
        // image scale of 1.5 it is 0.75, so the design margin of 320 below becomes 240 pixels.
        float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

        ScrollView scroll = (ScrollView)root_view.findViewById(R.id.scrollView1);
        FrameLayout layout = (FrameLayout)scroll.findViewById(R.id.setting_frame);

        //ヘッダ
        Bitmap bmp = BitmapFactory.decodeResource(resource, R.drawable.setting_header_img);
        // Bitmaps are resized only when the image scale differs from 1, and their width and height
        // then size the views that show them.
        if(root.getIMAGE_SCALE() != 1.0f){
            bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
        }
        ImageView image = new ImageView(getActivity());
        image.setImageBitmap(bmp);
        // The header gets no margin and sits at the very top of the frame.
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
        image.setLayoutParams(fl);
        layout.addView(image);

        //プロフィール
        bmp = BitmapFactory.decodeResource(resource, R.drawable.setting_profile_icon);
        if(root.getIMAGE_SCALE() != 1.0f){
            bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
        }
        FrameLayout frame = new FrameLayout(getActivity());
        // The frame draws the resource as its background, stretched to the size of the resized
        // bitmap, which is used here only for its dimensions.
        frame.setBackgroundResource(R.drawable.setting_profile_icon);
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "SETTING_IMG");
                listener.send_event(TAG, "setting_img_get", null);
            }
        });
        FrameLayout.LayoutParams fl_roop20 = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
        fl_roop20.gravity = Gravity.TOP;
        fl_roop20.topMargin = (int)(320 * pos_scale);
        fl_roop20.leftMargin = (int)(17 * pos_scale);
        frame.setLayoutParams(fl_roop20);
        layout.addView(frame);

        user_photo = new ImageView(getActivity());

        // This padding leaves a thin ring of the frame background visible around the photo: 2
        // design units, which is 1 pixel at a pos_scale of 0.5.
        int wt = (int)(2 * pos_scale);
        user_photo.setPadding(wt, wt, wt, wt);
        user_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);

        //ユーザー画像がDBに登録されている場合の処理
        if(RootActivityImpl.user_data.getUser_Image_ID() > 0){
            // Only a positive id counts as a stored photo. The request runs asynchronously, and
            // its bitmap reaches user_photo through img_callback.
            String idx = String.valueOf(RootActivityImpl.user_data.getUser_Image_ID());
            img_get.request_data(getActivity(), "id=" + idx, idx);
        }

        FrameLayout.LayoutParams fl_ntfy = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        user_photo.setLayoutParams(fl_ntfy);
        frame.addView(user_photo);

        //誕生日説明
        int font_size = (int)(10 * root.getIMAGE_SCALE());
        String text = resource.getString(R.string.birthday_explain);
        TextView txt_e = new TextView(getActivity());
        txt_e.setTextSize(font_size);
        txt_e.setLineSpacing(1.2f , 1.2f);
        txt_e.setTextColor(Color.parseColor("#767573"));
        txt_e.setTypeface(null, Typeface.BOLD);
        txt_e.setPadding((int)(25*pos_scale), (int)(10*pos_scale), (int)(25*pos_scale), 0);
        txt_e.setText(text);
        // The explanation is 70 percent of the device width wide and sits to the right of the
        // profile frame.
        FrameLayout.LayoutParams fl_txt = new FrameLayout.LayoutParams(
                (int)(root.getDEVICE_WIDTH() * 0.7),
                FrameLayout.LayoutParams.WRAP_CONTENT);
        fl_txt.gravity = Gravity.TOP;
        fl_txt.topMargin = (int)(380 * pos_scale);
        fl_txt.leftMargin = (int)(200 * pos_scale);
        txt_e.setLayoutParams(fl_txt);
        layout.addView(txt_e);

        //セクション１
        bmp = BitmapFactory.decodeResource(resource, R.drawable.section_1);
        if(root.getIMAGE_SCALE() != 1.0f){
            bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
        }
        // The first section's height is the base for stacking: each later section starts 55 design
        // units below its bottom, plus margin.
        int img_height = bmp.getHeight();
        ImageView image1 = new ImageView(getActivity());
        image1.setBackgroundResource(R.drawable.section_1);
        FrameLayout.LayoutParams fl_roop = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
        fl_roop.gravity = Gravity.TOP;
        fl_roop.topMargin = (int) (530 * pos_scale);
        image1.setLayoutParams(fl_roop);
        layout.addView(image1);

        //矢印
        bmp = BitmapFactory.decodeResource(resource, R.drawable.setting_icon_arrow);
        if(root.getIMAGE_SCALE() != 1.0f){
            bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
        }
        // The arrow marks the birthday row as tappable; it is hidden once a birthday exists.
        birth_arrow = new ImageView(getActivity());
        birth_arrow.setImageBitmap(bmp);
        FrameLayout.LayoutParams fl_img = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
        fl_img.gravity = Gravity.TOP;
        fl_img.topMargin = (int) (560 * pos_scale);
        fl_img.rightMargin = (int)(40 * pos_scale);
        fl_img.gravity = Gravity.RIGHT;
        birth_arrow.setLayoutParams(fl_img);
        layout.addView(birth_arrow);

        //誕生日
        String val = resource.getString(R.string.birthday_hint);
        TextView txt_b = new TextView(getActivity());
        txt_b.setLines(1);
        txt_b.setMaxLines(1);
        txt_b.setHint(val);
        // setBackground exists only from API 16, so older systems take the deprecated call; both
        // clear the view's background.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            txt_b.setBackgroundDrawable(null);
        }
        else
        {
            txt_b.setBackground(null);
        }
        // The cast truncates: an image scale of 1.25 gives 15.0 here, but with the 10 used above
        // it gives 12.5, stored as 12.
        int tmp_size = (int)(12 * root.getIMAGE_SCALE());
        txt_b.setTextSize(tmp_size);
        txt_b.setGravity(Gravity.RIGHT);
        txt_b.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        // A stored birthday is shown read-only. The view is disabled and gets no click listener,
        // so it cannot be changed from this screen.
        if(RootActivityImpl.user_data.getUser_Birth() != null && !RootActivityImpl.user_data.getUser_Birth().equals("")){
            txt_b.setText(RootActivityImpl.user_data.getUser_Birth());

            txt_b.setTextColor(Color.BLACK);
            txt_b.setTypeface(null, Typeface.BOLD);//ボールド
            txt_b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35);
            txt_b.setEnabled(false);//非活性に

            birth_arrow.setVisibility(View.INVISIBLE);

            //位置
            CommonMethod.px2dip(getActivity(), 320);
            FrameLayout.LayoutParams fl_txtb = new FrameLayout.LayoutParams((int)(400*pos_scale), (int)(90*pos_scale));
            fl_txtb.gravity = Gravity.TOP;
            fl_txtb.gravity = Gravity.RIGHT;
            // This top margin is a fraction of the device width rather than a pos_scale value:
            // 0.825 of a 1080-pixel width is 891 pixels.
            fl_txtb.topMargin = (int)(root.getDEVICE_WIDTH() * 0.825);
            fl_txtb.rightMargin = (int)(45 * pos_scale);
            txt_b.setLayoutParams(fl_txtb);

        }else {

                // isBirth marks that no birthday was stored when the screen was built. onDateSet
                // changes nothing unless it is true; the cancel button sets it to false and each
                // opening of the picker sets it to true again.
                isBirth = true;

                //位置
                FrameLayout.LayoutParams fl_txtb = new FrameLayout.LayoutParams((int) (400 * pos_scale), (int) (90 * pos_scale));
                fl_txtb.gravity = Gravity.TOP;
                fl_txtb.gravity = Gravity.RIGHT;
                fl_txtb.topMargin = (int) (530 * pos_scale);
                fl_txtb.rightMargin = (int) (75 * pos_scale);
                txt_b.setLayoutParams(fl_txtb);

                // Only an empty birthday field gets a listener, and the listener opens a date
                // picker.
                txt_b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped view is captured so the date-set callback can restyle and
                        // fill it.
                        final TextView birth = (TextView) v;
                        // 取り消し後に開き直した場合も選択を受け付ける
                        isBirth = true;
                        // DatePickerDialogにおける初期表示日時は、現在日時を基準とします。
                        Calendar calendar = Calendar.getInstance();
                        // These locals hide the String fields of the same names. Calendar months
                        // are zero-based, which is what DatePickerDialog expects.
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH);
                        // The picker opens on today's day number plus one; on the 14th, for
                        // example, it starts at the 15th of the current month.
                        int day = calendar.get(Calendar.DATE) + 1;

                        // DatePickerDialogを生成します。
                        DatePickerDialog datePickerDialog = new DatePickerDialog(
                                getActivity(),
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {
                                        // 入力された日付をTextView上に設定します。
                                        Log.d(TAG, "date set " + String.valueOf(year) + String.valueOf(monthOfYear) + String.valueOf(dayOfMonth));
                                        // Month arrives zero-based and is shifted by one. A pick
                                        // of year 1990, month index 0 and day 5 becomes 1990, 01
                                        // and 05, joined below as 1990/01/05.
                                        SettingFragment.this.year = String.format("%1$04d", year);
                                        SettingFragment.this.month = String.format("%1$02d", monthOfYear + 1);
                                        SettingFragment.this.day = String.format("%1$02d", dayOfMonth);

                                        // If the cancel button has cleared isBirth, the picked
                                        // values above are still written to the fields, but the
                                        // view and user_data are left unchanged.
                                        if (isBirth) {
                                            birth.setTextColor(Color.BLACK);

                                            birth.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35);
                                            birth.setTypeface(null, Typeface.BOLD);//ボールド

                                            //位置
                                            FrameLayout.LayoutParams fl_txtn = new FrameLayout.LayoutParams((int) (400 * pos_scale), (int) (90 * pos_scale));
                                            // Same size and position that a stored birthday gets
                                            // at layout time, so the row looks the same when the
                                            // screen is built again.
                                            fl_txtn.gravity = Gravity.RIGHT;
                                            fl_txtn.topMargin = (int) (root.getDEVICE_WIDTH() * 0.825);
                                            fl_txtn.rightMargin = (int) (45 * pos_scale);
                                            birth.setLayoutParams(fl_txtn);

                                            birth_arrow.setVisibility(View.INVISIBLE);

                                            //誕生日を選択後
                                            RootActivityImpl.user_data.setUser_Birth(SettingFragment.this.year + "/" + SettingFragment.this.month + "/" + SettingFragment.this.day);

                                            // The bundle stores the date under TAG, so the
                                            // receiver of setting_regist_birth has to read it
                                            // under this screen's tag.
                                            Bundle birthbund = new Bundle();
                                            birthbund.putString(TAG, SettingFragment.this.year + "/" + SettingFragment.this.month + "/" + SettingFragment.this.day);

                                            birth.setText(SettingFragment.this.year + "/" + SettingFragment.this.month + "/" + SettingFragment.this.day);

                                            // Disabling the view stops further taps, so the date
                                            // stays fixed once it has been sent.
                                            birth.setEnabled(false);//非活性

                                            listener.send_event(TAG, "setting_regist_birth", birthbund);
                                        }
                                    }

                                }, year, month, day
                        );


                        // DatePickerDialog上にキャンセルボタンを追加します。
                        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取り消し",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d(TAG, "CANCEL");
                                        // Only the flag is reset here; pressing a dialog button
                                        // also dismisses the dialog.
                                        isBirth = false;
                                    }
                                });

                        // A back press also closes the dialog; that path leaves isBirth as it is.
                        datePickerDialog.setCancelable(true);

                        // DatePickerDialogに表示させます。
                        datePickerDialog.show();
                    }
                });
            }

        // Added after both branches, so the same view is placed whichever branch configured it.
        layout.addView(txt_b);

        //名前
        val = resource.getString(R.string.username_not_selected);
        user_name = new EditText(getActivity());
        // Clearing the EditText background removes its default underline, so the hint reads as a
        // right-aligned placeholder.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            user_name.setBackgroundDrawable(null);
        }
        else
        {
            user_name.setBackground(null);
        }
        user_name.setInputType(InputType.TYPE_CLASS_TEXT);
        tmp_size = (int)(16 * root.getIMAGE_SCALE());
        user_name.setTextSize(tmp_size);
        user_name.setHint(val);
        // The second call replaces the first, so the text ends up right-aligned and vertically
        // centred.
        user_name.setGravity(Gravity.RIGHT);
        user_name.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        user_name.setLines(1);

        //ひらがながはじかれて超ムカつくんだけど
        InputFilter filter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {

                // Each insertion is checked as a whole. It passes only if every character is an
                // ASCII letter or digit or lies in the Katakana block U+30A0 to U+30FF, so typing
                // a or カ is kept, while a chunk mixing in any other character is dropped entirely.
                // Returning the empty string discards the insertion; a deletion has an empty
                // source, gets the empty string back and still deletes.
                if (!source.toString().matches("^[0-9a-zA-Z\\u30A0-\\u30FF]+$")) {
                    return "";
                }

                // Returning the source unchanged accepts the text as typed.
                return source;
            }
        };
        InputFilter[] filters = new InputFilter[1];
        filters[0] = filter;
        user_name.setFilters(filters);

        // A stored name is filled in; otherwise the hint is shown.
        if(RootActivityImpl.user_data.getUser_Name() != null && !RootActivityImpl.user_data.getUser_Name().equals("")){
            user_name.setText(RootActivityImpl.user_data.getUser_Name());
        }

        //位置
        FrameLayout.LayoutParams fl_txtn = new FrameLayout.LayoutParams((int)(400*pos_scale), (int)(90*pos_scale));
        fl_txtn.gravity = Gravity.TOP;
        fl_txtn.gravity = Gravity.RIGHT;
        fl_txtn.topMargin = (int)(645 * pos_scale);
        fl_txtn.rightMargin = (int)(25 * pos_scale);
        user_name.setLayoutParams(fl_txtn);

        // The name is committed only on Enter; leaving the field without pressing it saves
        // nothing.
        user_name.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only the key-down half of Enter is acted on, so one press does not save and send
                // twice.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER) {

                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    SpannableStringBuilder ssb = (SpannableStringBuilder) user_name.getText();
                    String tmp = ssb.toString();
                    // An empty field is neither stored nor sent, so the previous name stays in
                    // user_data.
                    if(tmp != null && !tmp.equals("")){

                        //ローカル保持変数に格納
                        RootActivityImpl.user_data.setUser_Name(tmp);

                        //サーバ送信
                        Bundle namebund = new Bundle();
                        namebund.putString("NAME", tmp);
                        listener.send_event(TAG, "update_name", namebund);
                    }

                    // Returning true consumes Enter, so the EditText does not act on it further.
                    handled = true;
                }
                return handled;
            }
        });
        layout.addView(user_name);

        //会員IDテキスト
        TextView txt_num = new TextView(getActivity());
        txt_num.setInputType(InputType.TYPE_CLASS_TEXT);
        // The digit font is loaded from the app's assets; the same file is loaded again for the
        // transfer code.
        Typeface tf_b = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OSP-DIN.ttf");
        txt_num.setTypeface(tf_b);
        txt_num.setTextSize(36 * root.getIMAGE_SCALE());
        txt_num.setTextColor(Color.BLACK);
        txt_num.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // The id must be a decimal number, or parseLong throws. It is padded with leading zeros to
        // at least seven digits, so 123 shows as 0000123 while 12345678 stays as it is.
        String user_id = String.format("%1$07d", Long.parseLong(RootActivityImpl.user_data.getUser_ID()));
        txt_num.setText(user_id);
        FrameLayout.LayoutParams fl_txtu = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fl_txtu.gravity = Gravity.TOP | Gravity.RIGHT;
        fl_txtu.topMargin = (int) (735 * pos_scale);
        fl_txtu.rightMargin = (int) (25 * pos_scale);
        txt_num.setLayoutParams(fl_txtu);
        layout.addView(txt_num);

        // Extra height of the optional blocks; every section below them adds it to its top margin.
        int margin = 0;

        //セクション２（属性）
        if(isAttr) {

            bmp = BitmapFactory.decodeResource(resource, R.drawable.attribute);
            if (root.getIMAGE_SCALE() != 1.0f) {
                bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
            }
            ImageView image2 = new ImageView(getActivity());
            image2.setBackgroundResource(R.drawable.attribute);
            FrameLayout.LayoutParams fl_roop2 = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
            fl_roop2.gravity = Gravity.TOP;
            // Starts 55 design units below the first section: at pos_scale 1 with a first-section
            // height of 300, the top is 530 + 300 + 55 = 885.
            fl_roop2.topMargin = (int) (530 * pos_scale) + img_height + (int) (55 * pos_scale);
            image2.setLayoutParams(fl_roop2);
            layout.addView(image2);
            /*
            * 性別アイコン
            * */
            String dlg_title = resource.getString(R.string.dialog_attribute_title);
            // The spinner supplies only the choice dialog; it stays hidden and is opened from the
            // visible gender label.
            gender_spinner = CommonMethod.create_spinner(getActivity(), RootActivityImpl.app_data.gender_attr);
            gender_spinner.set_title(dlg_title);
            gender_spinner.set_cancelable(true);

            AdapterView.OnItemSelectedListener list = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.d(TAG, "ItemSelected");
                    // Without a preceding tap on the label the callback is ignored. The flag is
                    // cleared first, so a second callback for the same tap does nothing.
                    if(isGenderClick) {
                        isGenderClick = false;
                        // The position indexes the same list the spinner was built from, so the
                        // stored text matches the chosen entry.
                        String choice = RootActivityImpl.app_data.gender_attr.get(position);
                        gender.setText(choice);

                        //ローカル保持変数に格納
                        RootActivityImpl.user_data.setUser_Gender(choice);

                        //サーバ通知
                        Bundle gndrbnd = new Bundle();
                        gndrbnd.putString("GENDER", choice);
                        listener.send_event(TAG, "update_gender", gndrbnd);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            };
            // The same listener is given to both hooks of CustomSpinner, and the flag guard keeps
            // one tap from saving twice.
            gender_spinner.setOnItemSelectedListener(list);
            gender_spinner.setOnItemSelectedEvenIfUnchangedListener(list);

            gender = new TextView(getActivity());
            tmp_size = (int)(16 * root.getIMAGE_SCALE());
            gender.setTextSize(tmp_size);
            gender.setTextColor(Color.BLACK);
            // val still holds the username_not_selected string, which is reused as the hint for
            // every attribute label.
            gender.setHint(val);
            gender.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            // The 20-pixel left padding is a raw pixel value and is not scaled.
            gender.setPadding(20, 0, 0, 0);
            String attr = RootActivityImpl.user_data.getUser_Gender();
            if(attr != null && !attr.equals("")){
                gender.setText(attr);
            }

            gender.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isGenderClick = true;
                    gender_spinner.performClick();
                }
            });

            //位置
            FrameLayout.LayoutParams rl_roop_3 = new FrameLayout.LayoutParams(
                    (int)(root.getDEVICE_WIDTH() * 0.547), (int)(bmp.getHeight() * 0.22));
            rl_roop_3.gravity = Gravity.RIGHT;
            rl_roop_3.rightMargin = (int)(25 * pos_scale);
            // Rows sit at fixed fractions of the attribute image height, and each is 0.22 of it
            // tall. For a 400-pixel image the gender row starts 41 pixels down, age at 130,
            // attribute one at 220 and attribute two at 306.
            int gender_margin = (int)(bmp.getHeight() * 0.104);
            rl_roop_3.topMargin = fl_roop2.topMargin + gender_margin;
            // INVISIBLE keeps the spinner in the view hierarchy for performClick while nothing of
            // it is drawn.
            gender_spinner.setVisibility(View.INVISIBLE);
            layout.addView(gender_spinner);
            gender.setLayoutParams(rl_roop_3);
            layout.addView(gender);

            /*
            * 年齢アイコン
            * */
            age_spinner = CommonMethod.create_spinner(getActivity(), RootActivityImpl.app_data.age_attr);
            age_spinner.set_title(dlg_title);
            age_spinner.set_cancelable(true);

            list = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.d(TAG, "ItemSelected");
                    // Same tap guard as for gender, applied to the age list.
                    if(isAgeClick) {
                        isAgeClick = false;
                        String choice = RootActivityImpl.app_data.age_attr.get(position);
                        age.setText(choice);

                        //ローカル保持変数に格納
                        RootActivityImpl.user_data.setUser_Age(choice);

                        //サーバ送信
                        Bundle agebunlde = new Bundle();
                        agebunlde.putString("AGE", choice);
                        listener.send_event(TAG, "update_age", agebunlde);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            };
            age_spinner.setOnItemSelectedListener(list);
            age_spinner.setOnItemSelectedEvenIfUnchangedListener(list);

            age = new TextView(getActivity());
            age.setTextColor(Color.BLACK);
            tmp_size = (int)(16 * root.getIMAGE_SCALE());
            age.setTextSize(tmp_size);
            age.setHint(val);
            age.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            age.setPadding(20, 0, 0, 0);
            attr = RootActivityImpl.user_data.getUser_Age();
            if(attr != null && !attr.equals("")){
                age.setText(attr);
            }

            age.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isAgeClick = true;
                    age_spinner.performClick();
                }
            });

            //位置
            FrameLayout.LayoutParams rl_roop_4 = new FrameLayout.LayoutParams(
                    (int)(root.getDEVICE_WIDTH() * 0.547), (int)(bmp.getHeight() * 0.22));
            rl_roop_4.gravity = Gravity.RIGHT;
            rl_roop_4.rightMargin = (int)(25 * pos_scale);
            int age_margin = (int)(bmp.getHeight() * 0.327);
            rl_roop_4.topMargin = fl_roop2.topMargin + age_margin;
            age_spinner.setVisibility(View.INVISIBLE);
            layout.addView(age_spinner);
            age.setLayoutParams(rl_roop_4);
            layout.addView(age);

            /*
            * 属性１
            * */
            TextView txt_attr = new TextView(getActivity());
            // Grey caption with the configurable title of the first attribute, left-aligned at 3.9
            // percent of the device width.
            txt_attr.setTextColor(Color.rgb(187, 187, 187));
            txt_attr.setTypeface(null, Typeface.BOLD);
            tmp_size = (int)(14 * root.getIMAGE_SCALE());
            txt_attr.setTextSize(tmp_size);
            txt_attr.setGravity(Gravity.CENTER_VERTICAL);
            txt_attr.setLines(1);
            String title = RootActivityImpl.app_data.getApp_Property_Title1();
            txt_attr.setText(title);

            //位置
            FrameLayout.LayoutParams rl_roop_5_1 = new FrameLayout.LayoutParams(
                    (int)(root.getDEVICE_WIDTH() * 0.5), (int)(bmp.getHeight() * 0.22));
            rl_roop_5_1.gravity = Gravity.LEFT;
            rl_roop_5_1.leftMargin = (int)(root.getDEVICE_WIDTH() * 0.039);
            int attr1_margin = (int)(bmp.getHeight() * 0.5524);
            rl_roop_5_1.topMargin = fl_roop2.topMargin + attr1_margin;
            txt_attr.setLayoutParams(rl_roop_5_1);
            layout.addView(txt_attr);

            // Without a configured choice list the spinner gets an empty one, so there is nothing
            // to select.
            if (RootActivityImpl.app_data.getApp_Property_Choice1() != null) {
                attr1_spinner = CommonMethod.create_spinner(getActivity(), RootActivityImpl.app_data.getApp_Property_Choice1());
            } else {
                attr1_spinner = CommonMethod.create_spinner(getActivity(), new ArrayList<String>());
            }
            attr1_spinner.set_title(dlg_title);
            attr1_spinner.set_cancelable(true);

            list = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.d(TAG, "ItemSelected");
                    if(isAttr1Click) {
                        isAttr1Click = false;
                        String choice = RootActivityImpl.app_data.getApp_Property_Choice1().get(position);
                        attr1.setText(choice);

                        //ローカル保持変数に格納
                        RootActivityImpl.user_data.setUser_Attr1(choice);

                        //サーバ送信
                        Bundle attr1bnd = new Bundle();
                        attr1bnd.putString("ATTR1", choice);
                        listener.send_event(TAG, "update_attr1", attr1bnd);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            };
            attr1_spinner.setOnItemSelectedListener(list);
            attr1_spinner.setOnItemSelectedEvenIfUnchangedListener(list);

            attr1 = new TextView(getActivity());
            attr1.setTextColor(Color.BLACK);
            tmp_size = (int)(16 * root.getIMAGE_SCALE());
            attr1.setTextSize(tmp_size);
            attr1.setHint(val);
            attr1.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            attr1.setPadding(20, 0, 0, 0);
            attr = RootActivityImpl.user_data.getUser_Attr1();
            if(attr != null && !attr.equals("")){
                attr1.setText(attr);
            }

            attr1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isAttr1Click = true;
                    attr1_spinner.performClick();
                }
            });

            //位置
            FrameLayout.LayoutParams rl_roop_5 = new FrameLayout.LayoutParams(
                    (int)(root.getDEVICE_WIDTH() * 0.547), (int)(bmp.getHeight() * 0.22));
            rl_roop_5.gravity = Gravity.RIGHT;
            rl_roop_5.rightMargin = (int)(25 * pos_scale);
            // Same fraction as the caption's, so the label and its caption share one row.
            int birth_margin = (int)(bmp.getHeight() * 0.5524);
            rl_roop_5.topMargin = fl_roop2.topMargin + birth_margin;
            attr1_spinner.setVisibility(View.INVISIBLE);
            layout.addView(attr1_spinner);
            attr1.setLayoutParams(rl_roop_5);
            layout.addView(attr1);

            /*
            * 属性２
            * */
            TextView txt_attr2 = new TextView(getActivity());
            txt_attr2.setTextColor(Color.rgb(187, 187, 187));
            txt_attr2.setTypeface(null, Typeface.BOLD);
            tmp_size = (int)(14 * root.getIMAGE_SCALE());
            txt_attr2.setTextSize(tmp_size);
            txt_attr2.setGravity(Gravity.CENTER_VERTICAL);
            txt_attr2.setLines(1);
            title = RootActivityImpl.app_data.getApp_Property_Title2();
            txt_attr2.setText(title);

            //位置
            FrameLayout.LayoutParams rl_roop_6_1 = new FrameLayout.LayoutParams(
                    (int)(root.getDEVICE_WIDTH() * 0.5), (int)(bmp.getHeight() * 0.22));
            rl_roop_6_1.gravity = Gravity.LEFT;
            rl_roop_6_1.leftMargin = (int)(root.getDEVICE_WIDTH() * 0.039);
            int attr2_margin = (int)(bmp.getHeight() * 0.7672);
            rl_roop_6_1.topMargin = fl_roop2.topMargin + attr2_margin;
            txt_attr2.setLayoutParams(rl_roop_6_1);
            layout.addView(txt_attr2);

            // As with attribute one, a missing list leaves this spinner empty.
            if (RootActivityImpl.app_data.getApp_Property_Choice2() != null) {
                attr2_spinner = CommonMethod.create_spinner(getActivity(), RootActivityImpl.app_data.getApp_Property_Choice2());
            } else {
                attr2_spinner = CommonMethod.create_spinner(getActivity(), new ArrayList<String>());
            }
            attr2_spinner.set_title(dlg_title);
            attr2_spinner.set_cancelable(true);

            list = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.d(TAG, "ItemSelected");
                    if(isAttr2Click) {
                        isAttr2Click = false;
                        String choice = RootActivityImpl.app_data.getApp_Property_Choice2().get(position);
                        attr2.setText(choice);

                        //ローカル保持変数に格納
                        RootActivityImpl.user_data.setUser_Attr2(choice);

                        //サーバ送信
                        Bundle attr2bnd = new Bundle();
                        attr2bnd.putString("ATTR2", choice);
                        listener.send_event(TAG, "update_attr2", attr2bnd);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            };
            attr2_spinner.setOnItemSelectedListener(list);
            attr2_spinner.setOnItemSelectedEvenIfUnchangedListener(list);

            attr2 = new TextView(getActivity());
            tmp_size = (int)(16 * root.getIMAGE_SCALE());
            attr2.setTextSize(tmp_size);
            attr2.setTextColor(Color.BLACK);
            attr2.setHint(val);
            attr2.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            attr2.setPadding(20, 0, 0, 0);
            attr = RootActivityImpl.user_data.getUser_Attr2();
            if(attr != null && !attr.equals("")){
                attr2.setText(attr);
            }

            attr2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isAttr2Click = true;
                    attr2_spinner.performClick();
                }
            });

            //位置
            FrameLayout.LayoutParams rl_roop_6 = new FrameLayout.LayoutParams(
                    (int)(root.getDEVICE_WIDTH() * 0.547), (int)(bmp.getHeight() * 0.22));
            rl_roop_6.gravity = Gravity.RIGHT;
            rl_roop_6.rightMargin = (int)(25 * pos_scale);
            int work_margin = (int)(bmp.getHeight() * 0.7672);
            rl_roop_6.topMargin = fl_roop2.topMargin + work_margin;
            attr2_spinner.setVisibility(View.INVISIBLE);
            layout.addView(attr2_spinner);
            attr2.setLayoutParams(rl_roop_6);
            layout.addView(attr2);

            // The whole attribute block plus its 55-unit gap becomes the offset for everything
            // below; for a 400-pixel image at pos_scale 1 that is 455.
            margin = bmp.getHeight() + (int)(55 * pos_scale);

        }

        // When the attribute block is off, margin is still 0 here, so the favorite frame takes the
        // attribute block's place.
        if(isFavorite){

            FavoriteChangeFrame change = new FavoriteChangeFrame(getActivity());
            change.init_layout(root);
            change.setOnFavoriteChangeFrameCallbackListener(SettingFragment.this);
            // As wide as the sections (bmp holds the arrow icon when the attribute block is off).
            FrameLayout.LayoutParams fl_change = new FrameLayout.LayoutParams(fl_roop.width, change.frame_height);
            fl_change.gravity = Gravity.TOP;
            // Same start as the attribute section, shifted down by that section's height when it
            // exists.
            fl_change.topMargin = (int) (530 * pos_scale) + img_height + (int) (55 * pos_scale) + margin;
            change.setLayoutParams(fl_change);
            layout.addView(change);
            // Continuing the example, a 200-pixel favorite frame raises margin from 455 to 710.
            margin += (change.frame_height + (int) (55 * pos_scale));

        }

        //セクション３（通知）
        bmp = BitmapFactory.decodeResource(resource, R.drawable.section_2);
        if(root.getIMAGE_SCALE() != 1.0f){
            bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
        }
        ImageView image2 = new ImageView(getActivity());
        image2.setBackgroundResource(R.drawable.section_2);
        FrameLayout.LayoutParams fl_roop2 = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
        fl_roop2.gravity = Gravity.TOP;
        // The notification section starts after the first section and all optional blocks.
        fl_roop2.topMargin = (int)(530 * pos_scale) + img_height + (int)(55 * pos_scale) + margin;
        image2.setLayoutParams(fl_roop2);
        layout.addView(image2);

        //スイッチ
        bmp = BitmapFactory.decodeResource(resource, R.drawable.setting_switch_bg);
        if(root.getIMAGE_SCALE() != 1.0f){
            bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
        }

        // A SeekBar is used as an on/off switch; only its two end positions are kept.
        final SeekBar news_sw = new SeekBar(getActivity());

        // The thumb is a square 11.5 percent of the device width, 124 pixels on a 1080-pixel-wide
        // device.
        int img_size = (int)(root.getDEVICE_WIDTH() * 0.115);

        Bitmap btn = BitmapFactory.decodeResource(resource, R.drawable.setting_switch_thumb);
        btn = CommonMethod.img_resize(btn, img_size, img_size);
        Drawable draw = new BitmapDrawable(getResources(), btn);

        news_sw.setThumb(draw);
        news_sw.setBackgroundResource(R.drawable.setting_switch_bg);
        // No progress track is drawn; the background image alone shows the on or off state.
        news_sw.setProgressDrawable(null);
        news_sw.setPadding(5, -4, 5, 0);
        news_sw.setThumbOffset(10);

        // The stored notice flag puts the thumb at the maximum or at 0 and picks the matching
        // background.
        if(RootActivityImpl.user_data.getUser_Notice()){
            news_sw.setProgress(news_sw.getMax());
            news_sw.setBackgroundResource(R.drawable.setting_switch_bg);
        }else{
            news_sw.setProgress(0);
            news_sw.setBackgroundResource(R.drawable.setting_switch_bg_off);
        }

        news_sw.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                Bundle bnd = new Bundle();

                // On release the thumb snaps to the nearer end. Comparing against half as a double
                // keeps odd maxima exact; with the default maximum of 100, a release at 49
                // switches off and a release at 50 switches on.
                if(news_sw.getProgress() < news_sw.getMax() / 2.0){
                    RootActivityImpl.user_data.setUser_Notice(false);
                    news_sw.setProgress(0);
                    bnd.putInt("NEWS_PUBLISH", 0);
                    news_sw.setBackgroundResource(R.drawable.setting_switch_bg_off);
                }else{
                    RootActivityImpl.user_data.setUser_Notice(true);
                    news_sw.setProgress(news_sw.getMax());
                    bnd.putInt("NEWS_PUBLISH", 1);
                    news_sw.setBackgroundResource(R.drawable.setting_switch_bg);
                }

                // The state is reported after every release, even when it did not change.
                listener.send_event(TAG, "PUBLISH_UPDATE", bnd);

            }
        });

        FrameLayout.LayoutParams fl_roop4 = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
        fl_roop4.gravity = Gravity.TOP|Gravity.RIGHT;
        // The switch sits at a fixed design offset plus margin, not relative to the section image
        // above.
        fl_roop4.topMargin = (int)(960 * pos_scale) + margin;
        fl_roop4.leftMargin = (int)(450 * pos_scale);
        fl_roop4.rightMargin = (int)(25 * pos_scale);
        news_sw.setLayoutParams(fl_roop4);
        layout.addView(news_sw);

        // 引き継ぎコード
        TextView txt_pin = new TextView(getActivity());
        txt_pin.setInputType(InputType.TYPE_CLASS_TEXT);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OSP-DIN.ttf");
        txt_pin.setTypeface(tf);
        txt_pin.setTextSize(36 * root.getIMAGE_SCALE());
        txt_pin.setTextColor(Color.BLACK);
        txt_pin.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // Shows the transfer code from user_data as stored, in the same digit font as the member
        // id.
        txt_pin.setText(RootActivityImpl.user_data.getTransfer_Code());
        FrameLayout.LayoutParams fl_txtf = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fl_txtf.gravity = Gravity.TOP|Gravity.RIGHT;
        fl_txtf.topMargin  = (int)(1128 * pos_scale) + margin;
        fl_txtf.rightMargin = (int)(25 * pos_scale);
        txt_pin.setLayoutParams(fl_txtf);
        layout.addView(txt_pin);

        //各種テーブル作成
        TableLayout tbl = new TableLayout(getActivity());

        // Help rows are stacked in a table: FAQ and how-to always, and the guide only when the
        // introduction feature is on.
        HelpTableRow row = new HelpTableRow(getActivity());
        TableRow cell = row.create_table_row(0);
        tbl.addView(cell);

        HelpTableRow row1 = new HelpTableRow(getActivity());
        TableRow cell1 = row1.create_table_row(1);
        tbl.addView(cell1);

        //イントロダクション有効時のみガイドを表示
        if(isIntroduction) {
            HelpTableRow row2 = new HelpTableRow(getActivity());
            TableRow cell2 = row2.create_table_row(2);
            tbl.addView(cell2);
        }

        FrameLayout.LayoutParams fl_tbl = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fl_tbl.gravity = Gravity.TOP;
        fl_tbl.topMargin = (int)(1330 * pos_scale) + margin;
        fl_tbl.bottomMargin = (int) (150 * pos_scale);
        tbl.setLayoutParams(fl_tbl);
        layout.addView(tbl);
    }

    private TableLayout.LayoutParams createParam(int width, int height) {
        return new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Table row that builds its own icon and label and opens a help page when tapped.
     */
    private class HelpTableRow extends TableRow {

        public HelpTableRow(Context context) {
            super(context);
        }

        /**
         * Fills this row for index 0, 1 or 2 and returns the row itself, so each instance serves a
         * single index.
         */
        private TableRow create_table_row(final int index) {

            float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

            String text = "";
            int image_id = 0;

            switch (index) {
                case 0:
                    image_id = R.drawable.setting_icon_faq;
                    this.setBackgroundResource(R.drawable.stting_cell_bg_top);
                    text = "よくあるご質問";
                    break;
                case 1:
                    image_id = R.drawable.setting_icon_howto;
                    // The how-to row takes the bottom-cell background when it is the last row,
                    // which is when no guide row follows.
                    if(isIntroduction) {
                        this.setBackgroundResource(R.drawable.stting_cell_bg_center);
                    }else {
                        this.setBackgroundResource(R.drawable.stting_cell_bg_bottom);
                    }
                    text = "アプリの使い方";
                    break;
                case 2:
                    image_id = R.drawable.setting_icon_guide;
                    this.setBackgroundResource(R.drawable.stting_cell_bg_bottom);
                    text = "アプリガイド";
                    break;
                default:
                    break;
            }

            // Icon padding is scaled by the image scale only, while the text margin below also
            // uses the window scale.
            int img_padding = (int)(15 * root.getIMAGE_SCALE());

            ImageView img = new ImageView(getActivity());
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Bitmap bmp = BitmapFactory.decodeResource(resource, image_id);
            if(root.getIMAGE_SCALE() != 1.0f){
                bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
            }
            img.setImageBitmap(bmp);
            img.setPadding(img_padding, img_padding, img_padding, img_padding);

            int txt_size = (int)(15 * root.getIMAGE_SCALE());
            TextView txtLeft = new TextView(getActivity());
            txtLeft.setTextSize(txt_size);
            txtLeft.setTypeface(null, Typeface.BOLD);//ボールド
            txtLeft.setGravity(Gravity.CENTER_VERTICAL);//垂直方向中央寄せ
            txtLeft.setTextColor(Color.parseColor("#5b5b5a"));//文字色
            txtLeft.setMaxLines(1);
            txtLeft.setText(text);

            TableRow.LayoutParams tr = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tr.gravity = Gravity.CENTER_VERTICAL;//垂直位置
            addView(img, tr);//アイコン

            TableRow.LayoutParams tr3 = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tr3.leftMargin = (int)(30 * pos_scale);
            addView(txtLeft, tr3);//テキスト

            this.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Any index other than 0 or 1 opens the guide page.
                    if(index == 0){
                        //FAQ
                        listener.move_page(TAG, "move_faq", null);
                    }else if(index == 1){
                        //使い方
                        listener.move_page(TAG, "move_howto", null);
                    }else{
                        //ガイド
                        listener.move_page(TAG, "move_guide", null);
                    }
                }
            });

            return this;
        }

    }

    /**
     * Receives the fetched photo from PalletImageData. Under the id maintenance, the callback is
     * passed on to the host as a maintenance event instead.
     */
    @Override
    public void img_callback(Bitmap bmp, String info_id) {

        if(info_id.equals("maintenance")){
            listener.send_event(TAG, "maintenance", null);
        }else {
            // The photo is resized by the image scale even when that scale is 1, then set through
            // a post to the main thread, which lets this callback come from any thread.
            final Bitmap photo = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
            //アクティビティに通知
            Handler mHandler = new Handler(Looper.getMainLooper());

            mHandler.post( new Runnable() {
                @Override
                public void run() {

                    // user_photo is null until do_layout has run.
                    if(user_photo != null) {
                        user_photo.setImageBitmap(photo);
                    }
                }
            });
        }

    }

    //取得したビットマップを画面サイズに収めて表示
    public void setImage(final Bitmap bmp, final Uri uri) {

        Log.d(TAG, "setImage");
        Bitmap img = bmp;

        // Each side is checked against the device size in turn, the height on the image already
        // shrunk for width, and one factor per step keeps the aspect ratio.
        if(img.getWidth() > root.getDEVICE_WIDTH()){
            float scale = root.getDEVICE_WIDTH() / img.getWidth();
            img = CommonMethod.img_resize(img, img.getWidth() * scale, img.getHeight() * scale);
        }
        if(img.getHeight() > root.getDEVICE_HEIGHT()){
            float scale = root.getDEVICE_HEIGHT() / img.getHeight();
            img = CommonMethod.img_resize(img, img.getWidth() * scale, img.getHeight() * scale);
        }

        // Must be called on the main thread after do_layout, since it writes to user_photo
        // directly.
        user_photo.setImageBitmap(img);
        user_photo.invalidate();

        // The Uri is kept for update_uri, and the event tells the host to register the photo.
        user_photo_uri = uri;
        listener.send_event(TAG, "setting_img_regist", null);
    }

    /**
     * Records the id under which the new photo was registered: in user_data, so a later layout
     * fetches it, and for get_photo_id.
     */
    public void set_regist(int id){

      RootActivityImpl.user_data.setUser_Image_ID(id);
      photo_idx = id;
    }

    /**
     * Returns the Uri from the last setImage call, or null if none has arrived yet.
     */
    public Uri update_uri(){

      return user_photo_uri != null ? user_photo_uri:null;
    }

    public int get_photo_id(){

      return photo_idx;
    }

    /**
     * Forwards the bundle from FavoriteChangeFrame unchanged to the host under FAVORITE_CHANGE.
     */
    @Override
    public void change_favorite(Bundle bundle) {

        listener.send_event(TAG, "FAVORITE_CHANGE", bundle);
    }
}
