/*
 * Backs the account settings page. onCreateView inflates the layout, then initView finds the rows,
 * initData caches the stored user name and country code from SdkUtil, and initListener attaches
 * the handlers; onResume writes the cached name into its text view. The password row opens an
 * email or phone reset screen, chosen by whether the cached account is email-shaped. Logout shows
 * a progress dialog and calls TuyaUser's logout. On success it blanks the saved account data and
 * drops the cached mesh and local database; two seconds later it finishes the tracked activities
 * and starts LauncherActivity. The avatar row opens a bottom popup whose delete button sends a
 * command to every known mesh device.
 */
package com.braralor.meshlamp.ui.fragment.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tuya.smart.android.common.utils.ValidatorUtil;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.common.DeviceManager;
import com.tuya.smart.common.SdkUtil;
import com.tuya.smart.sdk.TuyaUser;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.BaseActivity;
import com.braralor.meshlamp.ui.activity.LauncherActivity;
import com.braralor.meshlamp.ui.activity.PhoneResetPasswordActivity;
import com.braralor.meshlamp.ui.activity.ResetEmailPasswordActivity;
import com.braralor.meshlamp.ui.activity.ThirdContentActivity;
import com.braralor.meshlamp.ui.fragment.BaseFragment;

import java.util.Map;

/**
 * 个人账号相关信息的页面
 */
public class PersonalAccountFragment extends BaseFragment {


    private TextView mTvAccountWay;
    private ImageView mUserIcon;
    private RelativeLayout mChangeUserIcon;
    private RelativeLayout mChangeUserName;
    private TextView mTvUserInfoAccount;
    private RelativeLayout mChangePassword;
    private Button mExitLogin;
    /**
     * Cached by initData in onCreateView and null until then. It is not refreshed afterwards, so
     * onResume shows the value read at creation.
     */
    String mUserAccount;
    String mUsercountry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // View.inflate with a null parent ignores the container, so the layout root's own layout
        // params are not applied.
        View view = View.inflate(getActivity(), R.layout.fragment_personal_account, null);
        // initView must precede initListener, which attaches listeners to the fields initView
        // assigns; swapping them would throw NullPointerException.
        initView(view);
        initData();
        initListener(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mTvUserInfoAccount.setText(mUserAccount);
    }

    private void initData() {
        mUserAccount = SdkUtil.getUserName();
        mUsercountry = SdkUtil.getCountryCode();
    }

    private void initListener(final View view) {
        mChangeUserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopWindow(view);
            }
        });
        mChangeUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeName();
            }
        });
        mChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An email-shaped account goes to the email reset screen; anything else, such as a
                // phone number, goes to the phone screen. Both branches pass the same extras:
                // logway 1, the account and the country code.
                if (ValidatorUtil.isEmail(mUserAccount)) {
                    Intent intent = new Intent(getActivity(), ResetEmailPasswordActivity.class);
                    intent.putExtra("logway", 1);
                    intent.putExtra("account", mUserAccount);
                    intent.putExtra("countryCode", mUsercountry);
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), PhoneResetPasswordActivity.class);
                    intent.putExtra("logway", 1);
                    intent.putExtra("account", mUserAccount);
                    intent.putExtra("countryCode", mUsercountry);
                    getActivity().startActivity(intent);
                }
            }
        });
        mExitLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog opened here is closed by dismiss(), either in the delayed
                // runnable after success or in onError.
                showDialog(getActivity());
                TuyaUser.getUserInstance().logout(new ILogoutCallback() {
                    @Override
                    public void onSuccess() {
                        showDialog(getActivity());
                        //退出成功吧对应的share数据清除
                        SdkUtil.saveAccount("");//清除当前账号
                        SdkUtil.saveCountryCode("");
                        SdkUtil.saveMeshName("");

                        //清除静态变量
                        DeviceManager.tuyaBlueMesh = null;
                        getActivity().deleteDatabase("MeshLamp.db");
                        // The runnable is posted to DeviceManager.handler and fires two seconds
                        // later. It calls getActivity() again, so the fragment must still be
                        // attached then, or that call returns null.
                        DeviceManager.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                                TelinkLightService.Instance().idleMode(false);
                                //退出前关闭全部活动
                                for (Map.Entry<String, BaseActivity> mActivity : DeviceManager.activityMap.entrySet()) {
                                    //跳转前关闭全部Activity
                                    if (!mActivity.getKey().equals(ThirdContentActivity.class.getSimpleName())) {
                                        mActivity.getValue().finish();
                                    }
                                }
                                // Cleared only after the loop ends, because removing entries while
                                // iterating the entry set could throw
                                // ConcurrentModificationException. The entry keyed by
                                // ThirdContentActivity's simple name was skipped above and is
                                // dropped from the map here without being finished.
                                DeviceManager.activityMap.clear();

                                Intent intent = new Intent(getActivity(), LauncherActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }, 2 * 1000);//延时2s
                    }

                    @Override
                    public void onError(String code, String error) {
                        // On failure the SDK's error text is shown and nothing stored is cleared.
                        showToast(error);
                        dismiss();
                    }
                });
            }
        });
    }

    // 更改昵称
    private void changeName() {
        final AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity()).create();
        // show() comes before setContentView on the window because an AlertDialog builds its
        // window content when first shown, which would replace content set earlier.
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.user_info_change_name);
        // Clearing these flags lets the EditText in the custom content take focus and bring up the
        // keyboard, which SOFT_INPUT_STATE_VISIBLE then asks to show.
        mAlertDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mAlertDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        EditText mChangeName = (EditText) window.findViewById(R.id.new_user_name);

        Button mConfirmChange = (Button) window.findViewById(R.id.change_user_name_confirm);
        Button mCancelChange = (Button) window.findViewById(R.id.change_user_name_cancel);
        mCancelChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        mConfirmChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
    }

    /**
     * Besides finding the views, wires the back row, which finishes the whole host activity rather
     * than only this fragment.
     */
    private void initView(View view) {

        // 返回键
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 返回键点击退出当前 Fragment
                 */
                getActivity().finish();
            }
        });
        mChangeUserIcon = (RelativeLayout) view.findViewById(R.id.user_info_img);
        mChangeUserName = (RelativeLayout) view.findViewById(R.id.user_info_name);
        mChangePassword = (RelativeLayout) view.findViewById(R.id.user_info_change_password);
        mTvAccountWay = (TextView) view.findViewById(R.id.tv_account_way);
        mTvUserInfoAccount = (TextView) view.findViewById(R.id.tv_user_info_account);
        mUserIcon = (ImageView) view.findViewById(R.id.iv_user_info_icon);
        mExitLogin = (Button) view.findViewById(R.id.exit_login);

    }

    private void PopWindow(View v) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_change_user_icon, null);
        // The height is 30% of SdkUtil.getScreenHeight(getActivity()), truncated toward zero; for
        // example, 1921 gives 576.
        final PopupWindow pop = new PopupWindow(view,
                SdkUtil.getScreenWidth(getActivity()), (int) (SdkUtil.getScreenHeight(getActivity()) * 0.3));

        // As on the about page, the background lets outside touches close the popup on older
        // platform versions.
        pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_new_network_custom_dialog));
        pop.setOutsideTouchable(true);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                pop.dismiss();

            }
        });
        pop.setAnimationStyle(R.style.MyPopupWindow_anim_style);

        //初始化控件
        Button mChoseIconPhotos = (Button) view.findViewById(R.id.chose_user_img_from_photos);
        mChoseIconPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();

            }
        });


        Button mDeleteAllDevice = (Button) view.findViewById(R.id.delete_all_device);
        // DeviceManager.connectDevice must be non-null, because its meshAddress is read on each
        // pass and after the loop. Each other device is also deleted from the DAO by its address
        // as a decimal string, so key 5 becomes "5". The popup stays open after this click.
        mDeleteAllDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same 0xE3 command goes to every key in DeviceManager.deviceArray except
                // DeviceManager.connectDevice.meshAddress. That address is skipped here and
                // receives the command exactly once, last, after DeviceManager.deviceArray is
                // cleared.
                for (int x = 0; x < DeviceManager.deviceArray.size(); x++) {
                    if (DeviceManager.deviceArray.keyAt(x) != DeviceManager.connectDevice.meshAddress) {
                        TelinkLightService.Instance().sendCommandNoResponse((byte) 0xE3, DeviceManager.deviceArray.keyAt(x), null);
                        DeviceManager.getDeviceDao().deleteDevice(Integer.toString(DeviceManager.deviceArray.keyAt(x)));
                    }
                }

                // Clearing only after the loop keeps keyAt(x) and size() stable while indexing
                // through it.
                DeviceManager.deviceArray.clear();
                TelinkLightService.Instance().sendCommandNoResponse((byte) 0xE3, DeviceManager.connectDevice.meshAddress, null);
            }
        });

        Button mChoseIconCamera = (Button) view.findViewById(R.id.chose_user_img_from_camera);
        mChoseIconCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();

            }
        });

        Button mCancel = (Button) view.findViewById(R.id.cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        // With a navigation bar the popup's bottom edge is raised by the bar's height; otherwise
        // it sits at the screen bottom.
        if (SdkUtil.hasNavigationBar(getActivity())) {
            int height_to_bottom = SdkUtil.getNavigationBarHeight(getActivity());

            pop.showAtLocation(v, Gravity.BOTTOM, 0, height_to_bottom);
        } else {
            pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }

}
