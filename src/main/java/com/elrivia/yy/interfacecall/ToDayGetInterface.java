package com.elrivia.yy.interfacecall;

import com.elrivia.yy.entity.TodayDiagnoseItemEntity;

/**
 * 今日诊断
 *
 */
public interface ToDayGetInterface {

    /**
     * 完成视频
     */
    public void toDayOkDiagnose(TodayDiagnoseItemEntity entity);

    /**
     * 处方上传
     */
    public void recipeUploading(TodayDiagnoseItemEntity entity);

    /**
     * 爽约
     */
    public void diagnoseOverlook(TodayDiagnoseItemEntity entity);

}
