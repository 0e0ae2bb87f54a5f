package com.alderen.alpha1s.ui.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.alderen.alpha1s.AlphaApplication;
import com.alderen.alpha1s.business.ActionRepository;
import com.alderen.alpha1s.data.DensityUtils;
import com.alderen.alpha1s.data.ResponseValidator;
import com.alderen.alpha1s.data.model.ActionInfo;
import com.alderen.alpha1s.data.model.ActionRecordInfo;
import com.alderen.alpha1s.data.model.BaseResponseModel;
import com.alderen.alpha1s.data.model.UserInfo;
import com.alderen.alpha1s.data.storage.LocalStore;
import com.alderen.alpha1s.net.http.request.RequestClient;
import com.alderen.alpha1s.net.http.request.RequestParams;
import com.alderen.alpha1s.net.http.request.RequestParams.ApiPath;
import com.alderen.alpha1s.net.http.request.ResultCallback;
import com.alderen.alpha1s.utils.GsonProvider;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The online action library for a screen: pages of actions from the web service, the download
 * history, downloads of action files (through {@link ActionRepository}) and thumbnails.
 */
public class ActionsPresenter2 extends BasePresenter {

    public enum ActionLibType {
        Base_type, Dance_type, Story_type, Top_type, Spring_Type, All_type
    }

    private static final int PAGE_SIZE = 6;
    private static final ExecutorService IMAGES = Executors.newFixedThreadPool(2);

    private final ActionsDataListener listener;
    private final ActionRepository repository;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ActionsPresenter2(ActionsDataListener listener, Context context) {
        super(context);
        this.listener = listener;
        repository = ActionRepository.getInstance(context);
        repository.addListener(listener);
    }

    /** The download history: onReadHistoryFinish. */
    public void readHistory() {
        final List<ActionRecordInfo> records = LocalStore.readList(context, LocalStore.DOWNLOAD_HISTORY, ActionRecordInfo.class);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReadHistoryFinish(records);
            }
        });
    }

    /** One page (from 1) of the actions of this type: onActionsLoaded. The Future cancels it. */
    public Future<?> requestActions(ActionLibType type, int page) {
        return RequestClient.request(ApiPath.action_list.ordinal(), RequestParams.getUrl(ApiPath.action_list),
                RequestParams.buildParams(new String[]{type.name(), String.valueOf(page), String.valueOf(PAGE_SIZE)}, ApiPath.action_list, context),
                new ResultCallback() {
                    @Override
                    public void onResult(boolean isSuccess, String result, long apiId) {
                        final boolean valid = ResponseValidator.isValid(result);
                        final BaseResponseModel<List<ActionInfo>> answer = result == null ? null : GsonProvider.get().<BaseResponseModel<List<ActionInfo>>>fromJson(
                                result, new TypeToken<BaseResponseModel<List<ActionInfo>>>() {
                                }.getType());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onActionsLoaded(valid, answer == null ? "ui_common_network_error" : answer.info, valid ? answer.models : null);
                            }
                        });
                    }
                });
    }

    public boolean isDownloading(ActionInfo info) {
        return repository.isDownloading(info);
    }

    /** Starts downloading the action; showLoginDialog when the service wants a signed-in user. */
    public boolean startDownload(ActionInfo info) {
        UserInfo user = ((AlphaApplication) context.getApplicationContext()).getUserInfo();
        return repository.download(info, user == null ? null : user.token, new Runnable() {
            @Override
            public void run() {
                listener.showLoginDialog();
            }
        });
    }

    /** Loads each picture at the size given in dp (when known): onBitmapLoaded for each that arrives. */
    public void requestBitmaps(List<Long> ids, List<String> urls, final float heightDp, final float widthDp, int limit) {
        for (int i = 0; i < ids.size() && (limit < 0 || i < limit); i++) {
            final long id = ids.get(i);
            final String url = urls.get(i);
            IMAGES.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        byte[] data = RequestClient.read(RequestClient.open(url, null).getInputStream());
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (bitmap != null && heightDp > 0 && widthDp > 0) {
                            bitmap = Bitmap.createScaledBitmap(bitmap, DensityUtils.dip2px(context, widthDp), DensityUtils.dip2px(context, heightDp), true);
                        }
                        final Bitmap picture = bitmap;
                        if (picture != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onBitmapLoaded(picture, id);
                                }
                            });
                        }
                    } catch (IOException e) {
                        // No picture: the row keeps its placeholder.
                    }
                }
            });
        }
    }

    /** The screen no longer hears downloads. */
    public void release() {
        repository.removeListener(listener);
    }
}
