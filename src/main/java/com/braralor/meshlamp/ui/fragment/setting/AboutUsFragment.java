/*
 * Backs the about page: onCreateView inflates the layout, initView finds its rows, and
 * initListener attaches their click handlers. The handlers open a web page, a mail composer and a
 * phone call through intents, or finish the host activity. onStart writes the installed version
 * name into its text view. The account row opens a bottom popup with a QR image. A long press
 * hands that bitmap to SaveImageTask, which writes it as a PNG to external storage on a background
 * thread and then shows the result message as a toast on the main thread.
 */
package com.braralor.meshlamp.ui.fragment.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tuya.smart.common.SdkUtil;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.fragment.BaseFragment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 关于我们
 */
public class AboutUsFragment extends BaseFragment {


    private LinearLayout mLlBackView;
    private RelativeLayout mWeChat;
    private TextView mTvVersionInfo;
    private RelativeLayout mRlWebsites;
    private RelativeLayout mRlEmail;
    private RelativeLayout mRlIphone;
    /**
     * Root of the inflated layout, kept so the click handler can anchor the QR popup to it.
     */
    private View mView;

    public AboutUsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 加载 Layout
        mView = inflater.inflate(R.layout.fragment_about_us, container, false);
        // initView has to run first: initListener calls setOnClickListener on the fields it
        // assigns, which are null before that.
        initView(mView);
        initListener();
        return mView;
    }

    /**
     * ******************************** 初始化监听器 ****************************************
     */
    private void initListener() {
        // 关于我们 Fragment 中的微信二维码
        mWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopWindow(mView);
            }
        });
        // 关于我们页面的返回键
        mLlBackView.setOnClickListener(new View.OnClickListener() {
            // Finishes the whole host activity rather than popping only this fragment, so every
            // other fragment in that activity closes as well.
            @Override
            public void onClick(View v) {
                /**
                 * 返回键 点击退出 当前 Fragment
                 */
                getActivity().finish();
            }
        });
        // 官方网站
        mRlWebsites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // This string equals Intent.ACTION_VIEW; with an http Uri the system picks a
                // browser, and startActivity throws ActivityNotFoundException if no app can handle
                // it.
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://www.lamp-vendor.example");
                intent.setData(content_url);
                startActivity(intent);

            }
        });
        // 公司邮箱
        mRlEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri email = Uri.parse("mailto:support@lamp-vendor.example");
                String[] emailReciver = new String[]{"support@lamp-vendor.example"};
                // ACTION_SENDTO with a mailto Uri narrows the choice to mail apps; the same
                // address is also put in EXTRA_CC.
                Intent intent = new Intent(Intent.ACTION_SENDTO, email);
                intent.putExtra(Intent.EXTRA_CC, emailReciver);
                startActivity(intent);

            }
        });
        // 公司电话
        mRlIphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // This string equals Intent.ACTION_CALL, which dials straight away instead of
                // opening the dialer; it needs the CALL_PHONE permission, or startActivity throws
                // SecurityException.
                intent.setAction("android.intent.action.CALL");
                intent.setData(Uri.parse("tel:" + "0000-00000000"));
                startActivity(intent);
            }
        });
    }


    // 微信公众号二维码
    private void PopWindow(View v) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.qr_code_img, null);
        // Width and height are both SdkUtil.getScreenWidth(getActivity()), so the popup is square.
        final PopupWindow pop = new PopupWindow(view, SdkUtil.getScreenWidth(getActivity()), SdkUtil.getScreenWidth(getActivity()));

        // A background drawable is set because on older platform versions
        // setOutsideTouchable(true) has no effect on a popup without one.
        pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.share_network_custom_dialog));
        pop.setOutsideTouchable(true);
        pop.setAnimationStyle(R.style.MyPopupWindow_anim_style);

        //初始化控件
        final ImageView mImg = (ImageView) view.findViewById(R.id.qr_code_img);
        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.doonne_wechat_logo);
        mImg.setImageBitmap(bitmap);
        mImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // decodeResource returns null when the resource can't be decoded; in that case a
                // long press does nothing but is still consumed.
                if (bitmap != null) {
                    new SaveImageTask().execute(bitmap);
                }
                return true;
            }
        });


        TextView current_network_name = (TextView) view.findViewById(R.id.current_network_name);
        current_network_name.setText("acmelamp");
        ImageView mCloseImg = (ImageView) view.findViewById(R.id.close_share_network);
        mCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        // With a navigation bar, the popup's bottom edge is lifted by the bar's height so the bar
        // does not cover it; otherwise it sits at the screen bottom.
        if (SdkUtil.hasNavigationBar(getActivity())) {
            int height_tobottom = SdkUtil.getNavigationBarHeight(getActivity());
            pop.showAtLocation(v, Gravity.BOTTOM, 0, height_tobottom);
        } else {
            pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }

    private void initView(View view) {
        mWeChat = (RelativeLayout) view.findViewById(R.id.we_chat_number);
        mLlBackView = (LinearLayout) view.findViewById(R.id.ll_back_view);
        mTvVersionInfo = (TextView) view.findViewById(R.id.app_info_version);
        mRlWebsites = (RelativeLayout) view.findViewById(R.id.rl_websites);
        mRlEmail = (RelativeLayout) view.findViewById(R.id.rl_email);
        mRlIphone = (RelativeLayout) view.findViewById(R.id.rl_iphone);


    }


    @Override
    public void onStart() {
        super.onStart();
        // Read on every start; if the package lookup throws, the stack trace is printed and the
        // text view keeps whatever the layout put there.
        PackageManager manager = getActivity().getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            mTvVersionInfo.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    // 保存二维码图片到外部存储
    class SaveImageTask extends AsyncTask<Bitmap, Void, String> {
        @Override
        protected String doInBackground(Bitmap... params) {
            return saveBitmap(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showSaveResult(result);
        }

        protected String saveBitmap(Bitmap... params) {
            String result;
            try {
                String sdCardDir = Environment.getExternalStorageDirectory().toString();
                File saveFileDir = new File(sdCardDir + "/acmelamp");
                if (!saveFileDir.exists()) {
                    // The return value of mkdirs is not checked; if the folder can't be created,
                    // opening the stream below throws and the failure message is returned.
                    saveFileDir.mkdirs();
                }
                // Folder and file name are fixed, so each save overwrites the previous file.
                String fileName = "acmelamp.png";
                File file = new File(saveFileDir.getAbsolutePath(), fileName);
                FileOutputStream out = new FileOutputStream(file);
                Bitmap bmp = params[0];

                // PNG is lossless, so the quality value 100 has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                result = getResources().getString(R.string.success_photo) + file;

                // Asks the media scanner to index the new file so gallery apps can list it.
                MediaScannerConnection.scanFile(getActivity(), new String[]{saveFileDir.getAbsoluteFile() + "/" + fileName}, null, null);

            } catch (Exception e) {
                // Any exception, for example from missing storage permission, ends here with the
                // failure message instead of a crash.
                result = getResources().getString(R.string.save_photo_fail);
            }

            return result;
        }

        protected void showSaveResult(String result) {
            super.onPostExecute(result);
            showToast(result, false);
        }
    }

}
