package app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

// The Fragment's methods under the short names that the login pages use.
public class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        a(activity);
    }

    public void a(Activity activity) {
    }

    @Override
    public void onStart() {
        super.onStart();
        C();
    }

    public void C() {
    }

    @Override
    public void onResume() {
        super.onResume();
        D();
    }

    public void D() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        x();
    }

    public void x() {
    }

    public Activity g() {
        return getActivity();
    }

    public String a(int resId) {
        return getString(resId);
    }

    public Context k() {
        return getContext();
    }

    public Resources r() {
        return getResources();
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
