/*
 * Single-image cropper. On completion it crops and compresses the selection and stores the output
 * size on the bean. It then opens the result screen, starts recognition on the written file and
 * closes the crop screen.
 */
package com.ixsatra.search.crop;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.ixsatra.search.base.kLog.api.KLog;
import com.ixsatra.search.entity.MultiUploadEntity;
import com.ixsatra.search.entity.PicSearchBean;
import com.ixsatra.search.result.PhotoSearchResultActivity;
import com.ixsatra.search.result.logic.PicSearchRequester;

public class SingleCropper extends BaseCropper {

    @Override
    public void init(FragmentActivity activity, PicSearchBean picSearchBean) {
        super.init(activity, picSearchBean);
    }

    @Override
    public void onComplete(ViewGroup container) {
        super.onComplete(container);
        MultiUploadEntity.UploadEntity entity = cropAndCompress();
        PicSearchBean picSearchBean = getSearchBean();
        KLog.info("CropSingleImpl onComplete: " + entity + " " + picSearchBean);
        // If the entity, the bean or the file path is missing, the screen closes without a search.
        if (entity == null || picSearchBean == null || entity.path == null) {
            KLog.error("CropSingleImpl onComplete: entity or picSearchBean is null: " +
                    "entity=" + entity + " picSearchBean=" + picSearchBean);
            finishActivity();
            return;
        }
        // The size is set before the bean is passed to both the result screen and the recognition
        // request.
        picSearchBean.setSize(entity.width, entity.height);
        PhotoSearchResultActivity.start(getActivity(), entity.path, picSearchBean);
        PicSearchRequester.requestRecognition(entity.path, picSearchBean);
        finishActivity();
    }

    @Override
    public void onStateChanged(boolean landscape) {
        super.onStateChanged(landscape);
    }
}
