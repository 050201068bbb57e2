/*
 * Runs one media pick at a time for an activity. pick stores the listener, subscribes this
 * singleton to the event bus, then asks DLPermissionChecker for storage access. Once every
 * permission is granted, it starts a pick activity tagged with the pick type's request code. The
 * answer comes back as a GameLifeEvent for a main or SDK activity result, and handleActivityResult
 * matches it by request code. A matching result unsubscribes the picker and passes the returned
 * Uri, or a failure, to the stored listener. Only one listener is held, so a second pick before
 * the first result replaces the first listener.
 */
package com.dl.core.tool.media;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.dl.core.event.EventManager;
import com.dl.core.event.GameLifeEvent;
import com.dl.core.model.GameLifeEventType;
import com.dl.core.tool.permission.DLPermissionChecker;
import com.dl.core.tool.util.LogUtil;
import com.dl.core.tool.util.ResourceUtil;
import com.dl.core.widget.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DLMediaPicker {

    /**
     * Receives the current pick's outcome. Each pick call replaces it, and a permission denial
     * clears it.
     */
    private OnPickListener listener;
    /**
     * Tracks the event bus subscription so that repeated register or unregister calls each take
     * effect only once.
     */
    private boolean registered;

    /**
     * The holder class delays creating the singleton until getInstance first runs; JVM class
     * initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        private static DLMediaPicker instance = new DLMediaPicker();
    }

    public static DLMediaPicker getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Runs on the main thread and forwards only the two activity-result event types; every other
     * lifecycle event is ignored. Events reach this method only while the picker is registered,
     * which is from pick until a matching result or a denial.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameLifeEvent(GameLifeEvent event) {
        GameLifeEventType eventType = event.getGameLifeEventType();
        Activity activity = event.getActivity();
        switch (eventType) {
            case onDlSdkActivityResult:
            case onMainActivityResult:
                handleActivityResult(activity, event.getRequestCode(), event.getResultCode(), event.getData());
                break;
            default:
                break;
        }
    }

    public interface OnPickListener {
        void onPickFail();

        void onPickSuccess(Uri uri);
    }

    /**
     * A null listener returns before any state changes or permission request, so nothing is called
     * back. Registering before the permission check means the subscription already exists when the
     * pick activity later returns its result.
     */
    public void pick(final Activity activity, final MediaPickType pickType, OnPickListener listener) {
        if (listener == null) {
            LogUtil.e("mediaPickerListener is null");
            return;
        }

        this.listener = listener;
        register();

        // 检查权限
        DLPermissionChecker.getInstance().checkAndRequest(activity, DLPermissionChecker.PERMISSIONS_STORAGE, new DLPermissionChecker.PermissionCallback() {
            @Override
            public void onCheckCallback(String[] permissions, boolean[] results) {
                // Combines every flag with AND, so one denied storage permission fails the whole
                // pick; an empty array counts as granted.
                boolean result = true;
                for (boolean r : results) {
                    result = result && r;
                }

                if (result) {
                    switch (pickType) {
                        case MIME_IMAGE:
                            startImagePick(activity);
                            break;
                        case MIME_VIDEO:
                            startVideoPick(activity);
                            break;
                        default:
                            break;
                    }
                } else {
                    // On denial, the picker unsubscribes first, then reports failure once and
                    // drops the listener. A later result then stops at the listener check in
                    // handleActivityResult.
                    unregister();
                    // 没有权限，返回失败提示
                    ToastUtil.showLongTimeToast(activity,
                            ResourceUtil.findStringByName("tips_pick_permission_storage_denied"));
                    if (DLMediaPicker.this.listener != null) {
                        DLMediaPicker.this.listener.onPickFail();
                        DLMediaPicker.this.listener = null;
                    }
                }
            }
        });
    }

    private DLMediaPicker() {
    }

    private void register() {
        if (registered) {
            return;
        }
        registered = true;
        EventManager.register(this);
    }

    private void unregister() {
        if (!registered) {
            return;
        }
        EventManager.unregister(this);
        registered = false;
    }

    private void startVideoPick(Activity activity) {
        // The video pick sets only a MIME type and asks for local content. Its request code lets
        // handleActivityResult tell this result apart from an image one.
        final Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        activity.startActivityForResult(intent, MediaPickType.MIME_VIDEO.getCode());
    }

    private void startImagePick(Activity activity) {
        // The image pick points at the external images collection with an image MIME type and is
        // tagged with the image request code.
        final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, MediaPickType.MIME_IMAGE.getCode());
    }

    /**
     * Results whose request code maps to no MediaPickType return early and keep the subscription,
     * so an unrelated activity result never ends a pending pick. A matching code unsubscribes
     * before delivery.
     */
    private void handleActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        if (listener == null) {
            LogUtil.e("mMediaPickerListener is null");
            return;
        }

        MediaPickType mediaPickType = MediaPickType.fromTypeCode(requestCode);
        if (mediaPickType == null) {
            return;
        }
        unregister();

        switch (mediaPickType) {
            case MIME_IMAGE:
                deliverImageResult(data);
                break;
            case MIME_VIDEO:
                deliverVideoResult(data);
                break;
            default:
                break;
        }
    }

    /**
     * Success or failure depends only on whether an Intent came back; when it did, its data Uri is
     * passed on as is.
     */
    private void deliverVideoResult(Intent data) {
        if (listener != null) {
            if (data == null) {
                listener.onPickFail();
            } else {
                listener.onPickSuccess(data.getData());
            }
        }
    }

    /**
     * Same rule as the video result: a missing Intent reports failure, otherwise the data Uri is
     * passed on.
     */
    private void deliverImageResult(Intent data) {
        if (listener != null) {
            if (data == null) {
                listener.onPickFail();
            } else {
                listener.onPickSuccess(data.getData());
            }
        }
    }
}
