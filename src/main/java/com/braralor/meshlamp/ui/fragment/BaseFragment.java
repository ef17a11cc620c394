package com.braralor.meshlamp.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base of the app's pages: toasts and one progress dialog.
 */
public class BaseFragment extends Fragment {
    private ProgressDialog mProgressDialog;

    public void showToast(String text) {
        showToast(text, false);
    }

    public void showToast(String text, boolean longToast) {
        Toast.makeText(getActivity(), text, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the progress dialog; a second call while it shows keeps the same dialog.
     */
    public void showDialog(Context context) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
        }
        mProgressDialog.show();
    }

    public void dismiss() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
