/*
 * Viewless fragment that hosts the TakePhoto library. It lazily builds a TakePhoto proxy that
 * checks permissions, forwards the activity-result, create, save-state and permission callbacks to
 * it, and receives outcomes through the take-result callbacks, which here only log. When the
 * library's permission check answers WAIT, the pending invocation is kept so that
 * onRequestPermissionsResult can hand it back to the library once the user has answered.
 */
package app.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;

import app.ui.fragment.BaseFragment;
import timber.log.Timber;

/**
 * 提供拍摄照片或选择照片功能的Fragment
 *
 **/
public class PhotoFragment extends BaseFragment implements TakePhoto.TakeResultListener, InvokeListener {

    /**
     * Created on first getTakePhoto call; every lifecycle forward goes through that getter, so it
     * is never read while null.
     */
    public TakePhoto takePhoto;
    /**
     * Holds the last invocation for which invoke returned WAIT; it stays null until that happens.
     */
    public InvokeParam invokeParam;

    /**
     * Builds the instance once and caches it; the proxy from TakePhotoInvocationHandler routes
     * permission checks through invoke, and this fragment serves as both the context and the
     * result listener.
     */
    public TakePhoto getTakePhoto(){
        if (takePhoto == null){
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    /**
     * Stores the invocation only when the check returns WAIT, meaning a permission request is
     * outstanding; other results go back to the proxy and nothing is stored.
     */
    @Override public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if(PermissionManager.TPermissionType.WAIT.equals(type)){
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhoto gets the result before the base class so it can match its own request codes.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        // getTakePhoto may create the instance here, so TakePhoto receives the saved state before
        // the fragment's own creation runs.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the outcome together with the stored invocation back to the library; invokeParam
        // is null if invoke has never returned WAIT.
        PermissionManager.handlePermissionsResult(getActivity(), type, invokeParam, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void takeCancel() {

    }

    @Override
    public void takeFail(TResult result, String msg) {
        Timber.d("takeFail: %s", msg);
    }

    @Override
    public void takeSuccess(TResult result) {
        Timber.d("takeSuccess：%s", result.getImage().getCompressPath());
    }

    @Override
    public View createView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // A null view makes BaseFragment.onCreateView skip ButterKnife binding and the click
        // listener.
        return null;
    }
}
