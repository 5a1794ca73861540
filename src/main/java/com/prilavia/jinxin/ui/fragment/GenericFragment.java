/*
 * Gives subclasses an IMServiceHelper tied to the fragment's lifetime: onCreate creates it with
 * this fragment as callback and binds it, and onDestroy unbinds it before the superclass teardown.
 * Subclasses override imServiceHelperCallback to handle results, since the default ignores them.
 */
package com.prilavia.jinxin.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.service.IMServiceHelper;

/**
 * 通用的fragment
 *
 */
public abstract class GenericFragment extends BaseFragment implements IMServiceHelper.IMServiceHelperCallback{
    View view;
    IMServiceHelper serviceHelper;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        serviceHelper = new IMServiceHelper(getActivity(), this);
        serviceHelper.bindService();
    }

    @Override
    public void imServiceHelperCallback(ResultData data){
        //subClass Implement
    }

    @Override
    public void onDestroy(){
        if(serviceHelper != null){
            serviceHelper.unBindService();
        }
        super.onDestroy();
    }
}
