/*
 * Lets the user pick the app language from four rows, each paired with a check image. onResume
 * marks the row that matches SdkUtil.getLocale(). onClick, registered on all four rows, switches
 * language only when the chosen row is not already current. It moves the check, calls
 * SdkUtil.setLanguage with a language name and saves that choice's number under LanguagePrefs. It
 * then finishes every activity tracked in DeviceManager.activityMap and starts MainActivity.
 * Choosing the language already in use returns early and restarts nothing.
 */
package com.braralor.meshlamp.ui.fragment.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tuya.smart.common.DeviceManager;
import com.tuya.smart.common.LanguagePrefs;
import com.tuya.smart.common.SdkUtil;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.activity.BaseActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.fragment.BaseFragment;

import java.util.Locale;
import java.util.Map;

/**
 * 设置语言界面
 */
public class SetLanguageFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Rows and check images pair up as mChoseEnglish/mEnglishImg, mChoseChinese/mChineseImg,
     * mChoseComplex/mHkImg and mChoseNederLand/mNederLandImg. Each branch below sets three images
     * to the normal drawable and one to the selected one.
     */
    private RelativeLayout mChoseEnglish;
    private RelativeLayout mChoseChinese;
    private ImageView mChineseImg;
    private ImageView mEnglishImg;
    private TextView mTvHeaderTitle;
    private RelativeLayout mChoseComplex;
    private RelativeLayout mChoseNederLand;
    private ImageView mHkImg;
    private ImageView mNederLandImg;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_set_language, null);
        mChoseEnglish = (RelativeLayout) view.findViewById(R.id.chose_english);
        mChoseChinese = (RelativeLayout) view.findViewById(R.id.chose_chinese);
        mChoseComplex = (RelativeLayout) view.findViewById(R.id.chose_hk);
        mChoseNederLand = (RelativeLayout) view.findViewById(R.id.chose_nl);
        mChineseImg = (ImageView) view.findViewById(R.id.chinese_img);
        mHkImg = (ImageView) view.findViewById(R.id.hk_img);
        mNederLandImg = (ImageView) view.findViewById(R.id.nl_img);
        mEnglishImg = (ImageView) view.findViewById(R.id.english_img);
        View mBackView = view.findViewById(R.id.ll_back_view);
        mTvHeaderTitle = (TextView) view.findViewById(R.id.tv_header_title);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // The fragment itself is the listener for the four rows; onClick tells them apart by view
        // id.
        mChoseChinese.setOnClickListener(this);
        mChoseEnglish.setOnClickListener(this);
        mChoseComplex.setOnClickListener(this);
        mChoseNederLand.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Matching is done on Locale.toString(). zh with CN gives "zh_CN", a bare English locale
        // gives "en" and zh with TW gives "zh_TW", each compared exactly. Dutch is found by
        // substring, so both "nl" and "nl_BE" select the Dutch row.
        String type = SdkUtil.getLocale().toString();
        Log.i("Type", "type==" + type);
        if (type.equals("zh_CN")) {
            mEnglishImg.setImageResource(R.drawable.device_setting_group_normal);
            mHkImg.setImageResource(R.drawable.device_setting_group_normal);
            mNederLandImg.setImageResource(R.drawable.device_setting_group_normal);
            mChineseImg.setImageResource(R.drawable.device_set_group_selected);
        } else if (type.equals("en")) {
            mHkImg.setImageResource(R.drawable.device_setting_group_normal);
            mNederLandImg.setImageResource(R.drawable.device_setting_group_normal);
            mChineseImg.setImageResource(R.drawable.device_setting_group_normal);
            mEnglishImg.setImageResource(R.drawable.device_set_group_selected);
        } else if (type.equals("zh_TW")) {
            mEnglishImg.setImageResource(R.drawable.device_setting_group_normal);
            mNederLandImg.setImageResource(R.drawable.device_setting_group_normal);
            mChineseImg.setImageResource(R.drawable.device_setting_group_normal);
            mHkImg.setImageResource(R.drawable.device_set_group_selected);
        } else if (type.contains("nl")) {
            mHkImg.setImageResource(R.drawable.device_setting_group_normal);
            mEnglishImg.setImageResource(R.drawable.device_setting_group_normal);
            mChineseImg.setImageResource(R.drawable.device_setting_group_normal);
            mNederLandImg.setImageResource(R.drawable.device_set_group_selected);
        } else {
            mEnglishImg.setImageResource(R.drawable.device_setting_group_normal);
            mHkImg.setImageResource(R.drawable.device_setting_group_normal);
            mNederLandImg.setImageResource(R.drawable.device_setting_group_normal);
            mChineseImg.setImageResource(R.drawable.device_set_group_selected);
        }
    }

    @Override
    public void onClick(View v) {
        // Built before the switch but used only when a case breaks out of it; every early return
        // skips the restart.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        switch (v.getId()) {
            case R.id.chose_english:
                // != compares references, so the early return happens only when getLocale()
                // returns the Locale.ENGLISH constant object itself. The next two cases test
                // Locale.SIMPLIFIED_CHINESE and Locale.TAIWAN the same way.
                if (SdkUtil.getLocale() != Locale.ENGLISH) {
                    mHkImg.setImageResource(R.drawable.device_setting_group_normal);
                    mNederLandImg.setImageResource(R.drawable.device_setting_group_normal);
                    mChineseImg.setImageResource(R.drawable.device_setting_group_normal);
                    mEnglishImg.setImageResource(R.drawable.device_set_group_selected);
                    SdkUtil.setLanguage(getActivity().getResources(), "english");
                    // Each choice passes its own number to SdkUtil.saveInt: 1 for english, 2 for
                    // chinese, 3 for hongkong and 4 for nederland.
                    SdkUtil.saveInt(LanguagePrefs.FILE_NAME, LanguagePrefs.KEY, 1);
                } else {
                    return;
                }
                break;
            case R.id.chose_chinese:
                if (SdkUtil.getLocale() != Locale.SIMPLIFIED_CHINESE) {
                    mEnglishImg.setImageResource(R.drawable.device_setting_group_normal);
                    mHkImg.setImageResource(R.drawable.device_setting_group_normal);
                    mNederLandImg.setImageResource(R.drawable.device_setting_group_normal);
                    mChineseImg.setImageResource(R.drawable.device_set_group_selected);
                    SdkUtil.setLanguage(getActivity().getResources(), "chinese");
                    SdkUtil.saveInt(LanguagePrefs.FILE_NAME, LanguagePrefs.KEY, 2);
                } else {
                    return;
                }

                break;
            case R.id.chose_hk:
                // The hk row is tested against Locale.TAIWAN here and matched to "zh_TW" in
                // onResume.
                if (SdkUtil.getLocale() != Locale.TAIWAN) {
                    mEnglishImg.setImageResource(R.drawable.device_setting_group_normal);
                    mNederLandImg.setImageResource(R.drawable.device_setting_group_normal);
                    mChineseImg.setImageResource(R.drawable.device_setting_group_normal);
                    mHkImg.setImageResource(R.drawable.device_set_group_selected);
                    SdkUtil.setLanguage(getActivity().getResources(), "hongkong");
                    SdkUtil.saveInt(LanguagePrefs.FILE_NAME, LanguagePrefs.KEY, 3);
                } else
                    return;
                break;
            case R.id.chose_nl:
                // This case uses equals with a new nl-BE locale, so any equal locale counts as
                // current. Its break sits inside the if and the else returns, so control never
                // falls into default.
                if (!new Locale("nl", "BE").equals(SdkUtil.getLocale())) {
                    mEnglishImg.setImageResource(R.drawable.device_setting_group_normal);
                    mHkImg.setImageResource(R.drawable.device_setting_group_normal);
                    mChineseImg.setImageResource(R.drawable.device_setting_group_normal);
                    mNederLandImg.setImageResource(R.drawable.device_set_group_selected);
                    SdkUtil.setLanguage(getActivity().getResources(), "nederland");
                    SdkUtil.saveInt(LanguagePrefs.FILE_NAME, LanguagePrefs.KEY, 4);
                    break;
                } else
                    return;
            default:
                // Only the four rows register this listener, so this branch runs only for another
                // view id. It applies Chinese unless getLocale() is the Locale.CHINA object
                // itself.
                if (SdkUtil.getLocale() == Locale.CHINA) {
                    return;
                } else {
                    mEnglishImg.setImageResource(R.drawable.device_setting_group_normal);
                    mHkImg.setImageResource(R.drawable.device_setting_group_normal);
                    mNederLandImg.setImageResource(R.drawable.device_setting_group_normal);
                    mChineseImg.setImageResource(R.drawable.device_set_group_selected);
                    SdkUtil.setLanguage(getActivity().getResources(), "chinese");
                    SdkUtil.saveInt(LanguagePrefs.FILE_NAME, LanguagePrefs.KEY, 2);
                }

                break;
        }
        // Every activity in DeviceManager.activityMap is finished before MainActivity is started.
        for (Map.Entry<String, BaseActivity> mActivity : DeviceManager.activityMap.entrySet()) {
            //跳转前关闭全部Activity
            mActivity.getValue().finish();
        }
        // MainActivity is started after the loop has called finish() on the tracked activities.
        // finish() only schedules their destruction, so this fragment's context still works for
        // the call.
        startActivity(intent);
        // Cleared after the loop rather than inside it, so the entry set is not changed while it
        // is being iterated.
        DeviceManager.activityMap.clear();
    }
}
