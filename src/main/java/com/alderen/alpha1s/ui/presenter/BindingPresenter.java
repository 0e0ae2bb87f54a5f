/*
 * Binds a robot's serial number through the web-service call inherited from BasePresenter, and
 * loads one picture through the shared HeadImageLoader. Both report to the BindingView given at
 * construction. bindDevice checks the serial's length before any request, so a serial of the wrong
 * length never reaches the service. The picture load sends a single id, 0, together with its
 * address.
 */
package com.alderen.alpha1s.ui.presenter;

import android.content.Context;
import android.graphics.Bitmap;

import com.alderen.alpha1s.core.loader.HeadImageLoader;
import com.alderen.alpha1s.data.model.BaseResponseModel;
import com.alderen.alpha1s.net.http.request.RequestParams.ApiPath;

import java.util.Collections;

/**
 * Binds a robot, by its nine-character serial number, to the signed-in user at the web service,
 * and reads the user's picture.
 */
public class BindingPresenter extends BasePresenter {

    private final BindingView view;

    public BindingPresenter(Context context, BindingView view) {
        super(context);
        this.view = view;
    }

    /** The picture at this address, scaled to height x width px: onReadHeadImgFinish. */
    public void loadHeadImage(String url, int height, int width) {
        // A null address ends the call silently: the view hears nothing, not even a failure.
        if (url == null) {
            return;
        }
        // The loader takes width before height, the reverse of this method's parameters. The id 0
        // is what the listener gets back, and the listener ignores it.
        HeadImageLoader.getInstance().loadImages(Collections.singletonList(0L), Collections.singletonList(url), new HeadImageLoader.ImageListener() {
            @Override
            public void onNoteDataChaged(Bitmap bitmap, long id) {
                // isResult is always true here; a failed load is never reported as false.
                view.onReadHeadImgFinish(true, bitmap);
            }
        }, width, height, -1);
    }

    /**
     * Binds the robot to the signed-in user (the service knows them by their token): onBindResult
     * with the service's code, -1 when none came; onNumsIncomplete when the serial is not nine
     * characters.
     */
    public void bindDevice(String userId, CharSequence serial) {
        // Only the length is checked: "AB12345678" (10 characters) is refused just as "AB1" (3)
        // is. A null serial throws here.
        if (serial.length() != 9) {
            view.onNumsIncomplete();
            return;
        }
        call(ApiPath.bind, new String[]{serial.toString()}, Integer.class, new Answer<Integer>() {
            @Override
            public void on(BaseResponseModel<Integer> answer) {
                // A null answer or a null models both become -1, so the unboxing of answer.models
                // cannot throw.
                view.onBindResult(answer == null || answer.models == null ? -1 : answer.models);
            }
        });
    }
}
