/*
 * Base fragment that gives subclasses AppState's Application context, a toast helper and a
 * scrollToTop hook that does nothing by default.
 */
package app.base;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.update.ToastUtils;

public class BaseFragment extends Fragment {
    public void scrollToTop() {
    }

    public Context getAppContext() {
        return AppState.application;
    }

    public void showToast(String msg) {
        ToastUtils.show(getAppContext(), msg);
    }
}
